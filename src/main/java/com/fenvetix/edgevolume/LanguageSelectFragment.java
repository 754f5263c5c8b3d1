/*
 * Language picker shown inside the host activity. It records the stored language on creation,
 * lists the locales through LanguageSelectAdapter, and takes over the back action. On back, if the
 * language changed, it logs an event, finishes the task's activities and relaunches
 * ConfigureActivity; otherwise it pops the back stack.
 */
package com.fenvetix.edgevolume;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Locale;

public class LanguageSelectFragment extends Fragment {

    String incomingLanguage;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(requireContext());
        ((MyBaseActivity) requireActivity()).updateBaseContextLocale(requireContext(), new Locale("en"));
        incomingLanguage = Prefs.getLanguage();

        // The callback is tied to this fragment's lifecycle, so it is removed with the fragment.
        // While enabled, it replaces the default back handling.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                done();
            }
        });
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_language_select, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.lang_select_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(new LanguageSelectAdapter());
        return view;
    }

    private void done() {
        // The two values are compared as language codes. For example, going from "en" to "de"
        // triggers the relaunch, while picking "en" again only pops the back stack.
        if (!incomingLanguage.equals(Prefs.getLanguage())) {
            Util.logEvent(mFirebaseAnalytics, "languageSelect", "Language", Prefs.getLanguage());
            // finishAffinity closes this activity and those below it with the same affinity, so
            // the relaunched ConfigureActivity starts fresh with the new locale.
            requireActivity().finishAffinity();
            startActivity(new Intent(requireContext(), ConfigureActivity.class));
        } else {
            getParentFragmentManager().popBackStackImmediate();
        }
    }

}

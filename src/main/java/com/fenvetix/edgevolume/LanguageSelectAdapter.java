/*
 * Lists the supported locales as radio buttons and checks the row whose language matches the
 * stored one. It remembers the selected position and the button showing it, so a click can uncheck
 * the old button directly without rebinding. A click stores the language code and applies the
 * locale through MyApp.
 */
package com.fenvetix.edgevolume;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Locale;

public class LanguageSelectAdapter extends RecyclerView.Adapter<LanguageSelectAdapter.ViewHolder> {

    /**
     * The inflater is built once from the application context when the class loads, so MyApp's
     * context must already be available by then.
     */
    private final static LayoutInflater inflater = (LayoutInflater)
            MyApp.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    private final Locale[] locales;
    private int mSelectedPosition = -1;
    private RadioButton mSelectedRB;

    LanguageSelectAdapter() {
        this.locales = Util.getSupportedLocales();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.lang_select_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Locale locale = locales[position];
        // Only the language code is compared, so locales that share a language but differ by
        // country would all show as checked.
        boolean isChecked = Prefs.getLanguage().equals(locale.getLanguage());
        if (isChecked) {
            mSelectedPosition = position;
            mSelectedRB = holder.radioButton;
        } else if (mSelectedRB == holder.radioButton) {
            // The remembered button was recycled for another row.
            mSelectedRB = null;
        }
        holder.radioButton.setText(locale.getDisplayName());
        holder.radioButton.setChecked(isChecked);
        holder.radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicking the already-selected row leaves it checked. mSelectedRB is null when
                // the old row was recycled; that row gets its state from Prefs when it is next
                // bound.
                if (position != mSelectedPosition && mSelectedRB != null) {
                    mSelectedRB.setChecked(false);
                }
                mSelectedPosition = position;
                mSelectedRB = (RadioButton) view;
                Prefs.setLanguage(locale.getLanguage());
                MyApp.setLocale(locale);
            }
        });
    }

    @Override
    public int getItemCount() {
        return locales.length;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        RadioButton radioButton;

        public ViewHolder(View view) {
            super(view);
            // The item layout's root view must itself be a RadioButton, or this cast throws.
            this.radioButton = (RadioButton) view;
        }
    }
}

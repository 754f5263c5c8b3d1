package com.fenvetix.edgevolume;

import android.content.Context;
import android.content.res.Configuration;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

/**
 * Base of the app's activities: its base context uses the language stored in Prefs.
 */
public class MyBaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(updateBaseContextLocale(newBase, new Locale(Prefs.getLanguage())));
    }

    /**
     * Makes the locale the default one and returns a context whose resources use it.
     */
    public Context updateBaseContextLocale(Context context, Locale locale) {
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}

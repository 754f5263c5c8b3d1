package com.fenvetix.edgevolume;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.reflect.Field;

/**
 * Robolectric starts this in place of MyApp (the "Test" prefix) in every test. The app's classes
 * stay loaded from one test to the next, so the static caches that a fresh process would not
 * have are dropped before MyApp starts: each test then starts as a fresh install.
 */
public class TestMyApp extends MyApp {

    @Override
    public void onCreate() {
        reset(Prefs.class, "mPrefs", null);
        reset(VolumeBackground.class, "initDone", false);
        reset(CocktailSinglePlusProvider.class, "audioModeListener", null);
        // Else receivers of an earlier test's service (the "ping" echo) would still answer.
        reset(LocalBroadcastManager.class, "mInstance", null);
        super.onCreate();
    }

    private static void reset(Class<?> owner, String name, Object value) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}

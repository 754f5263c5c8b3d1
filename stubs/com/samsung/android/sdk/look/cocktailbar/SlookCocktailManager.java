// Stand-in for the Samsung Look SDK's Edge panel manager: the Edge host is a device feature not
// available here, so the panels' RemoteViews and ids are only kept in memory, where a run or a
// test can read them back and apply them.
package com.samsung.android.sdk.look.cocktailbar;

import android.content.ComponentName;
import android.content.Context;
import android.widget.RemoteViews;

import java.util.HashMap;
import java.util.Map;

public class SlookCocktailManager {

    private static final SlookCocktailManager INSTANCE = new SlookCocktailManager();

    private final Map<Integer, RemoteViews> remoteViews = new HashMap<>();
    private final Map<ComponentName, int[]> cocktailIds = new HashMap<>();

    private SlookCocktailManager() {
    }

    public static SlookCocktailManager getInstance(Context context) {
        return INSTANCE;
    }

    public void updateCocktail(int cocktailId, RemoteViews views) {
        remoteViews.put(cocktailId, views);
    }

    public int[] getCocktailIds(ComponentName provider) {
        int[] ids = cocktailIds.get(provider);
        return ids == null ? new int[0] : ids.clone();
    }

    public void notifyCocktailViewDataChanged(int cocktailId, int viewId) {
    }

    /** The RemoteViews last given to the panel, or null if none was given. */
    public RemoteViews getRemoteViews(int cocktailId) {
        return remoteViews.get(cocktailId);
    }

    void setCocktailIds(ComponentName provider, int[] ids) {
        cocktailIds.put(provider, ids.clone());
    }
}

// Stand-in for the Samsung Look SDK's Edge panel provider base class: the Edge host is a device
// feature not available here, so its broadcasts are dispatched to the callbacks by this class.
package com.samsung.android.sdk.look.cocktailbar;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class SlookCocktailProvider extends BroadcastReceiver {

    public static final String ACTION_COCKTAIL_UPDATE = "com.samsung.android.cocktail.action.COCKTAIL_UPDATE";
    public static final String ACTION_COCKTAIL_ENABLED = "com.samsung.android.cocktail.action.COCKTAIL_ENABLED";
    public static final String ACTION_COCKTAIL_DISABLED = "com.samsung.android.cocktail.action.COCKTAIL_DISABLED";
    public static final String ACTION_COCKTAIL_VISIBILITY_CHANGED = "com.samsung.android.cocktail.action.COCKTAIL_VISIBILITY_CHANGED";
    public static final String EXTRA_COCKTAIL_IDS = "cocktailIds";
    public static final String EXTRA_COCKTAIL_ID = "cocktailId";
    public static final String EXTRA_COCKTAIL_VISIBILITY = "cocktailVisibility";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        switch (action) {
            case ACTION_COCKTAIL_UPDATE:
                SlookCocktailManager manager = SlookCocktailManager.getInstance(context);
                int[] ids = intent.getIntArrayExtra(EXTRA_COCKTAIL_IDS);
                if (ids != null) {
                    // Only this broadcast tells the stub manager a provider's ids, so
                    // getCocktailIds returns an empty array until one arrives; on a device the
                    // Edge host supplies them.
                    manager.setCocktailIds(new ComponentName(context, getClass()), ids);
                }
                onUpdate(context, manager, ids);
                break;
            case ACTION_COCKTAIL_ENABLED:
                onEnabled(context);
                break;
            case ACTION_COCKTAIL_DISABLED:
                onDisabled(context);
                break;
            case ACTION_COCKTAIL_VISIBILITY_CHANGED:
                onVisibilityChanged(context, intent.getIntExtra(EXTRA_COCKTAIL_ID, 0),
                        intent.getIntExtra(EXTRA_COCKTAIL_VISIBILITY, 0));
                break;
        }
    }

    public void onUpdate(Context context, SlookCocktailManager cocktailManager, int[] cocktailIds) {
    }

    public void onEnabled(Context context) {
    }

    public void onDisabled(Context context) {
    }

    public void onVisibilityChanged(Context context, int cocktailId, int visibility) {
    }
}

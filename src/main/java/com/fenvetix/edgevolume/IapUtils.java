/*
 * Keeps a cached premium flag in Prefs using the Samsung IAP helper. setIapFlag asks for all owned
 * products and stores whether the list is non-empty. doPurchase starts payment for the "premium"
 * item and sets the flag when payment succeeds or the item is already owned. isPremium only reads
 * the stored flag, so it reflects the last completed callback rather than a live check.
 */
package com.fenvetix.edgevolume;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.samsung.android.sdk.iap.lib.helper.HelperDefine;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import java.util.ArrayList;

public class IapUtils {

    public static void setIapFlag() {
        IapHelper iapHelper = IapHelper.getInstance(MyApp.getAppContext());
        iapHelper.setOperationMode(HelperDefine.OperationMode.OPERATION_MODE_PRODUCTION);
        OnGetOwnedListListener listener = new OnGetOwnedListListener() {
            @Override
            public void onGetOwnedProducts(ErrorVo result, ArrayList<OwnedProductVo> ownedList) {
                Log.e("DEBUG", "owned List is " + ownedList.toString());
                // Any owned product counts, not just "premium". An empty list writes false, which
                // clears a previously stored true.
                boolean isPremium = ownedList.size() > 0;
                Prefs.setIsPremium(isPremium);
            }
        };
        iapHelper.getOwnedList("all", listener);
    }

    public static boolean isPremium() {
        return Prefs.getIsPremium();
    }

    public static void doPurchase(Activity activity) {
        IapHelper iapHelper = IapHelper.getInstance(MyApp.getAppContext());
        iapHelper.setOperationMode(HelperDefine.OperationMode.OPERATION_MODE_PRODUCTION);
        iapHelper.startPayment("premium", null, new OnPaymentListener() {
            @Override
            public void onPayment(ErrorVo errorVo, PurchaseVo purchaseVo) {
                // With a null errorVo nothing is stored and no event is logged.
                if (errorVo != null) {
                    // 0: payment succeeded, -1003: product already owned
                    boolean isPremium = errorVo.getErrorCode() == 0 || errorVo.getErrorCode() == -1003;
                    if (isPremium) {
                        // An already-owned item (-1003) still sets the flag but logs no purchase
                        // event, so only new purchases are counted.
                        if (errorVo.getErrorCode() != -1003) {
                            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(MyApp.getAppContext());
                            Bundle bundle = new Bundle();
                            bundle.putString("content", "Samsung Premium");
                            bundle.putString("IAP", "Samsung IAP");
                            mFirebaseAnalytics.logEvent("purchase", bundle);
                        }
                        Prefs.setIsPremium(true);
                    }
                }
            }
        });
    }
}

// Stand-in for the Samsung in-app billing helper: the Galaxy Store billing service is not
// available here, so it always answers as unpaid (nothing owned, payment not completed).
package com.samsung.android.sdk.iap.lib.helper;

import android.content.Context;
import android.util.Log;

import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;

import java.util.ArrayList;

public class IapHelper {

    private static final IapHelper INSTANCE = new IapHelper();

    private IapHelper() {
    }

    public static IapHelper getInstance(Context context) {
        return INSTANCE;
    }

    public void setOperationMode(HelperDefine.OperationMode mode) {
    }

    public void getOwnedList(String productType, OnGetOwnedListListener listener) {
        listener.onGetOwnedProducts(new ErrorVo(0, "None"), new ArrayList<OwnedProductVo>());
    }

    public void startPayment(String itemId, String passThroughParam, OnPaymentListener listener) {
        ErrorVo error = new ErrorVo(1, "Payment not completed: no billing service");
        Log.i("IapHelper", "startPayment " + itemId + ": " + error);
        listener.onPayment(error, null);
    }
}

// Stand-in for the Samsung in-app billing library's constants: only the operation mode is used.
package com.samsung.android.sdk.iap.lib.helper;

public class HelperDefine {

    public enum OperationMode {
        OPERATION_MODE_PRODUCTION
    }
}

// Stand-in for the Samsung in-app billing library's owned product value (never produced here).
package com.samsung.android.sdk.iap.lib.vo;

public class OwnedProductVo {
}

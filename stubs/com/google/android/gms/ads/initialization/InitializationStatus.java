// Stand-in for the Google Mobile Ads initialization status: carries nothing here.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}

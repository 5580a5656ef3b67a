// Stand-in for the Google Mobile Ads SDK (not served here): every load here succeeds, so this
// error is never produced.
package com.google.android.gms.ads;

public class LoadAdError {
}

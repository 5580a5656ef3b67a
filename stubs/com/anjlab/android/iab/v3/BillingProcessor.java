// Stand-in for the anjlab Android In-App Billing library (not served here): billing answers
// UNPAID. Nothing is ever sold: isPurchased is always false and every purchase ends in an error.
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BillingProcessor {
    private static final int BILLING_UNAVAILABLE = 3;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final IBillingHandler billingHandler;

    public BillingProcessor(Context context, String licenseKey, String merchantId, IBillingHandler billingHandler) {
        this.billingHandler = billingHandler;
        handler.post(() -> billingHandler.onBillingInitialized());
    }

    public static boolean isIabServiceAvailable(Context context) {
        return true;
    }

    public boolean isPurchased(String productId) {
        return false;
    }

    public void purchase(Activity activity, String productId) {
        handler.post(() -> billingHandler.onBillingError(BILLING_UNAVAILABLE,
                new UnsupportedOperationException("Billing is not available here")));
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
    }

    public interface IBillingHandler {
        void onProductPurchased(String productId, PurchaseInfo details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }
}

// Stand-in for the anjlab Android In-App Billing library (not served here): details of a
// purchase; nothing is ever sold here, so it carries nothing.
package com.anjlab.android.iab.v3;

public class PurchaseInfo {
}

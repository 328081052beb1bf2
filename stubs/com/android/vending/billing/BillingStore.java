/*
 * Stand-in for the app store's in-app billing service, which is not to be had here.
 * Billing is always supported. A purchase is answered unpaid (the buyer cancelled, response 1)
 * unless a test's own call has set purchaseResponse to bought (0) or already owned (7).
 * No key exists here: nothing is signed.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class BillingStore {
    public static final int RESULT_USER_CANCELED = 1;

    /** The store's answer to each purchase; only a test's own call sets it. */
    public static int purchaseResponse = RESULT_USER_CANCELED;

    public static int isBillingSupported(String packageName, String type) {
        return 0;
    }

    /**
     * The buy screen: once the tap that opened it has returned, its result reaches the activity's
     * onActivityResult under requestCode, with the response code and, when bought, the purchase data.
     */
    public static void buy(final Activity act, final int requestCode, String sku, String payload) {
        final Intent data = new Intent();
        data.putExtra("RESPONSE_CODE", purchaseResponse);
        if (purchaseResponse == 0) {
            data.putExtra("INAPP_PURCHASE_DATA", "{\"productId\":" + JSONObject.quote(sku)
                    + ",\"developerPayload\":" + JSONObject.quote(payload) + "}");
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                act.onActivityResult(requestCode, Activity.RESULT_OK, data, null);
            }
        });
    }
}

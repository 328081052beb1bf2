/*
 * Carries one purchase from launchPurchaseFlow to handleActivityResult. The launch records the
 * request code and listener and marks an operation as in progress. A matching activity result
 * clears that mark and reads the response code and purchase data from the intent. It then hands
 * the stored listener an IabResult together with a Purchase, or with null when the purchase
 * failed. startSetup is synchronous: it asks BillingStore once and calls its listener before
 * returning.
 */
package com.syberex.piccombocheat.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.vending.billing.BillingStore;

import org.json.JSONException;

/**
 * In-app billing through the store: setup, one purchase at a time, and the store's answer to it,
 * which comes back as the buy screen's activity result.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    /**
     * The helper's own code for purchase data that cannot be parsed, kept apart from store codes
     * such as 0, 1 and 7.
     */
    public static final int IABHELPER_BAD_RESPONSE = -1002;

    Context mContext;
    boolean mDebugLog = false;
    boolean mAsyncInProgress = false;
    int mRequestCode;
    OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        logDebug("Checking for in-app billing support.");
        int response = BillingStore.isBillingSupported(mContext.getPackageName(), "inapp");
        listener.onIabSetupFinished(new IabResult(response,
                response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "In-app billing not supported."));
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        logDebug("Launching purchase flow for " + sku);
        mAsyncInProgress = true;
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        BillingStore.buy(act, requestCode, sku, extraData);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false for results this helper did not start, either because no purchase is
        // pending or because the request code differs, so the caller can handle them itself.
        if (!mAsyncInProgress || requestCode != mRequestCode) return false;
        // The mark is cleared before the listener runs, so a listener that launches a new purchase
        // keeps that purchase's in-progress mark.
        flagEndAsync();
        // A missing response code counts as success (0).
        int response = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        logDebug("Purchase result: response " + response + ", activity result " + resultCode);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            mPurchaseListener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
            return true;
        }
        Purchase purchase;
        try {
            purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"));
        } catch (JSONException e) {
            mPurchaseListener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
            return true;
        }
        mPurchaseListener.onIabPurchaseFinished(new IabResult(response, "Success"), purchase);
        return true;
    }

    public void flagEndAsync() {
        logDebug("Ending async operation");
        mAsyncInProgress = false;
    }

    void logDebug(String msg) {
        if (mDebugLog) System.out.println("IabHelper: " + msg);
    }
}

/*
 * Keeps the raw purchase JSON for toString and reads two fields from it. productId is required, so
 * a missing one makes the constructor throw JSONException, while a missing developerPayload
 * becomes an empty string.
 */
package com.syberex.piccombocheat.util;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase, read from the purchase data (JSON) that the store hands back. */
public class Purchase {
    String mOriginalJson;
    String mSku;
    String mDeveloperPayload;

    public Purchase(String jsonPurchaseInfo) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mSku = o.getString("productId");
        mDeveloperPayload = o.optString("developerPayload");
    }

    public String getSku() { return mSku; }
    public String getDeveloperPayload() { return mDeveloperPayload; }

    public String toString() { return "Purchase: " + mOriginalJson; }
}

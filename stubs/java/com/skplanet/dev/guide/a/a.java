/*
 * Stand-in for SK planet's ONE store IAP plugin (com.skplanet.dodo and its helpers), a billing
 * host that is not rebuilt here. Called members only. Every payment answers unpaid (the user's
 * cancel, 9100) unless a test's own call to IapPlugin.setPaidForTest allows it; the purchase
 * history holds what was paid and not yet used up.
 */
package com.skplanet.dev.guide.a;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Builds the change_product_properties command. */
public class a {
    public String chnageProductProperties(String appId, String action, String productId) {
        try {
            JSONObject param = new JSONObject().put("appid", appId).put("action", action)
                    .put("product_id", new JSONArray().put(productId));
            return new JSONObject().put("method", "change_product_properties").put("param", param).toString();
        } catch (JSONException e) {
            return null;
        }
    }
}

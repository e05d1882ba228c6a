/*
 * Stand-in for SK planet's ONE store IAP plugin (com.skplanet.dodo and its helpers), a billing
 * host that is not rebuilt here. Called members only. Every payment answers unpaid (the user's
 * cancel, 9100) unless a test's own call to IapPlugin.setPaidForTest allows it; the purchase
 * history holds what was paid and not yet used up.
 */
package com.skplanet.dev.guide.a;

import com.skplanet.dev.guide.pdu.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** Maps the plugin's JSON answers onto Response. */
public class c {
    private static final c CONVERTER = new c();

    public static c getConverter() {
        return CONVERTER;
    }

    public Response fromJson(String json) {
        Response response = new Response();
        JSONObject result;
        try {
            result = new JSONObject(json).optJSONObject("result");
        } catch (Exception e) {
            result = null;
        }
        response.result = new Response.Result();
        if (result == null) {
            response.result.code = "9999";
            response.result.message = "unreadable response";
            return response;
        }
        response.result.code = result.optString("code");
        response.result.message = result.optString("message");
        response.result.txid = result.optString("txid");
        JSONArray products = result.optJSONArray("product");
        if (products != null) {
            response.result.product = new ArrayList<>();
            for (int i = 0; i < products.length(); i++) {
                JSONObject item = products.optJSONObject(i);
                Response.Product product = new Response.Product();
                product.id = item.optString("id");
                product.validity = item.optInt("validity");
                product.price = item.optDouble("price");
                response.result.product.add(product);
            }
        }
        return response;
    }
}

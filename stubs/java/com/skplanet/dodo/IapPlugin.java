/*
 * Stand-in for SK planet's ONE store IAP plugin (com.skplanet.dodo and its helpers), a billing
 * host that is not rebuilt here. Called members only. It sells what its catalogue lists (product
 * id to price in won, seeded with what the stand-in server sells by default; a test or sample may
 * replace it) and answers 9002 for any other product. Every payment answers unpaid (the user's
 * cancel, 9100) unless a test's own call to IapPlugin.setPaidForTest allows it, and is charged the
 * product's catalogue price; the purchase history holds what was paid and not yet used up.
 */
package com.skplanet.dodo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class IapPlugin {
    public interface RequestCallback {
        void onResponse(IapResponse response);

        void onError(String requestId, String errorCode, String message);
    }

    /** Product id to price in won. */
    public static final Map<String, Integer> catalogue = new LinkedHashMap<>(Map.of("gem_100", 1100));

    private static boolean paidForTest;
    /** Product id to the count of paid items not yet used up, per app id. */
    private static final Map<String, Map<String, Integer>> history = new LinkedHashMap<>();
    private static int nextRequestId = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private IapPlugin() {
    }

    /**
     * The context and mode are ignored in this stub; in the real plugin the mode picks the
     * development or release billing server.
     */
    public static IapPlugin getPlugin(Context context, String mode) {
        return new IapPlugin();
    }

    /** Only a test may make payments go through; false is the store's unpaid answer again. */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    /**
     * Does nothing in this stub, unlike the real plugin, whose exit releases the plugin when the
     * caller is done with it.
     */
    public void exit() {
    }

    private Bundle request(final Runnable answer) {
        Bundle bundle = new Bundle();
        bundle.putString("req.id", String.valueOf(nextRequestId++));
        handler.post(answer);
        return bundle;
    }

    private static Map<String, Integer> owned(String appId) {
        if (!history.containsKey(appId)) {
            history.put(appId, new LinkedHashMap<String, Integer>());
        }
        return history.get(appId);
    }

    private static String result(String code, String message, JSONObject extra) throws JSONException {
        JSONObject result = extra == null ? new JSONObject() : extra;
        result.put("code", code).put("message", message);
        return new JSONObject().put("result", result).toString();
    }

    /**
     * No payment screen opens here, unlike the real plugin, which shows the store's payment
     * screen. The answer comes only from the catalogue and setPaidForTest, and productName, tid
     * and bpInfo are ignored.
     */
    public Bundle sendPaymentRequest(final String appId, final String productId, String productName, String tid,
                                     String bpInfo, final RequestCallback callback) {
        return request(new Runnable() {
            @Override
            public void run() {
                Integer won = catalogue.get(productId);
                if (won == null) {
                    callback.onError(String.valueOf(nextRequestId - 1), "9002", "not sold: " + productId);
                    return;
                }
                if (!paidForTest) {
                    callback.onError(String.valueOf(nextRequestId - 1), "9100", "user canceled the payment");
                    return;
                }
                try {
                    Map<String, Integer> products = owned(appId);
                    products.put(productId, (products.containsKey(productId) ? products.get(productId) : 0) + 1);
                    JSONObject paid = new JSONObject().put("txid", UUID.randomUUID().toString())
                            .put("product", new JSONArray().put(new JSONObject().put("id", productId).put("price", (double) won)));
                    callback.onResponse(new IapResponse(result("0000", "success", paid)));
                } catch (JSONException e) {
                    callback.onError(String.valueOf(nextRequestId - 1), "9999", e.getMessage());
                }
            }
        });
    }

    /** Answers request_purchase_history and change_product_properties (subtract_points). */
    public Bundle sendCommandRequest(final String jsonCommand, final RequestCallback callback) {
        return request(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject command = new JSONObject(jsonCommand);
                    JSONObject param = command.getJSONObject("param");
                    Map<String, Integer> products = owned(param.getString("appid"));
                    String method = command.getString("method");
                    if ("request_purchase_history".equals(method)) {
                        JSONArray list = new JSONArray();
                        for (Map.Entry<String, Integer> product : products.entrySet()) {
                            list.put(new JSONObject().put("id", product.getKey()).put("validity", product.getValue()));
                        }
                        callback.onResponse(new IapResponse(list.length() == 0 ? result("3001", "no history", null)
                                : result("0000", "success", new JSONObject().put("product", list))));
                    } else if ("change_product_properties".equals(method) && "subtract_points".equals(param.getString("action"))) {
                        String productId = param.getJSONArray("product_id").getString(0);
                        Integer count = products.get(productId);
                        if (count == null) {
                            callback.onResponse(new IapResponse(result("9006", "not purchased: " + productId, null)));
                            return;
                        }
                        if (count > 1) {
                            products.put(productId, count - 1);
                        } else {
                            products.remove(productId);
                        }
                        callback.onResponse(new IapResponse(result("0000", "success", null)));
                    } else {
                        callback.onError(String.valueOf(nextRequestId - 1), "9001", "unknown method " + method);
                    }
                } catch (JSONException e) {
                    callback.onError(String.valueOf(nextRequestId - 1), "9001", e.getMessage());
                }
            }
        });
    }
}

/*
 * Stand-in for the Play Store's billing service (package com.android.vending, action
 * com.android.vending.billing.InAppBillingService.BIND), a billing host that is not rebuilt here.
 * It sells what its catalogue lists (product id to price in won, seeded with what the stand-in
 * server sells by default; a test or sample may replace it): product details name only those ids,
 * each at its own price, and any other id is "item unavailable" (4). Its purchase screen ends in
 * the user's cancel, unless a test's own call to setPaidForTest lets the purchase through. A
 * paid purchase is signed with the stand-in store's own key and stays owned until consumed. Tests
 * and samples register its binder with Robolectric.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class PlayStoreBillingService extends IInAppBillingService.Stub {
    public static final String ACTION_BIND = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String PACKAGE = "com.android.vending";

    /** Product id to price in won. */
    public final Map<String, Integer> catalogue = new LinkedHashMap<>(Map.of("gem_100", 1100, "gem_500", 5500));

    private final Context context;
    private final KeyPair storeKey;
    /** Purchase token to {purchase data, signature} of what is owned and not yet consumed. */
    private final Map<String, String[]> owned = new LinkedHashMap<>();
    private String pendingSku;
    private String pendingPayload;
    private boolean paidForTest;

    public PlayStoreBillingService(Context context) {
        this.context = context;
        try {
            // Each instance makes a fresh key, so these signatures verify only against this
            // instance's public key, not against an app's licence key from the Play Console as
            // Play Store signatures do.
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            storeKey = generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Only a test may let purchases through; false is the store's unpaid answer again. */
    public void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle answer = new Bundle();
        ArrayList<String> details = new ArrayList<>();
        try {
            for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                Integer won = catalogue.get(sku);
                if (won != null) {
                    details.add(new JSONObject().put("productId", sku).put("type", type).put("price", String.format(Locale.US, "₩%,d", won))
                            .put("price_amount_micros", won * 1_000_000L).put("price_currency_code", "KRW").toString());
                }
            }
        } catch (JSONException e) {
            answer.putInt("RESPONSE_CODE", 6);
            return answer;
        }
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        if (!catalogue.containsKey(sku)) {
            answer.putInt("RESPONSE_CODE", 4);
            return answer;
        }
        for (String[] purchase : owned.values()) {
            if (purchase[0].contains("\"productId\":\"" + sku + "\"")) {
                answer.putInt("RESPONSE_CODE", 7);
                return answer;
            }
        }
        pendingSku = sku;
        pendingPayload = developerPayload;
        Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage(PACKAGE).putExtra("sku", sku);
        answer.putInt("RESPONSE_CODE", 0);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    /** What the purchase screen hands back when it closes: {result code, data}. */
    public Object[] purchaseScreenResult() throws JSONException, GeneralSecurityException {
        Intent data = new Intent();
        if (!paidForTest || pendingSku == null) {
            data.putExtra("RESPONSE_CODE", 1);
            return new Object[] {Activity.RESULT_CANCELED, data};
        }
        String token = UUID.randomUUID().toString();
        String purchase = new JSONObject().put("orderId", "GPA." + token.substring(0, 18)).put("packageName", context.getPackageName())
                .put("productId", pendingSku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                .put("developerPayload", pendingPayload).put("purchaseToken", token).toString();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(storeKey.getPrivate());
        signer.update(purchase.getBytes(StandardCharsets.UTF_8));
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        owned.put(token, new String[] {purchase, signature});
        pendingSku = null;
        data.putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchase).putExtra("INAPP_DATA_SIGNATURE", signature);
        return new Object[] {Activity.RESULT_OK, data};
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> items = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        // Every owned purchase is listed whatever the type, and no INAPP_CONTINUATION_TOKEN is
        // ever set.
        for (String[] purchase : owned.values()) {
            items.add(purchase[0].replaceAll(".*\"productId\":\"([^\"]*)\".*", "$1"));
            data.add(purchase[0]);
            signatures.add(purchase[1]);
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.remove(purchaseToken) != null ? 0 : 8;
    }
}

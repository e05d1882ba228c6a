/*
 * Implements BillingStore on the store's IapPlugin. initialize creates the plugin, purchaseItem
 * sends a payment request, and consumedItem sends a subtract_points command for an item. Each
 * successful purchase is appended to a local JSON log in SharedPreferences, and consuming removes
 * its entry, so the log holds items bought but not yet consumed. The first unconsumedItems call
 * reconciles that log with the store's purchase history; a static flag shared by all instances
 * makes later calls answer from the log alone. Store callbacks reach the caller's listeners on the
 * UI thread through the notify helpers.
 */
package com.welbelor.mocaa;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.skplanet.dev.guide.pdu.Response;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;
import com.welbelor.mocaa.result.MocaaBillingResult;
import com.welbelor.mocaa.result.MocaaListener;
import com.welbelor.mocaa.result.MocaaResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OneStoreBilling extends BillingStore {
    private final static String TAG = Logger.ApiModule.MocaaBilling.toString();
    /**
     * Null until initialize runs and again after onDestroy. purchaseItem, consumedItem and
     * unconsumedItems report SDK_BILLING_INITIALIZE_ERROR while it is null.
     */
    private IapPlugin plugin;
    private final String appId;
    /**
     * Selects the plugin mode: true passes "development" to IapPlugin.getPlugin, and false passes
     * "release".
     */
    private final boolean development;
    /**
     * Used only by getProductProperty to build command strings.
     */
    private com.skplanet.dev.guide.a.a productPropertyHelper = new com.skplanet.dev.guide.a.a();
    /**
     * Opened lazily from the first Context passed to a log helper, then reused for every later
     * read and write.
     */
    private SharedPreferences localLogPrefs;
    /**
     * Static, so it is shared by every instance. Once the history request has been sent it stays
     * true, and later unconsumedItems calls read only the local log.
     */
    private static boolean unconsumedFetched = false;

    public OneStoreBilling(String appId, boolean developmentServer) {
        this.appId = appId;
        this.development = developmentServer;
    }

    @Override
    public String getStoreType() {
        return "onestore";
    }

    @Override
    public void initialize(Activity activity) {
        plugin = IapPlugin.getPlugin(activity, development ? "development" : "release");
    }

    @Override
    public void initialize(Activity activity, MocaaListener.SetBillingStoreListener listener) {
        MocaaResult result = MocaaResult.Success;
        try {
            initialize(activity);
        } catch (Exception e) {
            Logger.logError(TAG, "initialize exception : " + e.toString());
            result = MocaaResult.resultFromException(e);
        } finally {
            listener.onResult(result);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        try {
            if (plugin != null) {
                plugin.exit();
            }
        } catch (Exception e) {
            Logger.logError(TAG, "exit plugin exception : " + e.toString());
        }
        plugin = null;
    }

    @Override
    public void unconsumedItems(final Activity activity, final MocaaListener.UnconsumedListener listener) {
        // Without a plugin, the listener gets SDK_BILLING_INITIALIZE_ERROR and a null list.
        if (plugin == null) {
            notifyUnconsumedResult(activity, MocaaResult.resultFromError(MocaaError.SDK_BILLING_INITIALIZE_ERROR, null), null, listener);
            return;
        }

        // The history request, and the cleanup of unmatched store purchases after it, runs only
        // while the static flag is still false.
        if (unconsumedFetched) {
            notifyLocalUnconsumed(activity, listener);
        } else {
            String requestCommand = buildPurchaseHistoryRequest();
            Bundle req = plugin.sendCommandRequest(requestCommand, new IapPlugin.RequestCallback() {
                @Override
                public void onResponse(IapResponse response) {
                    // A missing or empty response is reported as a store error with no list.
                    if (response == null || response.getContentLength() == 0) {
                        notifyUnconsumedResult(activity, MocaaResult.resultFromError(MocaaError.SDK_BILLING_STORE_ERROR, null), null, listener);
                        return;
                    }

                    List<MocaaBillingResult> unconsumedList = new ArrayList<MocaaBillingResult>();
                    int totalValidity = 0;
                    // The converter yields result.code, result.message and result.product. Code
                    // 0000 is success, and the code treats 3001 as an empty history, in which case
                    // result.product is never read.
                    Response purchaseHistory = com.skplanet.dev.guide.a.c.getConverter().fromJson(response.getContentToString());
                    boolean empty = purchaseHistory.result.code.equals("3001");
                    if (purchaseHistory.result.code.equals("0000") || empty) {
                        int historyCount = 0;
                        if (!empty) {
                            historyCount = purchaseHistory.result.product.size();
                        }
                        // The validity total across all products is used only for the platform log
                        // line below.
                        if (historyCount > 0) {
                            for (Response.Product product : purchaseHistory.result.product) {
                                totalValidity += product.validity;
                            }
                        }

                        String gameAccountNoStr = String.format(" GameAccountNo[%d]", MocaaSDK.getSdk().getGameAccountNo());
                        Logger.writePlatformLogForUnconsume(activity.getPackageName() + gameAccountNoStr + " unconsumedItems : " + String.valueOf(totalValidity));
                        // A fresh copy of the local log is read, and matched entries are removed
                        // from that copy only; the stored log is not changed here.
                        ArrayList<PurchaseLogEntry> localLogList = getLocalPurchaseLog(activity);
                        ArrayList<Response.Product> unmatchedHistoryList = new ArrayList<Response.Product>();
                        //For each of the historical products, match the items stored locally. Validity left without a local entry is collected as unmatched.
                        for (int index = 0; index < historyCount; index++) {
                            Response.Product product = purchaseHistory.result.product.get(index);
                            String productId = product.id;
                            int validity = product.validity;
                            // Scans the copy backwards so that removing an entry does not shift
                            // the indexes still to visit. Since matched entries are removed, each
                            // local entry matches at most one history product.
                            for (int localIndex = localLogList.size() - 1; localIndex >= 0; --localIndex) {
                                PurchaseLogEntry entry = localLogList.get(localIndex);
                                try {
                                    if (productId.equals(entry.getProductId())) {
                                        unconsumedList.add(MocaaBillingResult.resultSuccessFromPurchaseData(entry.getProductId(), entry.getTransactionId(), entry.getDeveloperPayload(), entry.getPurchaseData()));
                                        localLogList.remove(localIndex);
                                        --validity;
                                    }
                                } catch (JSONException e) { //Ignore Exception
                                }
                            }

                            // Whatever validity is left after matching adds that many copies of
                            // the product to the unmatched list. For example, validity 3 with two
                            // local entries for the same id gives two unconsumed results and one
                            // unmatched copy.
                            while (validity > 0) {
                                unmatchedHistoryList.add(product);
                                validity--;
                            }
                        }
                        //Subtract the points of purchases that have no local log entry
                        for (Response.Product product : unmatchedHistoryList) {
                            // Each unmatched copy sends its own subtract_points request, and their
                            // outcomes are not reported; the listener receives only the matched
                            // local entries.
                            requestSubtractPoints(product.id);
                        }
                        notifyUnconsumedResult(activity, MocaaResult.Success, unconsumedList, listener);
                    } else {
                        // Any other result code is reported as a store error whose message carries
                        // the store's code and message.
                        String message = String.format("StoreErrorCode:%s, Message:%s", purchaseHistory.result.code, purchaseHistory.result.message);
                        notifyUnconsumedResult(activity, MocaaResult.resultFromError(MocaaError.SDK_BILLING_STORE_ERROR, message), null, listener);
                    }
                }

                @Override
                public void onError(String requestId, String code, String message) {
                    // A plugin-level error is reported the same way, with the store's code and
                    // message folded into the error data.
                    message = String.format("StoreErrorCode:%s, Message:%s", code, message);
                    notifyUnconsumedResult(activity, MocaaResult.resultFromError(MocaaError.SDK_BILLING_STORE_ERROR, message), null, listener);
                }
            });

            // Set as soon as the request has been sent, whether or not it was accepted, so every
            // later call takes the local-log path.
            unconsumedFetched = true;

            // A null bundle or an empty req.id is treated as a request failure. Unlike the other
            // paths, the listener is then called directly on the calling thread rather than posted
            // to the UI thread.
            if (req == null) {
                listener.onResult(MocaaResult.resultFromError(MocaaError.SDK_BILLING_STORE_ERROR, "request failure"), null);
            } else {
                String reqId = req.getString("req.id");
                if (reqId == null || reqId.length() == 0) {
                    listener.onResult(MocaaResult.resultFromError(MocaaError.SDK_BILLING_STORE_ERROR, "request failure"), null);
                }
            }
        }
    }

    @Override
    public void purchaseItem(Activity activity, String productId, String orderId, String payload, MocaaListener.PurchaseListener listener) {
        //check the SDK initializing result
        if (plugin == null) {
            // Passing 0 as billingResponseCode makes notifyErrorResult build a plain SDK error
            // rather than a store error.
            notifyErrorResult(activity, productId, orderId, payload, MocaaError.SDK_BILLING_INITIALIZE_ERROR, 0, null, null, listener);
            return;
        }

        //purchase
        if (!purchaseProduct(activity, productId, orderId, payload, listener)) {
            notifyErrorResult(activity, productId, orderId, payload, MocaaError.SDK_BILLING_STORE_ERROR, 0, null, null, listener);
        }
    }

    @Override
    public void consumedItem(final Activity activity, MocaaBillingResult purchaseResult, final MocaaListener.PurchaseListener listener) {
        Logger.logDebug(TAG, "consumedProduct Start");
        // The transaction id is the orderId that completePurchase stored, so it matches the local
        // log entry written at purchase time.
        final String orderId = purchaseResult.getTransactionId();
        final String productId = purchaseResult.getProductId();
        final String payload = purchaseResult.getDeveloperPayload();
        final JSONObject purchaseData = purchaseResult.getPurchaseData();

        //build the subtract_points command for the product
        String requestCommand = getProductProperty(productId);

        if (plugin == null) {
            notifyErrorResult(activity, productId, orderId, payload, MocaaError.SDK_BILLING_INITIALIZE_ERROR, 0, null, null, listener);
            return;
        }

        // The local entry is removed before the store is asked to subtract points, so even a
        // failed subtraction leaves the item out of later local unconsumed lists.
        removeLocalPurchaseLog(activity, productId, orderId);
        Logger.logDebug(TAG, "consumedProduct Removed Local PurchaseLog");

        //ask the store to subtract the item's points
        Bundle req = plugin.sendCommandRequest(requestCommand, new IapPlugin.RequestCallback() {

            @Override
            public void onError(String requestId, String code, String message) {
                Logger.logException(TAG, "consumedProduct sendCommandRequest-onError Start / Error = " + message);
                message = String.format("StoreErrorCode:%s, Message:%s", code, message);
                notifyErrorResult(activity, productId, orderId, payload, MocaaError.SDK_BILLING_STORE_ERROR, 0, message, null, listener);
            }

            @Override
            public void onResponse(IapResponse response) {
                Logger.logDebug(TAG, "consumedProduct sendCommandRequest-onResponse Start");

                if (response != null && response.getContentLength() != 0) {
                    Response purchaseResult = com.skplanet.dev.guide.a.c.getConverter().fromJson(response.getContentToString());
                    String resultCode = purchaseResult.result.code;
                    // Only code 0000 counts as consumed. The success result is built with
                    // removeLog false, so no purchase platform log is written; a consume log is
                    // written instead.
                    if (resultCode.equals("0000")) {
                        Logger.logDebug(TAG, "consumedProduct sendCommandRequest-onResponse Response is 0000");
                        notifySuccessResult(activity, productId, orderId, payload, purchaseData, false, listener);
                        Logger.logDebug(TAG, "consumedProduct sendCommandRequest-onResponse success!!");
                        Logger.writePlatformLogForConsume(productId, orderId, purchaseData);
                        return;
                    }
                    Logger.logException(TAG, "consumedProduct sendCommandRequest-onResponse response is " + resultCode);
                    String message = String.format("StoreErrorCode:%s, Message:%s", resultCode, purchaseResult.result.message);
                    notifyErrorResult(activity, productId, orderId, payload, MocaaError.SDK_BILLING_STORE_ERROR, 0, message, null, listener);
                } else {
                    Logger.logException(TAG, "consumedProduct sendCommandRequest-onResponse IapResponse is invalid");
                    notifyErrorResult(activity, productId, orderId, payload, MocaaError.SDK_BILLING_STORE_ERROR, 0, null, null, listener);
                }
            }
        });
        // As in purchaseProduct, a null bundle or an empty req.id is reported as a request
        // failure.
        if (req == null) {
            Logger.logException(TAG, "consumedProduct sendCommandRequest returned null");
            notifyErrorResult(activity, productId, orderId, payload, MocaaError.SDK_BILLING_STORE_ERROR, 0, "request failure", null, listener);
        } else {
            String reqId = req.getString("req.id");
            if (reqId == null || reqId.length() == 0) {
                Logger.logException(TAG, "consumedProduct sendCommandRequest req is invalid");
                notifyErrorResult(activity, productId, orderId, payload, MocaaError.SDK_BILLING_STORE_ERROR, 0, "request failure", null, listener);
            }
        }
    }

    @Override
    public void forceConsumeAllItems(final Activity activity, MocaaListener.ForceConsumeAllProductsListener listener) {
        ArrayList<PurchaseLogEntry> entries = getLocalPurchaseLog(activity);
        int count = entries.size();
        clearLocalPurchaseLog(activity);
        Logger.writePlatformLogForForceConsume(count);
        listener.onResult(MocaaResult.Success);
    }

    /**
     * Builds a failure result and delivers it on the UI thread. A billingResponseCode of 0 gives
     * an SDK error from errCode and errData; any other value gives a store error from that code
     * and storeError. Every caller in this class passes 0.
     */
    private void notifyErrorResult(final Activity activity, final String productID, final String txID,
                                   final String payload, final int errCode, final int billingResponseCode, final Object errData,
                                   final Object storeError, final MocaaListener.PurchaseListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (billingResponseCode == 0) {
                    Logger.logDebug(TAG, "notifySafetyErrorResult storeErrorCode = 0");
                    MocaaBillingResult result = MocaaBillingResult.resultFromError(productID, txID, payload, errCode, errData);
                    listener.onResult(result);
                } else {
                    Logger.logException(TAG, "notifySafetyErrorResult storeErrorCode =" + Integer.toString(billingResponseCode));
                    MocaaBillingResult result = MocaaBillingResult.resultFromStoreError(productID, txID, payload, billingResponseCode, storeError);
                    listener.onResult(result);
                }
            }
        });

    }

    /**
     * Delivers a success result on the UI thread. removeLog is true only from completePurchase and
     * triggers the purchase platform log, using the PRICE and CURRENCY_CODE fields that
     * completePurchase added to purchaseData; consumedItem passes false.
     */
    private void notifySuccessResult(final Activity activity, final String productId, final String orderId, final String payload, final JSONObject purchaseData, final boolean removeLog, final MocaaListener.PurchaseListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.logDebug(TAG, "notifySafetySuccessResult start");

                MocaaBillingResult purchaseResult = MocaaBillingResult.resultSuccessFromPurchaseData(productId, orderId, payload, purchaseData);
                if (removeLog) {
                    Logger.writePlatformLogForPurchase(orderId, productId, purchaseData.toString(), "", purchaseData.optString("txid", ""), purchaseData.optString("CURRENCY_CODE", ""), purchaseData.optDouble("PRICE") + "", purchaseData.optInt("PRICE", 0));
                }
                listener.onResult(purchaseResult);

            }
        });
    }

    /**
     * Turns every local log entry into a success result. A single unreadable entry makes the whole
     * call fail with SDK_INTERNAL_EXCEPTION and no list.
     */
    private void notifyLocalUnconsumed(Activity activity, MocaaListener.UnconsumedListener listener) {
        ArrayList<PurchaseLogEntry> localPurchaseLog = getLocalPurchaseLog(activity);
        ArrayList<MocaaBillingResult> list = new ArrayList<MocaaBillingResult>();
        try {
            for (PurchaseLogEntry entry : localPurchaseLog) {
                MocaaBillingResult result = MocaaBillingResult.resultSuccessFromPurchaseData(entry.getProductId(), entry.getTransactionId(), entry.getDeveloperPayload(), entry.getPurchaseData());
                list.add(result);
            }
        } catch (Exception e) {
            notifyUnconsumedResult(activity, MocaaResult.resultFromError(MocaaError.SDK_INTERNAL_EXCEPTION, e.getLocalizedMessage()), null, listener);
            return;
        }
        notifyUnconsumedResult(activity, MocaaResult.Success, list, listener);
    }

    /**
     * Posts the listener call to the UI thread. Every unconsumed result goes through here except
     * the two request-failure paths in unconsumedItems.
     */
    private void notifyUnconsumedResult(final Activity activity, final MocaaResult result, final List<MocaaBillingResult> list, final MocaaListener.UnconsumedListener listener) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Logger.logDebug(TAG, "notifySafetyResult start");
                listener.onResult(result, list);
            }
        });
    }

    /**
     * Sends the payment request and returns whether the plugin gave back a request id; the outcome
     * arrives later through the callback. It expects plugin to be set, which purchaseItem checks
     * before calling. Code 9100, whether from onError or inside the response, is reported as a
     * user cancel, and other codes as store errors.
     */
    public boolean purchaseProduct(final Activity activity, final String productId, final String orderId, final String payload, final MocaaListener.PurchaseListener listener) {
        Bundle req = plugin.sendPaymentRequest(appId, productId, "", orderId, "", new IapPlugin.RequestCallback() {

            @Override
            public void onError(String requestId, String code, String message) {
                if (code.equals("9100")) {
                    notifyErrorResult(activity, productId, orderId, payload, MocaaError.SDK_BILLING_PURCHASE_USER_CANCEL, 0, message, null, listener);
                } else {
                    message = String.format("StoreErrorCode:%s, Message:%s", code, message);
                    notifyErrorResult(activity, productId, orderId, payload, MocaaError.SDK_BILLING_STORE_ERROR, 0, message, null, listener);
                }
            }

            @Override
            public void onResponse(IapResponse response) {
                if (response == null || response.getContentLength() == 0) {
                    notifyErrorResult(activity, productId, orderId, payload, MocaaError.SDK_BILLING_STORE_ERROR, 0, null, null, listener);
                    return;
                }

                Response purchaseResult = com.skplanet.dev.guide.a.c.getConverter().fromJson(response.getContentToString());
                String resultCode = purchaseResult.result.code;
                if (!resultCode.equals("0000")) {
                    if (resultCode.equals("9100")) {
                        notifyErrorResult(activity, productId, orderId, payload, MocaaError.SDK_BILLING_PURCHASE_USER_CANCEL, 0, purchaseResult.result.message, null, listener);
                    } else {
                        String message = String.format("StoreErrorCode:%s, Message:%s", resultCode, purchaseResult.result.message);
                        notifyErrorResult(activity, productId, orderId, payload, MocaaError.SDK_BILLING_STORE_ERROR, 0, message, null, listener);
                    }
                    return;
                }
                JSONObject onestoreResult;
                try {
                    // The content is parsed a second time as plain JSON to get the result object
                    // that becomes the purchase data. If its code differs from the converter's, a
                    // RuntimeException is thrown out of the callback.
                    JSONObject purchaseConvert = new JSONObject(response.getContentToString());
                    onestoreResult = purchaseConvert.getJSONObject("result");
                    if (!onestoreResult.getString("code").equals("0000")) {
                        throw new RuntimeException("response.result.code != jsonResult.code");
                    }
                } catch (JSONException e) {
                    notifyErrorResult(activity, productId, orderId, payload, MocaaError.SDK_PARSE_ERROR, 0, e, null, listener);
                    return;
                }
                completePurchase(activity, productId, orderId, payload, onestoreResult, listener);

            }
        });

        if (req == null) {
            return false;
        } else {
            String reqId = req.getString("req.id");
            if (reqId == null || reqId.length() == 0) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Adds CURRENCY_CODE "KRW" and PRICE to the store result. PRICE is the first product's price
     * as a string, so a price of 1100 is stored as "1100.0". The purchase is then logged locally
     * and reported. If the price cannot be read, the JSON error is printed and the purchase is
     * still logged and reported.
     */
    public void completePurchase(Activity activity, final String productId, final String orderId, String payload, JSONObject purchaseData, final MocaaListener.PurchaseListener listener) {
        try {
            purchaseData.put("CURRENCY_CODE", "KRW");
            purchaseData.put("PRICE", purchaseData.getJSONArray("product").getJSONObject(0).getDouble("price") + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        addLocalPurchaseLog(activity, productId, orderId, payload, purchaseData);
        notifySuccessResult(activity, productId, orderId, payload, purchaseData, true, listener);
    }

    /**
     * Appends one entry to the JSON array stored under kKEY_PURCHASE_LOGS, starting a new array
     * when nothing is stored yet. Any failure is only logged, and the purchase is then missing
     * from the local log.
     */
    private void addLocalPurchaseLog(Context context, String productID, String txID, String payload, JSONObject purchaseData) {
        if (localLogPrefs == null) {
            localLogPrefs = context.getSharedPreferences("kNAME_LOCAL_PURCHASE_LOG", Context.MODE_PRIVATE);
        }
        try {
            String logsString = localLogPrefs.getString("kKEY_PURCHASE_LOGS", "");
            JSONArray logs = null;
            if (TextUtils.isEmpty(logsString)) {
                logs = new JSONArray();
            } else {
                logs = new JSONArray(logsString);
            }
            logs.put(new PurchaseLogEntry(productID, txID, payload, purchaseData));
            SharedPreferences.Editor editor = localLogPrefs.edit();
            editor.putString("kKEY_PURCHASE_LOGS", logs.toString());
            // commit writes synchronously, so the entry is saved before completePurchase posts the
            // success result.
            editor.commit();
        } catch (Exception e) {
            Logger.logException(TAG, "addLocalPurchaseLog Exception = " + e.getLocalizedMessage());
        }
    }

    /**
     * Removes only the first entry whose transaction id matches, then rewrites the whole array;
     * the product id is not compared. getLocalPurchaseLog opens localLogPrefs first, and the
     * editor below relies on that.
     */
    private void removeLocalPurchaseLog(Context context, String productID, String txID) {
        try {
            ArrayList<PurchaseLogEntry> logs = getLocalPurchaseLog(context);
            int size = logs.size();
            for (int index = 0; index < size; index++) {
                PurchaseLogEntry entry = logs.get(index);
                if (entry.getTransactionId().equals(txID)) {
                    logs.remove(index);
                    JSONArray logArray = new JSONArray();
                    for (PurchaseLogEntry log : logs) {
                        logArray.put(log);
                    }
                    SharedPreferences.Editor editor = localLogPrefs.edit();
                    editor.putString("kKEY_PURCHASE_LOGS", logArray.toString());
                    editor.commit();
                    break;
                }
            }
        } catch (Exception e) {
            Logger.logException(TAG, "removeLocalPurchaseLog Exception = " + e.getLocalizedMessage());
        }
    }

    /**
     * Reads the stored array into entries. A missing or empty string gives an empty list, and a
     * parse failure part way through keeps the entries read so far.
     */
    private ArrayList<PurchaseLogEntry> getLocalPurchaseLog(Context context) {
        if (localLogPrefs == null) {
            localLogPrefs = context.getSharedPreferences("kNAME_LOCAL_PURCHASE_LOG", Context.MODE_PRIVATE);
        }
        ArrayList<PurchaseLogEntry> logList = new ArrayList<PurchaseLogEntry>();
        String logsString = localLogPrefs.getString("kKEY_PURCHASE_LOGS", "");
        if (!TextUtils.isEmpty(logsString)) {
            try {
                JSONArray logs = new JSONArray(logsString);
                int size = logs.length();
                for (int index = 0; index < size; index++) {
                    JSONObject entry = logs.getJSONObject(index);
                    logList.add(new PurchaseLogEntry(entry));
                }
            } catch (Exception e) {
                Logger.logError(TAG, "getLocalPurchaseLog Exception = " + e.getLocalizedMessage());
            }
        }
        return logList;
    }

    /**
     * Deletes the stored array key, so the next read returns an empty list.
     */
    private void clearLocalPurchaseLog(Context context) {
        if (localLogPrefs == null) {
            localLogPrefs = context.getSharedPreferences("kNAME_LOCAL_PURCHASE_LOG", Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = localLogPrefs.edit();
        editor.remove("kKEY_PURCHASE_LOGS");
        editor.commit();
    }

    /**
     * Builds {"method":"request_purchase_history","param":{"appid":appId}}, or returns null if
     * building the JSON throws.
     */
    private String buildPurchaseHistoryRequest() {
        String request = null;
        try {
            JSONObject commandRequest = new JSONObject();
            commandRequest.put("method", "request_purchase_history");
            JSONObject param = new JSONObject();
            param.put("appid", appId);
            commandRequest.put("param", param);
            request = commandRequest.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return request;
    }

    /**
     * A local log entry is itself a JSONObject, so JSONArray.put stores it directly and toString
     * gives its saved form. Each getter throws JSONException when its key is missing.
     */
    class PurchaseLogEntry extends JSONObject {
        public PurchaseLogEntry(String productID, String txID, String payload, JSONObject purchaseData) throws JSONException {
            put("kKEY_PRODUCTID", productID);
            put("kKEY_TRANSACTIONID", txID);
            put("kKEY_PURCHASEDATA", purchaseData);
            put("kKEY_DEVELOPER_PAYLOAD", payload);
        }

        /**
         * Rebuilds an entry from a stored object by copying it through its string form.
         */
        public PurchaseLogEntry(JSONObject val) throws JSONException {
            super(val.toString());
        }

        public String getProductId() throws JSONException {
            return getString("kKEY_PRODUCTID");
        }

        public String getTransactionId() throws JSONException {
            return getString("kKEY_TRANSACTIONID");
        }

        public JSONObject getPurchaseData() throws JSONException {
            return getJSONObject("kKEY_PURCHASEDATA");
        }

        public String getDeveloperPayload() throws JSONException {
            return getString("kKEY_DEVELOPER_PAYLOAD");
        }
    }

    /**
     * Builds the subtract_points command for one item using appId. Both consumedItem and the
     * history reconciliation use it.
     */
    private String getProductProperty(String itemId) {
        return productPropertyHelper.chnageProductProperties(appId, "subtract_points", itemId);
    }

    /**
     * Sends a subtract_points command for one item and returns true when the plugin gives back a
     * request id. Its only caller, the history reconciliation, ignores the return value.
     */
    private boolean requestSubtractPoints(String itemId) {
        boolean bResult = false;
        String requestCommand = getProductProperty(itemId);

        //request subtract points
        Bundle req = plugin.sendCommandRequest(requestCommand, new IapPlugin.RequestCallback() {

            @Override
            public void onError(String requestId, String code, String message) {
                String errMsg = String.format("StoreErrorCode:%s, Message:%s", code, message);
            }

            @Override
            public void onResponse(IapResponse response) {
                if (response == null || response.getContentLength() == 0) {
                    return;
                }
                Response iapResponse = com.skplanet.dev.guide.a.c.getConverter().fromJson(response.getContentToString());
                String resultCode = iapResponse.result.code;
                if (!resultCode.equals("0000")) {
                    String errMsg = String.format("StoreErrorCode:%s, Message:%s", iapResponse.result.code, iapResponse.result.message);
                }
            }
        });
        if (req != null) {
            String reqId = req.getString("req.id");
            if (reqId != null && reqId.length() != 0) {
                bResult = true;
            }
        }
        return bResult;
    }
}

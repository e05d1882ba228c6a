/*
 * Implements the billing store on the platform's in-app billing AIDL service. The two-argument
 * initialize registers a purchases-updated receiver, records the package name and binds the
 * service; the connection callback stores the binder and reports success once. purchaseItem saves
 * the pending ids and listener, asks the service for a buy intent and launches it with request
 * code 1001; onActivityResult parses the returned purchase, looks up its price through
 * queryItemDetails, logs it, reports to the purchase listener and calls resetState. consumedItem,
 * forceConsumeAllItems and unconsumedItems query or consume owned purchases on AsyncTask
 * background threads and report from onPostExecute on the main thread.
 */
package com.welbelor.mocaa;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.welbelor.mocaa.result.MocaaBillingResult;
import com.welbelor.mocaa.result.MocaaListener;
import com.welbelor.mocaa.result.MocaaResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlayBilling extends BillingStore {
    private static final String LOG_TAG = Logger.ApiModule.MocaaBilling.toString();
    /**
     * Carries the outcome of queryItemDetails back to the main thread; true means the lookup
     * finished without an exception, which includes an empty map.
     */
    interface BooleanCallback {
        public void onResult(Boolean result);
    }

    /**
     * Binder proxy for the store service; null before onServiceConnected and again after
     * onServiceDisconnected, and every store call goes through it.
     */
    private IInAppBillingService billingService;
    /**
     * Set only by the two-argument initialize; getSkuDetails, getPurchases and consumePurchase all
     * pass it.
     */
    private String packageName;
    private MocaaListener.SetBillingStoreListener storeListener;
    private MocaaListener.PurchaseListener purchaseListener;
    /**
     * Ids of the purchase in flight, kept so the error path of onActivityResult can still name the
     * request when the returned intent cannot be parsed; resetState clears them.
     */
    private String pendingProductId;
    private String pendingTransactionId;
    private String pendingDeveloperPayload;
    /**
     * Registered in the two-argument initialize and unregistered in onDestroy.
     */
    private IabBroadcastReceiver broadcastReceiver;

    /**
     * Maps store response codes to messages; 100 is the SDK's own code, used when the price lookup
     * after a purchase or for unconsumed items fails.
     */
    private static HashMap<Integer, String> ERROR_MESSAGES = new HashMap<Integer, String>() {{
        put(0, "Success");
        put(1, "User pressed back or canceled a dialog");
        put(2, "Network connection is down");
        put(3, "Billing API version is not supported for the type requested");
        put(4, "Requested product is not available for purchase");
        put(5, "Invalid arguments provided to the API. This error can also indicate that the application was not correctly signed or properly set up for In-app Billing in Google Play, or does not have the necessary permissions in its manifest");
        put(6, "Fatal error during the API action");
        put(7, "Failure to purchase since item is already owned");
        put(8, "Failure to consume since item is not owned");
        put(100, "Can not request PlayStore Product Currency");
    }};

    /**
     * Unknown codes yield null, for example 9, so callers may pass a null message on to the
     * result.
     */
    private String getErrorMessage(int responseCode) {
        if (ERROR_MESSAGES.containsKey(responseCode)) {
            return ERROR_MESSAGES.get(responseCode);
        }
        return null;
    }


    /**
     * Connection callbacks run on the main thread once bindService succeeds.
     */
    ServiceConnection billingConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            billingService = IInAppBillingService.Stub.asInterface(service);

            if (storeListener != null) {
                storeListener.onResult(MocaaResult.Success);
            }

            // Cleared after the first report so a later reconnect of the same binding does not
            // notify the listener again.
            storeListener = null;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            billingService = null;
        }
    };

    /**
     * Replaces any earlier listener, so a purchase started before this one no longer receives its
     * result.
     */
    private void setPurchaseListener(MocaaListener.PurchaseListener listener) {
        if (purchaseListener != null) {
            purchaseListener = null;
        }
        this.purchaseListener = listener;
    }

    private void savePurchaseParams(String productId, String transactionId, String developerPayload) {
        pendingProductId = productId;
        pendingTransactionId = transactionId;
        pendingDeveloperPayload = developerPayload;
    }

    /**
     * Asks the store for details of every product id in the map, on a background thread, and
     * writes the price in micros, the currency code and the numeric price into each matching
     * result. The callback gets true when the map is empty or the store answers 0, even if single
     * items failed to parse; it gets false when the service call throws or the store returns
     * another code.
     */
    private void queryItemDetails(final Map<String, MocaaBillingResult> results, final BooleanCallback callback) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                Boolean result = false;

                try {
                    // An empty map skips the service call entirely and still reports true.
                    if (results.size() > 0) {
                        ArrayList<String> idList = new ArrayList<>(results.keySet());
                        Bundle productDetails = new Bundle();
                        productDetails.putStringArrayList("ITEM_ID_LIST", idList);

                        Bundle details = billingService.getSkuDetails(3, packageName, "inapp", productDetails);
                        int response = details.getInt("RESPONSE_CODE");

                        if (response == 0) {
                            ArrayList<String> list = details.getStringArrayList("DETAILS_LIST");
                            for (String itemString : list) {
                                // Each item has its own try, so one bad entry is logged and
                                // skipped while the rest are filled in; a returned product id
                                // missing from the map gives a null result here and is handled the
                                // same way.
                                try {
                                    JSONObject item = new JSONObject(itemString);
                                    String productId = item.getString("productId");
                                    MocaaBillingResult billingResult = results.get(productId);

                                    // Micros means the price times 1,000,000, e.g. 1.99 arrives as
                                    // 1990000; optLong yields 0 when the field is absent.
                                    long priceAmountMicros = item.optLong("price_amount_micros", 0);
                                    billingResult.setPriceAmount(priceAmountMicros);

                                    JSONObject purchaseData = billingResult.getPurchaseData();
                                    purchaseData.put("CURRENCY_CODE", item.getString("price_currency_code"));
                                    purchaseData.put("PRICE", MocaaUtils.extractNumeric(item.getString("price")));
                                } catch (Exception e) {
                                    Logger.logException(LOG_TAG, e);
                                }
                            }
                        } else {
                            // A non-zero store code is turned into an exception so the outer catch
                            // logs it and the callback receives false.
                            throw new Exception("Google Play Store get item list failed : " + response);
                        }
                    }
                    result = true;
                } catch (Exception e) {
                    Logger.logException(LOG_TAG, e);
                }
                return result;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                if (callback != null) {
                    callback.onResult(aBoolean);
                }
            }
        }.execute();
    }


    /**
     * Called after each final purchase or consume outcome, so a late callback cannot reach an old
     * listener or report stale ids.
     */
    private void resetState() {
        pendingProductId = null;
        pendingTransactionId = null;
        pendingDeveloperPayload = null;
        purchaseListener = null;
    }

    @Override
    public void consumedItem(Activity activity, MocaaBillingResult billingResult, final MocaaListener.PurchaseListener purchaseListener) {
        final String productId = billingResult.getProductId();
        final String transactionId = billingResult.getTransactionId();
        final String developerPayload = billingResult.getDeveloperPayload();
        final String signature;
        final String purchaseDataJson;
        final JSONObject purchaseDataJsonObject;
        final String purchaseToken;
        final String payload;
        JSONObject inappPurchaseData;

        try {
            inappPurchaseData = billingResult.getPurchaseData();
            signature = inappPurchaseData.getString("INAPP_DATA_SIGNATURE");
            purchaseDataJson = inappPurchaseData.getString("INAPP_PURCHASE_DATA");

            purchaseDataJsonObject = new JSONObject(purchaseDataJson);
            purchaseToken = purchaseDataJsonObject.getString("purchaseToken");
            payload = purchaseDataJsonObject.optString("developerPayload", "");
        } catch (JSONException e) {
            // Parse failures are reported synchronously with SDK_PARSE_ERROR, and the service is
            // never called; the listener used here is the parameter, which shadows the field.
            purchaseListener.onResult(MocaaBillingResult.resultFromError(productId, transactionId, developerPayload, MocaaError.SDK_PARSE_ERROR, e));
            resetState();
            return;
        }

        new AsyncTask<Void, Void, MocaaBillingResult>() {
            @Override
            protected MocaaBillingResult doInBackground(Void... voids) {
                MocaaBillingResult consumedResult;

                try {
                    // The store signals a successful consume with 0, the "Success" entry of the
                    // message table.
                    int consumeResponse = billingService.consumePurchase(3, packageName, purchaseToken);
                    if (consumeResponse == 0) {
                        try {
                            JSONObject purchaseData = new JSONObject();
                            purchaseData.put("INAPP_PURCHASE_DATA", purchaseDataJson);
                            purchaseData.put("INAPP_DATA_SIGNATURE", signature);
                            consumedResult = MocaaBillingResult.resultSuccessFromPurchaseData(productId, transactionId, developerPayload, purchaseData);
                        } catch (JSONException e) {
                            consumedResult = MocaaBillingResult.resultFromError(productId, transactionId, developerPayload, MocaaError.SDK_PARSE_ERROR, e);
                        }
                    } else {
                        // A non-zero code is reported with its table message, for example 8 with
                        // the not-owned message; an unknown code gets a null message.
                        String errorMessage = getErrorMessage(consumeResponse);
                        consumedResult = MocaaBillingResult.resultFromStoreError(productId, transactionId, developerPayload, consumeResponse, errorMessage);
                    }
                } catch (RemoteException e) {
                    // A binder failure during the consume call becomes SDK_INTERNAL_EXCEPTION
                    // rather than a store error.
                    consumedResult = MocaaBillingResult.resultFromError(productId, transactionId, developerPayload, MocaaError.SDK_INTERNAL_EXCEPTION, e);
                }

                return consumedResult;
            }

            @Override
            protected void onPostExecute(MocaaBillingResult consumedResult) {
                // Runs on the main thread; the listener is told before the consume is written to
                // the platform log.
                purchaseListener.onResult(consumedResult);
                if (consumedResult.isSuccess()) {
                    Logger.writePlatformLogForConsume(productId, transactionId, purchaseDataJsonObject);
                }

                resetState();
            }
        }.execute();
    }

    @Override
    public void forceConsumeAllItems(Activity activity, final MocaaListener.ForceConsumeAllProductsListener listener) {
        try {
            Bundle bundle = billingService.getPurchases(3, packageName, "inapp", null);
            int response = bundle.getInt("RESPONSE_CODE");
            if (response != 0) {
                listener.onResult(MocaaResult.resultFromError(MocaaError.SDK_BILLING_STORE_ERROR, getErrorMessage(response)));
            }
            else {
                final ArrayList<String> purchasedItemsList = bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                final int count = purchasedItemsList != null ? purchasedItemsList.size() : 0;
                if (purchasedItemsList == null || purchasedItemsList.size() == 0) {
                    listener.onResult(MocaaResult.Success);
                } else {
                    new AsyncTask<Void, Void, Boolean>() {
                        // Only consumes answered with 0 are counted; a failed consume does not
                        // stop the loop, and the run still ends in Success.
                        int successCount;
                        Exception exception;

                        @Override
                        protected Boolean doInBackground(Void... params) {
                            try {
                                // The first RemoteException or JSONException ends the loop;
                                // purchases consumed before it stay consumed, and the listener
                                // gets that exception.
                                for (int i = 0; i < count; ++i) {
                                    String json = purchasedItemsList.get(i);

                                    JSONObject purchaseObject = new JSONObject(json);
                                    String token = purchaseObject.getString("purchaseToken");

                                    int consumeResponse = billingService.consumePurchase(3, packageName, token);
                                    if (consumeResponse == 0) {
                                        successCount++;
                                    }
                                }
                            }
                            catch (RemoteException e) {
                                exception = e;
                                Logger.logException(LOG_TAG, "forceConsumeAllItems -" + e.getLocalizedMessage());
                                return false;
                            } catch (JSONException e) {
                                exception = e;
                                Logger.logException(LOG_TAG, "forceConsumeAllItems -" + e.getLocalizedMessage());
                                return false;
                            }
                            return true;
                        }
                        @Override
                        protected void onPostExecute(Boolean result) {
                            if (result) {
                                // For example, three purchases with two consumes answered 0 log a
                                // count of 2 while the listener still receives Success.
                                Logger.writePlatformLogForForceConsume(successCount);
                                listener.onResult(MocaaResult.Success);
                            } else if (exception != null) {
                                listener.onResult(MocaaResult.resultFromException(exception));
                            }
                        }
                    }.execute();
                }
            }
        } catch (RemoteException e) {
            listener.onResult(MocaaResult.resultFromException(e));
        }
    }

    @Override
    public String getStoreType() {
        return "playstore";
    }

    @Override
    public void initialize(Activity activity) {
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        activity.bindService(intent, this.billingConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void initialize(Activity activity, MocaaListener.SetBillingStoreListener listener) {
        IntentFilter localIntentFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
        broadcastReceiver = new IabBroadcastReceiver();
        // Registered before binding; onDestroy unregisters it.
        activity.registerReceiver(broadcastReceiver, localIntentFilter);

        this.packageName = activity.getPackageName();

        // Notified once from onServiceConnected when the binding completes.
        this.storeListener = listener;

        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        activity.bindService(intent, this.billingConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, final int resultCode, Intent data) {
        // 1001 is the request code purchaseItem launches the buy intent with; results for other
        // codes are ignored.
        if (requestCode == 1001) {
            // Stays 0 until read from the intent, so any failure before that point, such as a
            // non-OK result code, is classed as a user cancel in the catch below.
            int responseCode = 0;
            try {
                Logger.logDebug(LOG_TAG, "BillingForGooglePlay.onActivityResult requestCode : " + requestCode + ", resultCode : " + resultCode + ", data : " + data);

                // Any result other than RESULT_OK jumps to the catch while responseCode is still
                // 0.
                if (resultCode != Activity.RESULT_OK) {
                    throw new Exception(getErrorMessage(0));
                }

                // A missing extra also defaults to 0; a null intent leaves 0 and then fails on the
                // next line, which ends in the user-cancel path.
                responseCode = data != null ? data.getIntExtra("RESPONSE_CODE", 0) : 0;

                final String purchaseDataJson = data.getStringExtra("INAPP_PURCHASE_DATA");
                final String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");

                // Throws JSONException when the purchase data is missing or has no productId; the
                // catch then classifies by responseCode, for example 7 becomes store error 7
                // carrying the pending ids.
                Map<String, Object> purchaseData = parsePurchaseData(purchaseDataJson, signature);
                final String productId = (String)purchaseData.get("productId");
                final String transactionId = (String)purchaseData.get("transactionId");
                final String developerPayload = (String)purchaseData.get("developerPayload");
                final String orderId = (String)purchaseData.get("orderId");
                final JSONObject receipt = (JSONObject)purchaseData.get("receipt");
                // update optional product info
                final Map<String, MocaaBillingResult> results = new HashMap<String, MocaaBillingResult>();
                results.put(productId, MocaaBillingResult.resultSuccessFromPurchaseData(productId, transactionId, developerPayload, receipt));

                // The purchase listener is answered asynchronously, only after the detail lookup
                // finishes.
                queryItemDetails(results, new BooleanCallback() {
                    @Override
                    public void onResult(Boolean result) {
                        MocaaBillingResult billingResult = results.get(productId);

                        try {
                            // A failed lookup is routed to the catch, which replaces the success
                            // with store error 100 and its table message.
                            if (!result) throw new Exception("BillingForGooglePlay.updateOptionalProductInfo.onResult failed");

                            Logger.writePlatformLogForPurchase(
                                    billingResult.getTransactionId(),
                                    billingResult.getProductId(),
                                    purchaseDataJson,
                                    signature,
                                    orderId,
                                    (String) billingResult.getPurchaseData().get("CURRENCY_CODE"),
                                    (String) billingResult.getPurchaseData().get("PRICE"),
                                    billingResult.getPriceAmount());
                        }
                        catch (Exception e) {
                            Logger.logException(LOG_TAG, e);
                            billingResult = MocaaBillingResult.resultFromStoreError(
                                    billingResult.getProductId(),
                                    billingResult.getTransactionId(),
                                    billingResult.getDeveloperPayload(),
                                    100,
                                    getErrorMessage(100));
                        }
                        finally {
                            // Runs whether the lookup succeeded or not, so the listener always
                            // gets one result and the pending state is then cleared.
                            if (purchaseListener != null) {
                                purchaseListener.onResult(billingResult);
                            }
                            resetState();
                        }
                    }
                });

            }
            catch (Exception e) {
                final MocaaBillingResult pendingResult;

                // Codes 0 and 1 are reported as a user cancel; any other code keeps the store's
                // own code.
                if (responseCode == 0 || responseCode == 1) {
                    pendingResult = MocaaBillingResult.resultFromError(pendingProductId, pendingTransactionId, pendingDeveloperPayload, MocaaError.SDK_BILLING_PURCHASE_USER_CANCEL, e);
                } else {
                    pendingResult = MocaaBillingResult.resultFromStoreError(pendingProductId, pendingTransactionId, pendingDeveloperPayload, responseCode, e);
                }

                if (purchaseListener != null) {
                    purchaseListener.onResult(pendingResult);
                }
                resetState();
            }
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        // NullPointerException 방지(invoked on a null receiver)
        try {
            // Unbinding is skipped while billingService is null, for example after
            // onServiceDisconnected, but the receiver is still unregistered.
            if (this.billingService != null && this.billingConnection != null) {
                activity.unbindService(this.billingConnection);
            }
            if (this.broadcastReceiver != null) {
                activity.unregisterReceiver(broadcastReceiver);
            }
        }
        catch (Exception e) {
            // Intentionally left blank.
        }
    }

    /**
     * Splits the stored developer payload back into the transaction id and the caller's payload,
     * the reverse of the join in purchaseItem. productId is required and throws JSONException when
     * absent; developerPayload and orderId default to empty strings. The receipt holds the raw
     * JSON and signature, with "NON" and "0" as placeholders under the currency and price keys.
     */
    public Map<String, Object> parsePurchaseData(final String purchaseDataJson, final String signature) throws JSONException {
        Map<String, Object> result = new HashMap<String, Object>();

        JSONObject purchaseData = new JSONObject(purchaseDataJson);
        String productId = purchaseData.getString("productId");
        String developerPayload = purchaseData.optString("developerPayload");
        String transactionId = MocaaUtils.getPartBeforeSeparator(developerPayload);
        String userDeveloperPayload = MocaaUtils.getPartAfterSeparator(developerPayload);
        String orderId = purchaseData.optString("orderId", "");

        // make receipt json
        JSONObject receipt = new JSONObject();
        receipt.put("INAPP_PURCHASE_DATA", purchaseDataJson);
        receipt.put("INAPP_DATA_SIGNATURE", signature);
        receipt.put("CURRENCY_CODE", "NON");
        receipt.put("PRICE", "0");

        // put to result
        result.put("productId", productId);
        result.put("transactionId", transactionId);
        result.put("developerPayload", userDeveloperPayload);
        result.put("receipt", receipt);
        result.put("orderId", orderId);
        return result;
    }

    @Override
    public void purchaseItem(Activity activity, String productId, String transactionId, String developerPayload, MocaaListener.PurchaseListener listener) {
        try {
            // The listener and ids are stored before any service call, because the purchase result
            // arrives later in onActivityResult.
            setPurchaseListener(listener);
            savePurchaseParams(productId, transactionId, developerPayload);

            // The transaction id travels inside the store payload so parsePurchaseData can recover
            // it from the returned purchase.
            String payload = MocaaUtils.joinWithSeparator(transactionId, developerPayload);
            Bundle bundle = billingService.getBuyIntent(3, activity.getPackageName(), productId, "inapp", payload);

            int response = bundle.getInt("RESPONSE_CODE");
            if (response != 0) {
                // Reads the table directly, so an unknown code gives a null message.
                String errorMessage = ERROR_MESSAGES.get(response);
                final MocaaBillingResult errorResult;
                // Code 1 is reported as a user cancel, every other non-zero code as a store error
                // with that code.
                if (1 == response) {
                    errorResult = MocaaBillingResult.resultFromError(productId, transactionId, developerPayload, MocaaError.SDK_BILLING_PURCHASE_USER_CANCEL, errorMessage);
                } else {
                    errorResult = MocaaBillingResult.resultFromStoreError(productId, transactionId, developerPayload, response, errorMessage);
                }

                purchaseListener.onResult(errorResult);
            } else {
                PendingIntent intent = bundle.getParcelable("BUY_INTENT");
                // The request code 1001 must match the check in onActivityResult, or the purchase
                // result is never handled.
                activity.startIntentSenderForResult(intent.getIntentSender(), 1001, new Intent(), 0, 0, 0);
            }
        } catch (RemoteException e) {
            final MocaaBillingResult exceptionResult = MocaaBillingResult.resultFromError(productId, transactionId, developerPayload, MocaaError.SDK_INTERNAL_EXCEPTION, e);
            purchaseListener.onResult(exceptionResult);
            resetState();
        } catch (IntentSender.SendIntentException e2) {
            final MocaaBillingResult exceptionResult = MocaaBillingResult.resultFromError(productId, transactionId, developerPayload, MocaaError.SDK_INTERNAL_EXCEPTION, e2);
            purchaseListener.onResult(exceptionResult);
            resetState();
        } catch (Exception e3) {
            // Any other exception, such as a NullPointerException when the service is not yet
            // connected, becomes SDK_BILLING_EXCEPTION with the exception serialized as a JSON
            // string.
            final MocaaBillingResult exceptionResult = MocaaBillingResult.resultFromError(productId, transactionId, developerPayload, MocaaError.SDK_BILLING_EXCEPTION, MocaaUtils.exceptionToJson(e3, null).toString());
            purchaseListener.onResult(exceptionResult);
            resetState();
        }
    }

    @Override
    public void unconsumedItems(Activity activity, final MocaaListener.UnconsumedListener listener) {
        try {
            final Map<String, MocaaBillingResult> results = new HashMap<String, MocaaBillingResult>();
            Bundle bundle = billingService.getPurchases(3, packageName, "inapp", null);

            int response = bundle.getInt("RESPONSE_CODE");
            if (response != 0) {
                // A non-zero code is thrown so the catch below reports it with the exception's
                // message.
                throw new Exception("Google Play Store get purchase failed : " + response);
            }

            ArrayList<String> ownedSkus = bundle.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
            ArrayList<String> purchaseDataList = bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = bundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

            // The owned product list is used only for this count; the loop reads the data and
            // signature lists.
            Logger.writePlatformLogForUnconsume(packageName + " GameAccountNo[" + MocaaSDK.getSdk().getGameAccountNo() + "] ownedSkus : " + ownedSkus.size());

            // Purchase data and signature are paired by index, and an entry that fails to parse is
            // logged and left out.
            for (int i = 0; i < purchaseDataList.size(); ++i) {
                try {
                    String purchaseDataJson = purchaseDataList.get(i);
                    String signature = signatureList.get(i);

                    Map<String, Object> purchaseData = parsePurchaseData(purchaseDataJson, signature);
                    final String productId = (String)purchaseData.get("productId");
                    final String transactionId = (String)purchaseData.get("transactionId");
                    final String developerPayload = (String)purchaseData.get("developerPayload");
                    final JSONObject receipt = (JSONObject)purchaseData.get("receipt");

                    // Keyed by product id, so a second purchase of the same product replaces the
                    // earlier entry.
                    results.put(productId, MocaaBillingResult.resultSuccessFromPurchaseData(productId, transactionId, developerPayload, receipt));
                }
                catch (Exception e) {
                    Logger.logException(LOG_TAG, e);
                }
            }

            queryItemDetails(results, new BooleanCallback() {
                @Override
                public void onResult(Boolean result) {
                    // A failed lookup reports SDK_BILLING_STORE_ERROR with the code-100 message
                    // and a null list; on success the list follows the map's iteration order,
                    // which is not defined.
                    final MocaaResult listenerResult = result ? MocaaResult.Success : MocaaResult.resultFromError(MocaaError.SDK_BILLING_STORE_ERROR, getErrorMessage(100));
                    final ArrayList<MocaaBillingResult> billingResults = result ? new ArrayList<>(results.values()) : null;
                    listener.onResult(listenerResult, billingResults);
                }
            });
        }
        catch (Exception e) {
            // A null listener is checked only on this error path; the success callback above calls
            // it directly.
            if (listener != null) {
                Logger.logException(LOG_TAG, "Google Play Store Exception : " + e.getLocalizedMessage());
                listener.onResult(MocaaResult.resultFromError(MocaaError.SDK_BILLING_STORE_ERROR, e.getLocalizedMessage()), null);
            }
        }
    }
}

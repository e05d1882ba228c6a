/*
 * Static logging helpers over android.util.Log that prefix each message with the calling class and
 * method, read from the current thread's stack trace. Debug and warning output appears only after
 * initialize(true); error output always appears, and logException also forwards the message to the
 * SDK as a platform log of type EXCEPTION. The remaining methods build platform-log payloads,
 * mostly for billing events, and send them through the SDK instance only when it exists and the
 * configured MOCAA_LOG_LEVEL is below a per-method threshold.
 */
package com.welbelor.mocaa;

import android.app.Activity;
import android.util.Log;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Logger {
    /**
     * Gates only logDebug and logWarn; stays false until initialize(true) is called.
     */
    private static boolean debugEnabled = false;

    public static void initialize(boolean debug) {
        debugEnabled = debug;
    }

    public static void logDebug(String tag, String message) {
        if (debugEnabled) {
            // On Android's trace layout, element 3 is the method that called logDebug, so a call
            // from HttpRequestSender.encryptBody prints "[com.welbelor.mocaa.HttpRequestSender >
            // encryptBody] = Encrypt HttpBody".
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            if (stackTrace[3] != null) {
                Log.d(tag, String.format("[%s > %s] = %s", stackTrace[3].getClassName(), stackTrace[3].getMethodName(), message));
            } else {
                Log.d(tag, message);
            }
        }
    }

    public static void logDebug(String tag, Map<String, String> logParams) {
        if (debugEnabled) {
            // Each entry becomes its own line " key : value "; the order follows the map's
            // iteration order, which for a HashMap is unspecified.
            StringBuilder logMessage = new StringBuilder();
            for (String key : logParams.keySet()) {
                logMessage.append(String.format("\n %s : %s ", key, logParams.get(key)));
            }

            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            if (stackTrace[3] != null) {
                Log.d(tag, String.format("[%s > %s] %s", stackTrace[3].getClassName(), stackTrace[3].getMethodName(), logMessage.toString()));
            } else {
                Log.d(tag, logMessage.toString());
            }
        }
    }

    /**
     * The message is the exception's text, prefixed with the caller, followed by one "\n\tat
     * frame" line per frame of the exception's own stack.
     */
    public static void logError(String tag, Exception ex) {
        String msg = ex.toString();
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        if (stackTrace[3] != null) {
            msg = String.format("[%s > %s] = %s", stackTrace[3].getClassName(), stackTrace[3].getMethodName(), ex.toString());
        }
        for (final StackTraceElement e : ex.getStackTrace()) {
            msg += "\n\tat " + e.toString();
        }
        Log.e(tag, msg);
    }

    public static void logError(String tag, String errorMsg) {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        if (stackTrace[3] != null) {
            Log.e(tag, String.format("[%s > %s] = %s", stackTrace[3].getClassName(), stackTrace[3].getMethodName(), errorMsg));
        } else {
            Log.e(tag, errorMsg);
        }
    }

    /**
     * Logs like logError, then passes the full text to the SDK with type EXCEPTION and the tag in
     * the slot writePlatformLog fills with the category, so the tag acts as the category.
     */
    public static void logException(String tag, Exception ex) {
        String msg = ex.toString();
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        if (stackTrace[3] != null) {
            msg = String.format("[%s > %s] = %s", stackTrace[3].getClassName(), stackTrace[3].getMethodName(), ex.toString());
        }
        for (final StackTraceElement e : ex.getStackTrace()) {
            msg += "\n\tat " + e.toString();
        }
        Log.e(tag, msg);
        MocaaSDK.writePlatformLog(null, msg, LogType.EXCEPTION.toString(), tag, null);
    }

    public static void logException(String tag, String errorMsg) {
        // Set on both branches, so the forwarded text always includes the caller prefix when one
        // is found.
        String message = "";
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        if (stackTrace[3] != null) {
            message = String.format("[%s > %s] = %s", stackTrace[3].getClassName(), stackTrace[3].getMethodName(), errorMsg);
            Log.e(tag, message);
        } else {
            message = errorMsg;
            Log.e(tag, errorMsg);
        }
        MocaaSDK.writePlatformLog(null, message, LogType.EXCEPTION.toString(), tag, null);
    }
    
    public static void logWarn(String tag, String message) {
        if (debugEnabled) {
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            if (stackTrace[3] != null) {
                Log.w(tag, String.format("[%s > %s] = %s", stackTrace[3].getClassName(), stackTrace[3].getMethodName(), message));
            } else {
                Log.w(tag, message);
            }
        }
    }

    public static void writeGameLog(final String data) {
    }

    public static void writeGameLog(final String code, final String result, final String data) {
    }

    /**
     * Forwards the banner details unchanged, with null as the last argument.
     */
    public static void writePlatformLogWithBannerInfo(Activity activity, int btnIdx, String bannerId, String bannerUrl) {
        MocaaSDK.writePlatformLogByBannerInfo(activity, btnIdx, bannerId, bannerUrl, null);
    }

    /**
     * 플랫폼 로그 전송하는 API.
     * (로그레벨에 관계 없이 전송)
     * @param content 로그 내용
     * @param code 로그 타입
     * @param result 로그 분류
     */
    public static void writePlatformLog(final String content, LogType code, LogCategory result) {
        // Before the SDK instance exists nothing is sent and no error is raised.
        MocaaSdkCore sdk = MocaaSDK.getSdk();
        if (sdk != null) {
            sdk.sendPlatformLog(null, content, code.toString(), result.toString(), null);
        }
    }

    /**
     * Same as the enum overload, but code and result are sent as given, with no check that they
     * match a LogType or LogCategory name.
     */
    public static void writePlatformLog(final String content, String code, String result) {
        MocaaSdkCore sdk = MocaaSDK.getSdk();
        if (sdk != null) {
            sdk.sendPlatformLog(null, content, code, result, null);
        }
    }

    public static void writePlatformLogForPurchase(String transactionId, String productId, String receiptData, String signature
            , String orderId, String currencyCode, String price, long micros) {
        MocaaSdkCore sdk = MocaaSDK.getSdk();
        if (sdk != null) {
            ClientConfig config = sdk.getConfig();
            // Sent only at levels 0 to 2; for example level 2 sends and level 3 does not.
            // Bundle.getInt returns 0 for a missing key, so an absent setting also sends.
            if (3 > config.getConfigBundle().getInt("MOCAA_LOG_LEVEL"))
            {
                try {
                    JSONObject content = new JSONObject();
                    // Unlike the other fields, the account number is not passed through
                    // nullToEmpty.
                    content.put("game_account_no", sdk.getGameAccountNo());
                    content.put("transaction_id", RequestUtils.nullToEmpty(transactionId));
                    content.put("store_type", RequestUtils.nullToEmpty(config.getStoreTypeName()));
                    content.put("language", RequestUtils.nullToEmpty(MocaaDevice.getLanguageCode()));
                    content.put("country", RequestUtils.nullToEmpty(MocaaDevice.getCountryCode()));
                    content.put("store_product_id", RequestUtils.nullToEmpty(productId));
                    content.put("receipt_data", RequestUtils.nullToEmpty(receiptData));
                    content.put("signature", RequestUtils.nullToEmpty(signature));
                    content.put("order_id", RequestUtils.nullToEmpty(orderId));
                    content.put("currency_code", RequestUtils.nullToEmpty(currencyCode));
                    content.put("price", RequestUtils.nullToEmpty(price));
                    content.put("price_amount_micros", micros);

                    // Sent as a JSON object with code "2001" and result "1001"; the forced-consume
                    // log below uses the same code with "1002".
                    sdk.sendPlatformLogWithJson(null, content, "2001", "1001", null);
                } catch (JSONException e) {
                }
            }
        }
    }

    public static void writePlatformLogForConsume(String orderId, String transactionId, JSONObject content) {
        MocaaSdkCore sdk = MocaaSDK.getSdk();
        // Threshold 1, so only level 0 or a missing key sends this log.
        if (sdk != null && 1 > sdk.getConfig().getConfigBundle().getInt("MOCAA_LOG_LEVEL")) {
            try {
                JSONObject c = new JSONObject();
                // org.json drops a key whose value is null, so a null transactionId or content
                // leaves "tid" or "content" out of the payload.
                c.put("tid", transactionId);
                c.put("content", content);

                // Sent as serialized text under the string categories BILLING and CONSUME, not as
                // a JSON payload.
                sdk.sendPlatformLog(null, c.toString(), "BILLING", "CONSUME", null);
            } catch (JSONException e) {
            }
        }
    }

    public static void writePlatformLogForForceConsume(int consumeCount)
    {
        MocaaSdkCore sdk = MocaaSDK.getSdk();
        if (sdk != null) {
            ClientConfig config = sdk.getConfig();
            // Same level-0-only rule as the consume log.
            if (1 > config.getConfigBundle().getInt("MOCAA_LOG_LEVEL")) {
                try {
                    JSONObject content = new JSONObject();
                    // The cached UUID is sent as an empty string when none is available.
                    content.put("uuid", RequestUtils.nullToEmpty(MocaaDevice.getCachedUUID()));
                    content.put("store_type", RequestUtils.nullToEmpty(config.getStoreTypeName()));
                    content.put("consume_count", consumeCount);

                    sdk.sendPlatformLogWithJson(null, content, "2001", "1002", null);
                } catch (JSONException e) {
                }
            }
        }
    }

    public static void writePlatformLogForUnconsume(String productId)
    {
        MocaaSdkCore sdk = MocaaSDK.getSdk();
        if (sdk != null && 1 > sdk.getConfig().getConfigBundle().getInt("MOCAA_LOG_LEVEL")) {
            // The product id alone is the content, with no JSON wrapping.
            sdk.sendPlatformLog(null, productId, "BILLING", "UNCONSUME", null);
        }
    }

    /**
     * Constant names serve as log tags through toString, as HttpRequestSender does with MocaaAPI.
     */
    public enum ApiModule {
        MocaaAuth,
        MocaaBilling,
        MocaaAPI,
        MocaaPush,
        MocaaPGS,
        MocaaInAppBrowser,
        MocaaDevice
    }

    /**
     * Passed by name as the result argument of writePlatformLog.
     */
    enum LogCategory {
        INITIALIZE,
        AUTH,
        BILLING,
        COUPON,
        CONTENT,
        MAINTENANCE,
        UPLOAD
    }

    /**
     * Passed by name as the code argument; logException always uses EXCEPTION.
     */
    enum LogType {
        INFO,
        WARNING,
        ERROR,
        EXCEPTION
    }
}

/*
 * Bridges Unity game code to MocaaSDK through static methods that Unity calls by name. Most
 * methods take UnityPlayer.currentActivity, forward their arguments to the SDK, and pass a
 * listener. That listener turns the SDK result into JSON and sends it through UnitySendMessage to
 * one fixed GameObject, using a receiver method name chosen per call. Some calls first post the
 * SDK call to the UI thread with runOnUiThread, while others call the SDK on the calling thread.
 * The popup "WithResult" variants share the static resultCheck map to hold a success result until
 * the popup closes. The getters return their values directly to Unity without any callback.
 */
package com.welbelor.mocaa.unityplugin;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.Achievement;
import com.unity3d.player.UnityPlayer;
import com.welbelor.mocaa.MocaaDevice;
import com.welbelor.mocaa.MocaaError;
import com.welbelor.mocaa.MocaaSDK;
import com.welbelor.mocaa.client.GetPlayGameServiceType;
import com.welbelor.mocaa.client.LoginProviderType;
import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaBillingResult;
import com.welbelor.mocaa.result.MocaaCouponResult;
import com.welbelor.mocaa.result.MocaaListener.ApiListener;
import com.welbelor.mocaa.result.MocaaListener.CancelPartnerListener;
import com.welbelor.mocaa.result.MocaaListener.CouponListener;
import com.welbelor.mocaa.result.MocaaListener.DeepLinkListener;
import com.welbelor.mocaa.result.MocaaListener.ForceConsumeAllProductsListener;
import com.welbelor.mocaa.result.MocaaListener.InitializeListener;
import com.welbelor.mocaa.result.MocaaListener.LoadAchievementsListener;
import com.welbelor.mocaa.result.MocaaListener.LoadPartnerListener;
import com.welbelor.mocaa.result.MocaaListener.LoginApiListener;
import com.welbelor.mocaa.result.MocaaListener.PopupListener;
import com.welbelor.mocaa.result.MocaaListener.PopupResultListener;
import com.welbelor.mocaa.result.MocaaListener.PurchaseListener;
import com.welbelor.mocaa.result.MocaaListener.SetBillingStoreListener;
import com.welbelor.mocaa.result.MocaaListener.UnconsumedListener;
import com.welbelor.mocaa.result.MocaaResult;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MocaaUnityPlugin {
	/**
	 * Every message goes to the GameObject with this name. UnitySendMessage finds it by name in
	 * the running scene, so it must match the object that carries the C# receiver script.
	 */
	private final static String kRECEIVER_UNITY_RECEIVER_GAMEOBJECT_NAME = "MocaaGameObject";

	/**
	 * Each constant in this block is the name of a C# method on that GameObject. UnitySendMessage
	 * calls it by name with one string argument, so renaming a constant here must be matched on
	 * the Unity side, or the message reaches no handler.
	 */
	private final static String kCALLBACK_UNITY_INITIALIZE = "ReceivedCallBackInitialize";
	private final static String kCALLBACK_UNITY_REGIST_DEVICE = "ReceivedCallBackRegistDevice";
	private final static String kCALLBACK_UNITY_DELETE_DEVICE = "ReceivedCallBackDeleteDevice";
	private final static String kCALLBACK_UNITY_REGIST_TAG = "ReceivedCallBackRegistTag";
	private final static String kCALLBACK_UNITY_DELETE_TAG = "ReceivedCallBackDeleteTag";
	private final static String kCALLBACK_UNITY_SET_PUSHNOTIFICATION = "ReceivedCallBackSetPushNotification";
	private final static String kCALLBACK_UNITY_UPDATE_PUSHNOTIFICATION = "ReceivedCallBackUpdatePushNotification";
	private final static String kCALLBACK_UNITY_GET_PUSHNOTIFICATION = "ReceivedCallBackGetPushNotification";
	private final static String kCALLBACK_UNITY_SET_LOCAL_PUSHNOTIFICATION = "ReceivedCallBackSetLocalPushNotification";
	private final static String kCALLBACK_UNITY_CANCEL_LOCAL_PUSHNOTIFICATION = "ReceivedCallBackCancelLocalPushNotification";
	private final static String kCALLBACK_UNITY_LOCAL_PUSH_ID_LIST = "ReceivedCallBackLocalPushIDList";
	private final static String kCALLBACK_UNITY_LOGIN = "ReceivedCallBackLogin";
	private final static String kCALLBACK_UNITY_PERSIST_LOGIN = "ReceivedCallBackPersistLogin";
	private final static String kCALLBACK_UNITY_ME = "ReceivedCallBackGetAccountInfo";
	private final static String kCALLBACK_UNITY_LOGOUT = "ReceivedCallBackLogout";
	private final static String kCALLBACK_UNITY_DISCONNECT = "ReceivedCallBackDisconnect";
	private final static String kCALLBACK_UNITY_CHANGE_PARTNER = "ReceivedCallBackChangePartner";
	private final static String kCALLBACK_UNITY_SETBILLINGSTORE = "ReceivedCallBackSetBillingStore";
	private final static String kCALLBACK_UNITY_QUERY_PRODUCT = "ReceivedCallBackGetBillingProduct";
	private final static String kCALLBACK_UNITY_PURCHASE_PRODUCT = "ReceivedCallBackPurchaseProduct";
	private final static String kCALLBACK_UNITY_CONSUME_PRODUCT = "ReceivedCallBackConsumeProduct";
	private final static String kCALLBACK_UNITY_UNCONSUMED_PRODUCTS = "ReceivedCallBackUnconsumedProducts";
	private final static String kCALLBACK_UNITY_FORCE_CONSUME_ALL_PRODUCTS = "ReceivedCallBackForceConsumeAllProducts";
	private final static String kCALLBACK_UNITY_SHOW_NOTICE = "ReceivedCallBackShowNotice";
	private final static String kCALLBACK_UNITY_SHOW_EVENT = "ReceivedCallBackShowEvent";
	private final static String kCALLBACK_UNITY_SHOW_CS = "ReceivedCallBackShowCS";
	private final static String kCALLBACK_UNITY_SHOW_FAQ = "ReceivedCallBackShowFAQ";
	private final static String kCALLBACK_UNITY_SHOW_BANNER = "ReceivedCallBackShowBanner";
	private final static String kCALLBACK_UNITY_SHOW_COUPON = "ReceivedCallBackShowCoupon";
	private final static String kCALLBACK_UNITY_SHOW_POSTBOX = "ReceivedCallBackShowPostBox";
	private final static String kCALLBACK_UNITY_DEEPLINK = "ReceivedCallBackDeepLink";
	private final static String kCALLBACK_UNITY_CHECK_MAINTENANCE = "ReceivedCallBackCheckMaintenance";
	private final static String kCALLBACK_UNITY_UPLOAD_BINARY = "ReceivedCallBackUploadBinary";
	private final static String kCALLBACK_UNITY_LOGOUT_TYPE = "ReceivedCallBackLogoutType";
	private final static String kCALLBACK_UNITY_ADD_PARTNER = "ReceivedCallBackAddPartner";
	private final static String kCALLBACK_UNITY_LOAD_PARTNER = "ReceivedCallBackLoadPartner";
	private final static String kCALLBACK_UNITY_OVERWRITE_PARTNER = "ReceivedCallBackOverwritePartner";
	private final static String kCALLBACK_UNITY_CANCEL_PARTNER = "ReceivedCallBackCancelPartner";

	/**
	 * The Play Games receivers follow the same contract: one string argument holding the JSON text
	 * of the SDK result.
	 */
	private final static String kCALLBACK_UNITY_LOAD_ACHIEVEMENTS = "ReceivedCallBackLoadAchievements";
	private final static String kCALLBACK_UNITY_CONNECT_PLAY_GAME_SERVICE = "ReceivedCallBackConnectPlayGameService";
	private final static String kCALLBACK_UNITY_DISCONNECT_PLAY_GAME_SERVICE = "ReceivedCallBackDisconnectPlayGameService";

	/**
	 * These keys are added by this plugin rather than by the SDK result objects. The closed key
	 * tells the coupon receiver whether a message is a result or a close event, and
	 * unconsumed_list holds the array built by createUnconsumedProductsJson.
	 */
	private final static String kJSON_KEY_CLOSED_POPUP = "closed";
	private final static String kJSON_KEY_UNCONSUMED_LIST = "unconsumed_list";

	/**
	 * Serializes the object once for the UNITY_CALLBACK debug log and again for the message, so
	 * the logged text and the text Unity receives are two separate toString calls on the same
	 * object.
	 */
	private static void callbackToUnity(String funcName, JSONObject jsonObject) {
		String jsontext = jsonObject.toString();
		Log.d("UNITY_CALLBACK", jsontext);
		UnityPlayer.UnitySendMessage(kRECEIVER_UNITY_RECEIVER_GAMEOBJECT_NAME,
				funcName, jsonObject.toString());
	}

	/**
	 * String overload for payloads that are already text. Examples are the empty string sent when
	 * a plain popup closes and the achievement JSON that loadAchievements serializes itself.
	 */
	private static void callbackToUnity(String funcName, String jsontext) {
		Log.d("UNITY_CALLBACK", jsontext);
		UnityPlayer.UnitySendMessage(kRECEIVER_UNITY_RECEIVER_GAMEOBJECT_NAME,
				funcName, jsontext);
	}

	/**
	 * Starts from the SDK result's own JSON and adds is_open and message to it. If a JSONException
	 * occurs, the partly built object is discarded and null is returned instead.
	 */
	private static JSONObject createInitializeResult(MocaaResult result,
			boolean isClientOpened, String maintenanceMessage) {
		JSONObject jsonObject = null;
		try {
			jsonObject = result.toJSON();
			jsonObject.put("is_open", isClientOpened);
			// org.json's put with a null value removes the key instead of storing it, so the null
			// message is swapped for an empty string to keep message present whenever the result
			// is built.
			if (maintenanceMessage == null) {
				maintenanceMessage = "";
			}
			jsonObject.put("message", maintenanceMessage);
		} catch (JSONException e) {
			e.printStackTrace();
			jsonObject = null;
		}

		return jsonObject;
	}

	/**
	 * The params JSON text is converted to a Bundle on the calling thread, and only the SDK
	 * initialization is posted to the UI thread. The listener merges the open flag and maintenance
	 * message into the result before sending it.
	 */
	public static void initialize(final String params) {

		final Activity activity = UnityPlayer.currentActivity;

		final Bundle bundle = MocaaJSONUtils.convertBundleWithJsontext(params);
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				MocaaSDK.initialize(activity, bundle,
						new InitializeListener() {
							@Override
							public void onResult(MocaaResult result, boolean isClientOpened,
									String maintenanceMessage) {

								JSONObject jsonObject = createInitializeResult(
										result, isClientOpened, maintenanceMessage);

								callbackToUnity(
										kCALLBACK_UNITY_INITIALIZE,
										jsonObject);
							}
						});
			}
		});
	}

	/**
	 * The device, tag, push and local push methods below all share one shape. The SDK is called
	 * directly on the current thread, and the listener forwards the MocaaApiResult JSON unchanged
	 * to a receiver method of its own.
	 */
	public static void registDevice() {
		Activity activity = UnityPlayer.currentActivity;

		MocaaSDK.registDevice(activity, new ApiListener() {

			@Override
			public void onResult(MocaaApiResult result) {
				JSONObject jsontext = result.toJSON();
				callbackToUnity(kCALLBACK_UNITY_REGIST_DEVICE, jsontext);
			}
		});
	}

	public static void deleteDevice() {
		Activity activity = UnityPlayer.currentActivity;

		MocaaSDK.deleteDevice(activity, new ApiListener() {

			@Override
			public void onResult(MocaaApiResult result) {
				JSONObject jsontext = result.toJSON();
				callbackToUnity(kCALLBACK_UNITY_DELETE_DEVICE, jsontext);
			}
		});
	}
	
	public static void registTag(final String inTag) {
		Activity activity = UnityPlayer.currentActivity;

		MocaaSDK.registTag(activity, inTag, new ApiListener() {

			@Override
			public void onResult(MocaaApiResult result) {
				JSONObject jsontext = result.toJSON();
				callbackToUnity(kCALLBACK_UNITY_REGIST_TAG, jsontext);
			}
		});
	}

	public static void deleteTag(final String inTag) {
		Activity activity = UnityPlayer.currentActivity;

		MocaaSDK.deleteTag(activity, inTag, new ApiListener() {

			@Override
			public void onResult(MocaaApiResult result) {
				JSONObject jsontext = result.toJSON();
				callbackToUnity(kCALLBACK_UNITY_DELETE_TAG, jsontext);
			}
		});
	}

	/**
	 * The four flags are passed by position, so their order must stay aligned with the SDK's
	 * setPushNotification signature.
	 */
	public static void setPushNotification(final boolean pushAllow, final boolean gamePushAllow, final boolean nightPushAllow, final boolean customPushAllow) {
		final Activity activity = UnityPlayer.currentActivity;

		MocaaSDK.setPushNotification(activity, 
				pushAllow, 
				gamePushAllow, 
				nightPushAllow,
				customPushAllow,
				new ApiListener() {

			@Override
			public void onResult(MocaaApiResult result) {
				JSONObject jsontext = result.toJSON();
				callbackToUnity(kCALLBACK_UNITY_SET_PUSHNOTIFICATION, jsontext);
			}
		});
	}
	
	/**
	 * The identityKey string is handed to the SDK unchanged; updatePushNotification and
	 * getPushNotification differ only in the SDK call made and the receiver that gets the result.
	 */
	public static void updatePushNotification(final String identityKey) {
		final Activity activity = UnityPlayer.currentActivity;

		MocaaSDK.updatePushNotification(activity, identityKey, new ApiListener() {
			@Override
			public void onResult(MocaaApiResult result) {
				JSONObject jsontext = result.toJSON();
				callbackToUnity(kCALLBACK_UNITY_UPDATE_PUSHNOTIFICATION, jsontext);
			}
		});
	}
	
	public static void getPushNotification(final String identityKey) {
		final Activity activity = UnityPlayer.currentActivity;

		MocaaSDK.getPushNotification(activity, identityKey, new ApiListener() {
			
			@Override
			public void onResult(MocaaApiResult result) {
				JSONObject jsontext = result.toJSON();
				callbackToUnity(kCALLBACK_UNITY_GET_PUSHNOTIFICATION, jsontext);
			}
		});
	}

	/**
	 * The title, content, delay in seconds and sound name are passed through without checks.
	 * cancelLocalPushNotification takes a pushId of the same form.
	 */
	public static void setLocalPushNotification(String pushId, String title, String content, int fireAfterSeconds, String soundName) {
		final Activity activity = UnityPlayer.currentActivity;

		MocaaSDK.setLocalPushNotification(activity, pushId, title, content, fireAfterSeconds, soundName, new ApiListener() {
			public void onResult(MocaaApiResult result) {
				JSONObject jsonText = result.toJSON();
				callbackToUnity(kCALLBACK_UNITY_SET_LOCAL_PUSHNOTIFICATION, jsonText);
			}
		});
	}
	
	public static void cancelLocalPushNotification(String pushId) {
		
		final Activity activity = UnityPlayer.currentActivity;

		MocaaSDK.cancelLocalPushNotification(activity, pushId, new ApiListener() {
			public void onResult(MocaaApiResult result) {
				JSONObject jsonText = result.toJSON();
				callbackToUnity(kCALLBACK_UNITY_CANCEL_LOCAL_PUSHNOTIFICATION, jsonText);
			}
		});
	}
	
	/**
	 * No arguments beyond the activity are needed; the SDK's result JSON for the local push ids is
	 * sent as is.
	 */
	public static void localPushIDList() {
		
		final Activity activity = UnityPlayer.currentActivity;

		MocaaSDK.localPushIDList(activity, new ApiListener() {
			public void onResult(MocaaApiResult result) {
				JSONObject jsonText = result.toJSON();
				callbackToUnity(kCALLBACK_UNITY_LOCAL_PUSH_ID_LIST, jsonText);
			}
		});
	}
	
	/**
	 * Adds the third-party user id and email to the login result JSON. If either value is null,
	 * org.json's put drops that key, so Unity sees it missing rather than empty. Returns null on
	 * JSONException. persistLogin, login and changePartner all use this to build their messages.
	 */
	private static JSONObject createLoginReturn(MocaaApiResult result, String thirdpartyUserId, String thirdpartyEmail) {
		JSONObject jsonObject = null;
		try {
			jsonObject = result.toJSON();
			jsonObject.put("thirdpartyUserId", thirdpartyUserId);
			jsonObject.put("thirdpartyEmail", thirdpartyEmail);
		} catch (JSONException e) {
			e.printStackTrace();
			jsonObject = null;
		}
		
		return jsonObject;
	}
	/**
	 * Unlike login, this calls the SDK on the calling thread with no UI-thread hop, and sends the
	 * same result shape to its own receiver.
	 */
	public static void persistLogin()	{
		final Activity activity = UnityPlayer.currentActivity;
		
		MocaaSDK.persistLogin(activity, new LoginApiListener() {
			public void onResult(MocaaApiResult result, String thirdpartyUserId, String thirdpartyEmail) {
				JSONObject jsonObject = createLoginReturn(result, thirdpartyUserId, thirdpartyEmail);
				callbackToUnity(kCALLBACK_UNITY_PERSIST_LOGIN, jsonObject);
			}
		});
	}
	
	/**
	 * The provider name from Unity is parsed into a LoginProviderType before anything is posted,
	 * so only the SDK login itself runs on the UI thread.
	 */
	public static void login(String inProviderName) {

		final LoginProviderType eLPT = LoginProviderType.parse(inProviderName);
		final Activity activity = UnityPlayer.currentActivity;
		
		activity.runOnUiThread(new Runnable()
		{
			public void run() 
			{
				MocaaSDK.login(activity, eLPT, new LoginApiListener() {
					public void onResult(MocaaApiResult result, String thirdpartyUserId, String thirdpartyEmail) {
						JSONObject jsonObject = createLoginReturn(result, thirdpartyUserId, thirdpartyEmail);
						callbackToUnity(kCALLBACK_UNITY_LOGIN, jsonObject);
					}
				});
			}
		});
	}

	/**
	 * getAccountInfo, logout and disconnect take the account number from Unity and call the SDK on
	 * the current thread. Each sends the raw result JSON to its own receiver.
	 */
	public static void getAccountInfo(int gameAccountNo) {
		final Activity activity = UnityPlayer.currentActivity;

		MocaaSDK.getAccountInfo(activity, gameAccountNo, new ApiListener() {

			@Override
			public void onResult(MocaaApiResult result) {
				JSONObject jsontext = result.toJSON();
				callbackToUnity(kCALLBACK_UNITY_ME, jsontext);
			}
		});
	}

	public static void logout(int gameAccountNo) {

		final Activity activity = UnityPlayer.currentActivity;

		MocaaSDK.logout(activity, gameAccountNo, new ApiListener() {

			@Override
			public void onResult(MocaaApiResult result) {
				JSONObject jsontext = result.toJSON();
				callbackToUnity(kCALLBACK_UNITY_LOGOUT, jsontext);
			}
		});
	}

	public static void disconnect(int gameAccountNo) {

		final Activity activity = UnityPlayer.currentActivity;

		MocaaSDK.disconnect(activity, gameAccountNo, new ApiListener() {

			@Override
			public void onResult(MocaaApiResult result) {
				JSONObject jsontext = result.toJSON();
				callbackToUnity(kCALLBACK_UNITY_DISCONNECT, jsontext);

			}
		});
	}

	/**
	 * Follows the same path as login: the provider name is parsed up front, the SDK call runs on
	 * the UI thread, and createLoginReturn adds the third-party fields. Only the receiver method
	 * differs.
	 */
	public static void changePartner(String inProviderTypeName) {
		final LoginProviderType eLPT = LoginProviderType
				.parse(inProviderTypeName);
		final Activity activity = UnityPlayer.currentActivity;

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MocaaSDK.changePartner(activity, eLPT, new LoginApiListener() {
					public void onResult(MocaaApiResult result, String thirdpartyUserId, String thirdpartyEmail) {
						JSONObject jsonObject = createLoginReturn(result, thirdpartyUserId, thirdpartyEmail);
						callbackToUnity(kCALLBACK_UNITY_CHANGE_PARTNER, jsonObject);
					}
				});
			}
		});
	}

	/**
	 * The store name is forwarded as text. This call's listener yields a MocaaResult instead of a
	 * MocaaApiResult, but it is serialized the same way.
	 */
	public static void setBillingStore(String inStore)
	{
		final Activity activity = UnityPlayer.currentActivity;
		
		MocaaSDK.setBillingStore(activity, inStore, new SetBillingStoreListener() {
			
			@Override
			public void onResult(MocaaResult result) {
				JSONObject jsontext = result.toJSON();
				callbackToUnity(kCALLBACK_UNITY_SETBILLINGSTORE, jsontext);
			}
		});
	}
	
	/**
	 * The SDK's readable result description is logged under the getBillingProducts tag before the
	 * JSON is sent, so the log holds both forms of the same result.
	 */
	public static void getBillingProducts()
	{
		final Activity activity = UnityPlayer.currentActivity;
		
		MocaaSDK.getBillingProducts(activity, new ApiListener() {
			
			@Override
			public void onResult(MocaaApiResult result) {
				String tempStr = result.toResultDescription();
				Log.d("getBillingProducts", tempStr );
				JSONObject jsontext = result.toJSON();
				callbackToUnity(kCALLBACK_UNITY_QUERY_PRODUCT, jsontext);
			}
		});
	}
	
	/**
	 * The three purchase strings are captured by the Runnable, and the purchase runs on the UI
	 * thread. The billing result JSON is sent once the SDK's PurchaseListener fires.
	 */
	public static void purchaseProduct(String productId, String transactionId, String developerPayload)
	{
		final Activity activity = UnityPlayer.currentActivity;
		
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				MocaaSDK.purchaseProduct(activity, productId, transactionId, developerPayload, new PurchaseListener() {
					@Override
					public void onResult(MocaaBillingResult result) {
						JSONObject jsontext = result.toJSON();
						callbackToUnity(kCALLBACK_UNITY_PURCHASE_PRODUCT, jsontext);
					}
				});
			}
		});
	}
	
	/**
	 * The incoming text is parsed with parseJsonForSuccessResult inside the UI-thread Runnable.
	 * The rebuilt MocaaBillingResult is the object that consumedProduct receives, so the text must
	 * be in the form that parser accepts.
	 */
	public static void consumeProduct(String jsontext)
	{
		final Activity activity = UnityPlayer.currentActivity;
		final String convertJsonText = jsontext;
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				final MocaaBillingResult temp = MocaaBillingResult.parseJsonForSuccessResult(convertJsonText);
				
				MocaaSDK.consumedProduct(activity, temp, new PurchaseListener() {
					
					@Override
					public void onResult(MocaaBillingResult result) {
						JSONObject jsontext = result.toJSON();
						callbackToUnity(kCALLBACK_UNITY_CONSUME_PRODUCT, jsontext);
					}
				});
			}
		});
	}
	
	
	/**
	 * Runs the SDK query on the UI thread. The status and the list of unconsumed billing results
	 * are combined by createUnconsumedProductsJson into one message.
	 */
	public static void unconsumedProducts()
	{
		final Activity activity = UnityPlayer.currentActivity;
		
		activity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				MocaaSDK.unconsumedProducts(activity, new UnconsumedListener() {
					
					@Override
					public void onResult(MocaaResult result, List<MocaaBillingResult> unconsumedList) {
						JSONObject jsonObject = createUnconsumedProductsJson(result, unconsumedList);
						callbackToUnity(kCALLBACK_UNITY_UNCONSUMED_PRODUCTS, jsonObject);
					}
				});
			}
		});
	}
	
	/**
	 * Builds a new object instead of extending result.toJSON(). The error description is joined to
	 * an empty string, so a null description reaches Unity as the text "null". A null list counts
	 * as size 0, which gives an empty unconsumed_list. A list of two results gives a two-element
	 * array of their toJSON() objects in list order. A JSONException is swallowed and the partly
	 * filled object is still returned.
	 */
	protected static JSONObject createUnconsumedProductsJson(MocaaResult result, List<MocaaBillingResult> unconsumedList) {
		
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("result_code", result.getResultCode());
			jsonObject.put("error_description", "" + result.getErrorDescription());
			
			JSONArray array = new JSONArray();
			int nArraySize;
			if (unconsumedList != null) {
				nArraySize = unconsumedList.size();
			} else {
				nArraySize = 0;
			}
			
			for (int i=0; i < nArraySize; i++) {
				MocaaBillingResult billingResult = unconsumedList.get(i);
				
				JSONObject unconsumedProductJson = billingResult.toJSON();
				array.put(unconsumedProductJson);
			}
			jsonObject.put(kJSON_KEY_UNCONSUMED_LIST, array);
			
		} catch (JSONException e) {
		}
		
		return jsonObject;
	}
	
	/**
	 * Runs on the UI thread and reports only the overall status; no per-product list is sent.
	 */
	public static void forceConsumeAllProducts()
	{
		final Activity activity = UnityPlayer.currentActivity;
		
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				MocaaSDK.forceConsumeAllProducts(activity, new ForceConsumeAllProductsListener() {
					
					@Override
					public void onResult(MocaaResult result) {
						JSONObject jsontext = result.toJSON();
						callbackToUnity(kCALLBACK_UNITY_FORCE_CONSUME_ALL_PRODUCTS, jsontext);
					}
				});
			}
		});
	}
	
	/**
	 * Holds a successful popup result between onResult and onClosed, keyed by popup method name,
	 * and is shared by every WithResult variant. Showing the same popup again before it closes
	 * replaces the stored entry, so only the latest success is delivered.
	 */
	private static HashMap<String,MocaaResult> resultCheck = new HashMap<String, MocaaResult>();
	
	/**
	 * The plain popup variants report only that the popup closed, by sending an empty string. No
	 * SDK result reaches Unity.
	 */
	public static void showNotice()	{
		Activity activity = UnityPlayer.currentActivity;
		MocaaSDK.showNotice(activity, new PopupListener() {
			public void onClosed() {
				callbackToUnity(kCALLBACK_UNITY_SHOW_NOTICE, "");
			}
		});
	}
	
	/**
	 * A failed result is sent at once, while a successful one is stored and sent only from
	 * onClosed. So a show that fails sends just the error, and a show that succeeds sends its
	 * result after the popup closes.
	 */
	public static void showNoticeWithResult()	{
		Activity activity = UnityPlayer.currentActivity;
		MocaaSDK.showNotice(activity, new PopupResultListener() {
			public void onResult(MocaaResult result)
			{
				if (result.isSuccess())
				{
					resultCheck.put("showNotice", result);
				}
				else
				{
					callbackToUnity(kCALLBACK_UNITY_SHOW_NOTICE, result.toJSON());
				}
			}

			public void onClosed()
			{
				// If nothing is stored, for example after a failure that was already sent, the
				// close produces no message at all.
				if (resultCheck.get("showNotice") != null)
				{
					callbackToUnity(kCALLBACK_UNITY_SHOW_NOTICE, resultCheck.get("showNotice").toJSON());
					// The entry is removed after sending so that a later close cannot send the
					// same result again.
					resultCheck.remove("showNotice");
				}
			}
		});
	}

	/**
	 * showEvent and showEventWithOpenOptions both report to the ShowEvent receiver, so Unity
	 * cannot tell from the message which variant closed.
	 */
	public static void showEvent()	{
		Activity activity = UnityPlayer.currentActivity;
		MocaaSDK.showEvent(activity, new PopupListener() {
			public void onClosed() {
				callbackToUnity(kCALLBACK_UNITY_SHOW_EVENT, "");
			}
		});
	}

	public static void showEventWithResult()	{
		Activity activity = UnityPlayer.currentActivity;
		// Uses the same store-on-success and send-on-close pattern as showNoticeWithResult, under
		// the key showEvent.
		MocaaSDK.showEvent(activity, new PopupResultListener() {
			public void onResult(MocaaResult result)
			{
				if (result.isSuccess())
				{
					resultCheck.put("showEvent", result);
				}
				else
				{
					callbackToUnity(kCALLBACK_UNITY_SHOW_EVENT, result.toJSON());
				}
			}

			public void onClosed()
			{
				if (resultCheck.get("showEvent") != null)
				{
					callbackToUnity(kCALLBACK_UNITY_SHOW_EVENT, resultCheck.get("showEvent").toJSON());
					resultCheck.remove("showEvent");
				}
			}
		});
	}

	/**
	 * The two checkbox flags go straight to the SDK. The close is reported exactly like
	 * showEvent's, as an empty string.
	 */
	public static void showEventWithOpenOptions(boolean showAlwaysCheckBox, boolean showTodayCheckBox) {
		Activity activity = UnityPlayer.currentActivity;
		MocaaSDK.showEventWithOpenOptions(activity, showAlwaysCheckBox, showTodayCheckBox, new PopupListener() {
			public void onClosed() {
				callbackToUnity(kCALLBACK_UNITY_SHOW_EVENT, "");
			}
		});
	}

	/**
	 * Stores its result under the key showEventWithOpenOptions, separate from showEventWithResult,
	 * although both deliver to the same receiver.
	 */
	public static void showEventWithOpenOptionsWithResult(boolean showAlwaysCheckBox, boolean showTodayCheckBox) {
		Activity activity = UnityPlayer.currentActivity;
		MocaaSDK.showEventWithOpenOptions(activity, showAlwaysCheckBox, showTodayCheckBox, new PopupResultListener() {
			public void onResult(MocaaResult result)
			{
				if (result.isSuccess())
				{
					resultCheck.put("showEventWithOpenOptions", result);
				}
				else
				{
					callbackToUnity(kCALLBACK_UNITY_SHOW_EVENT, result.toJSON());
				}
			}

			public void onClosed()
			{
				if (resultCheck.get("showEventWithOpenOptions") != null)
				{
					callbackToUnity(kCALLBACK_UNITY_SHOW_EVENT, resultCheck.get("showEventWithOpenOptions").toJSON());
					resultCheck.remove("showEventWithOpenOptions");
				}
			}
		});
	}

	/**
	 * Plain CS popup: only the close is reported, as an empty string.
	 */
	public static void showCS()	{
		Activity activity = UnityPlayer.currentActivity;
		MocaaSDK.showCS(activity, new PopupListener() {
			public void onClosed() {
				callbackToUnity(kCALLBACK_UNITY_SHOW_CS, "");
			}
		});
	}

	/**
	 * Uses the same result pattern as the other WithResult popups, under the key showCS.
	 */
	public static void showCSWithResult()	{
		Activity activity = UnityPlayer.currentActivity;
		MocaaSDK.showCS(activity, new PopupResultListener() {
			public void onResult(MocaaResult result)
			{
				if (result.isSuccess())
				{
					resultCheck.put("showCS", result);
				}
				else
				{
					callbackToUnity(kCALLBACK_UNITY_SHOW_CS, result.toJSON());
				}
			}

			public void onClosed()
			{
				if (resultCheck.get("showCS") != null)
				{
					callbackToUnity(kCALLBACK_UNITY_SHOW_CS, resultCheck.get("showCS").toJSON());
					resultCheck.remove("showCS");
				}
			}
		});
	}

	/**
	 * Plain FAQ popup: only the close is reported, as an empty string.
	 */
	public static void showFAQ() {
		Activity activity = UnityPlayer.currentActivity;
		MocaaSDK.showFAQ(activity, new PopupListener() {
			public void onClosed() {
				callbackToUnity(kCALLBACK_UNITY_SHOW_FAQ, "");
			}
		});
	}

	/**
	 * Uses the same result pattern under the key showFAQ, delivered to the ShowFAQ receiver.
	 */
	public static void showFAQWithResult() {
		Activity activity = UnityPlayer.currentActivity;
		MocaaSDK.showFAQ(activity, new PopupResultListener() {
			public void onResult(MocaaResult result)
			{
				if (result.isSuccess())
				{
					resultCheck.put("showFAQ", result);
				}
				else
				{
					callbackToUnity(kCALLBACK_UNITY_SHOW_FAQ, result.toJSON());
				}
			}

			public void onClosed()
			{
				if (resultCheck.get("showFAQ") != null)
				{
					callbackToUnity(kCALLBACK_UNITY_SHOW_FAQ, resultCheck.get("showFAQ").toJSON());
					resultCheck.remove("showFAQ");
				}
			}
		});
	}

	/**
	 * Plain banner popup: only the close is reported, as an empty string.
	 */
	public static void showBanner() {
		Activity activity = UnityPlayer.currentActivity;
		MocaaSDK.showBanner(activity, new PopupListener() {
			public void onClosed() {
				callbackToUnity(kCALLBACK_UNITY_SHOW_BANNER, "");
			}
		});
	}
	
	/**
	 * Uses the same result pattern under the key showBanner.
	 */
	public static void showBannerWithResult() {
		Activity activity = UnityPlayer.currentActivity;
		MocaaSDK.showBanner(activity, new PopupResultListener() {
			public void onResult(MocaaResult result)
			{
				if (result.isSuccess())
				{
					resultCheck.put("showBanner", result);
				}
				else
				{
					callbackToUnity(kCALLBACK_UNITY_SHOW_BANNER, result.toJSON());
				}
			}

			public void onClosed()
			{
				if (resultCheck.get("showBanner") != null)
				{
					callbackToUnity(kCALLBACK_UNITY_SHOW_BANNER, resultCheck.get("showBanner").toJSON());
					resultCheck.remove("showBanner");
				}
			}
		});
	}

	/**
	 * The coupon popup reports through one receiver in two shapes. A result is the coupon JSON
	 * with closed set to false. A close is an object holding only closed set to true. If adding
	 * the flag throws, the stack trace is printed and the object is still sent without it.
	 */
	public static void showCoupon(int nonce) {
		Activity activity = UnityPlayer.currentActivity;
		MocaaSDK.showCoupon(activity, nonce, new CouponListener() {
			public void onResult(MocaaCouponResult result) {
				JSONObject jsonObject = result.toJSON();
				try {
					jsonObject.put(kJSON_KEY_CLOSED_POPUP, false);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				callbackToUnity(kCALLBACK_UNITY_SHOW_COUPON, jsonObject);
			}

			public void onClosed() {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put(kJSON_KEY_CLOSED_POPUP, true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				callbackToUnity(kCALLBACK_UNITY_SHOW_COUPON, jsonObject);
			}
		});
	}

	/**
	 * Plain post box popup: only the close is reported, as an empty string.
	 */
	public static void showPostBox() {
		Activity activity = UnityPlayer.currentActivity;
		MocaaSDK.showPostBox(activity, new PopupListener() {
			public void onClosed() {
				callbackToUnity(kCALLBACK_UNITY_SHOW_POSTBOX, "");
			}
		});
	}

	/**
	 * Uses the same result pattern under the key showPostBox.
	 */
	public static void showPostBoxWithResult() {
		Activity activity = UnityPlayer.currentActivity;
		MocaaSDK.showPostBox(activity, new PopupResultListener() {
			public void onResult(MocaaResult result)
			{
				if (result.isSuccess())
				{
					resultCheck.put("showPostBox", result);
				}
				else
				{
					callbackToUnity(kCALLBACK_UNITY_SHOW_POSTBOX, result.toJSON());
				}
			}

			public void onClosed()
			{
				if (resultCheck.get("showPostBox") != null)
				{
					callbackToUnity(kCALLBACK_UNITY_SHOW_POSTBOX, resultCheck.get("showPostBox").toJSON());
					resultCheck.remove("showPostBox");
				}
			}
		});
	}

	/**
	 * Each deep link request the SDK delivers to the handler becomes one message, with the account
	 * number under target_game_account_no and the params text under path. The object is sent even
	 * if a put fails partway.
	 */
	public static void registerDeepLinkHandler() {
		Activity activity = UnityPlayer.currentActivity;
		MocaaSDK.registerDeepLinkHandler(activity, new DeepLinkListener() {
			public void onDeepLinkRequest(int gameAccountNo, String params) {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("target_game_account_no", gameAccountNo);
					jsonObject.put("path", params);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				callbackToUnity(kCALLBACK_UNITY_DEEPLINK, jsonObject);
			}
		});
	}

	/**
	 * The SDK result is ignored and no receiver exists for it, so Unity gets no confirmation that
	 * the log was written.
	 */
	public static void writeGameLog(String content, String primaryCode, String secondaryCode)	{
		Activity activity = UnityPlayer.currentActivity;
		MocaaSDK.writeGameLog(activity, content, primaryCode, secondaryCode, new ApiListener() {
			
			@Override
			public void onResult(MocaaApiResult result) {
				// do nothing...
			}
		});
	}

	public static void checkMaintenance() {
		Activity activity = UnityPlayer.currentActivity;
		MocaaSDK.checkMaintenance(activity, new ApiListener() {
			
			@Override
			public void onResult(MocaaApiResult result) {
				JSONObject jsontext = result.toJSON();
				callbackToUnity(kCALLBACK_UNITY_CHECK_MAINTENANCE, jsontext);
			}
		});
	}
	
	/**
	 * Synchronous: the SDK's policy JSON for the language code is returned to the Unity caller as
	 * text, with no message sent.
	 */
	public static String getPolicyUrl(String languageCode)
	{
		JSONObject jsonObject = MocaaSDK.getPolicyUrl(languageCode);
		String jsonString = jsonObject.toString();
		return ( jsonString );
	}

	/**
	 * The file name and the base64 text are passed through unchanged, and the upload result JSON
	 * goes to the UploadBinary receiver.
	 */
	public static void uploadBinary(String uploadFileName, String base64Data) {
		Activity activity = UnityPlayer.currentActivity;
		MocaaSDK.uploadBinary(activity, uploadFileName, base64Data, new ApiListener() {
			@Override
			public void onResult(MocaaApiResult result) {
				JSONObject jsontext = result.toJSON();
				callbackToUnity(kCALLBACK_UNITY_UPLOAD_BINARY, jsontext);
			}
		});
	}
	
	/**
	 * Connect and disconnect both run their SDK call on the UI thread, and each reports to its own
	 * Play Game Service receiver.
	 */
	public static void connectPlayGameService() {
		final Activity activity = UnityPlayer.currentActivity;
			activity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					MocaaSDK.connectPlayGameService(activity, new ApiListener() {
					
						@Override
						public void onResult(MocaaApiResult result) {
							JSONObject jsontext = result.toJSON();
							callbackToUnity(kCALLBACK_UNITY_CONNECT_PLAY_GAME_SERVICE, jsontext);
						}
					}
				);
			}
		});
	}

	public static void disconnectPlayGameService() {
		final Activity activity = UnityPlayer.currentActivity;
			activity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					MocaaSDK.disconnectPlayGameService(activity, new ApiListener() {
					
						@Override
						public void onResult(MocaaApiResult result) {
							JSONObject jsontext = result.toJSON();
							callbackToUnity(kCALLBACK_UNITY_DISCONNECT_PLAY_GAME_SERVICE, jsontext);
						}
					}
				);
			}
		});
	}

	/**
	 * Synchronous query: the SDK flag is returned directly to Unity, with no callback.
	 */
	public static boolean isConnectedPlayGameService() {
		boolean bIsConnectPlayGame = MocaaSDK.isConnectedPlayGameService();
		return bIsConnectPlayGame;
	}

	
	/**
	 * Converts the SDK's GetPlayGameServiceType to an int with toValue, so Unity receives a plain
	 * number. What each value means is defined by that enum.
	 */
	public static int getPlayGameService() {
		Activity activity = UnityPlayer.currentActivity;
		GetPlayGameServiceType eGPGST = MocaaSDK.getPlayGameService(activity);
		int nPlayGameServiceState = eGPGST.toValue();
		return nPlayGameServiceState;
	}
	
	/**
	 * This getter and the device getters below return their value synchronously to the Unity
	 * caller. Only the UUID, client IP and app version lookups need the current activity.
	 */
	public static String getSDKVersion() {
		return MocaaSDK.SDK_VERSION;
	}
	
	public static String getOSType() {
		return MocaaDevice.getOSType();
	}


	public static String getOSVersion() {
		return MocaaDevice.getOSVersion();
	}

	public static String getUUID() {
		Activity activity = UnityPlayer.currentActivity;
		return MocaaDevice.getUUID(activity);
	}

	public static String getCountryCode() {
		return MocaaDevice.getCountryCode();
	}


	public static String getLanguageCode() {
		return MocaaDevice.getLanguageCode();
	}



	public static String getTimezone() {
		return MocaaDevice.getTimezone();
	}


	public static String getLocalTime() {
		return MocaaDevice.getLocalTime();
	}

	public static String getClientIP() {
		Activity activity = UnityPlayer.currentActivity;
		return MocaaDevice.getClientIp(activity);
	}
	
	public static String getDeviceToken() {
		return MocaaDevice.getDeviceToken();
	}

	/**
	 * Returns the key name of the last login provider as a string, taken from the enum that the
	 * SDK returns.
	 */
	public static String getLastLoginProvider() {
		LoginProviderType eLoginProviderType = MocaaSDK.getLastLoginProvider();
		return eLoginProviderType.getLoginTypeKeyName();
	}
	
	/**
	 * The duration in seconds is passed to the SDK without any range check.
	 */
	public static void setPushWakeUpDurationTime(int dInSeconds) {
		MocaaSDK.setPushNotificationWakeUpDurationTime(dInSeconds);
	}
	
	public static String getModelName() {
		return MocaaDevice.getModelName();
	}
	
	public static String getAppVersion() {
		Activity activity = UnityPlayer.currentActivity;
		return MocaaDevice.getAppVersion(activity);
	}
	
	public static String getADID() {
		return MocaaDevice.getAdvertisingId();
	}
	
	/**
	 * The achievement and leaderboard calls from here to submitLeaderboardScore are
	 * fire-and-forget: there is no listener and no message to Unity. Only the two display calls
	 * use the activity.
	 */
	public static void displayAchievements() {
		Activity activity = UnityPlayer.currentActivity;
		MocaaSDK.displayAchievements(activity);
	}
	
	public static void unlockAchievement(String achivementId) {
		MocaaSDK.unlockAchievement(achivementId);
	}
	
	public static void incrementAchievement(String achievementId, int dNumSteps) {
		MocaaSDK.incrementAchievement(achievementId, dNumSteps);
	}
	
	public static void displayLeaderboard(String leaderboardsId) {
		Activity activity = UnityPlayer.currentActivity;
		MocaaSDK.displayLeaderboard(activity, leaderboardsId);
	}
	
	public static void submitLeaderboardScore(String leaderboardsId, long dSocre) {
		MocaaSDK.submitLeaderboardScore(leaderboardsId, dSocre);
	}
	
	/**
	 * Runs on the UI thread. The achievement JSON is built and turned into text before it is sent
	 * through the String overload of callbackToUnity.
	 */
	public static void loadAchievements() {
		final Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MocaaSDK.loadAchievements(activity, new LoadAchievementsListener() {
						public void onResult(MocaaResult result, List<Achievement> achievementList) {
							
							String jsontext = createAchievementResult(result, achievementList).toString();

							callbackToUnity(kCALLBACK_UNITY_LOAD_ACHIEVEMENTS,
								jsontext);
						}
					});
			}
		});
	}
	
	/**
	 * Uses the capitalized keys ResultCode and ErrorDescription, unlike the result_code and
	 * error_description of createUnconsumedProductsJson, so the Unity receiver must read these
	 * exact names.
	 */
	protected static JSONObject createAchievementResult(MocaaResult result,
			List<Achievement> achievementList) {
		
		final String kAchievement_list = "achievement_list";

		JSONObject ret = new JSONObject();
		try {
			ret.put("ResultCode", result.getResultCode());
			ret.put("ErrorDescription", result.getErrorDescription());
			// An empty array is put first so that achievement_list is present even when the list
			// is null or conversion fails partway.
			ret.put(kAchievement_list, new JSONArray());
			
			if (achievementList != null) {
				JSONArray array = new JSONArray();
				for (Achievement ach : achievementList) {	
					
					// The player and both image URIs may be null. Each is read only when present,
					// and otherwise the empty-string default stays.
					Player player = ach.getPlayer();

					String achievementId = ach.getAchievementId();
					String name = ach.getName();
					String player_id = "";
					String revealed_image_uri = "";
					String unlocked_image_uri = "";
					String description = ach.getDescription();

					if (player != null) {
						player_id = player.getPlayerId();
					}
					if (ach.getRevealedImageUri()!=null) {
						revealed_image_uri = ach.getRevealedImageUri().toString();
					}
					if (ach.getUnlockedImageUri()!=null) {
						unlocked_image_uri = ach.getUnlockedImageUri().toString();
					}

					JSONObject json = new JSONObject();
					
					// Null string fields are replaced by empty strings, because org.json would
					// drop a key put with null. This way every achievement object carries all six
					// string keys.
					achievementId = achievementId != null ? achievementId : "";
					json.put("achievement_id", achievementId);
					name = name != null ? name: "";
					json.put("name" , name);
					player_id = player_id != null ? player_id : "";
					json.put("player_id" , player_id);
					revealed_image_uri = revealed_image_uri != null ? revealed_image_uri : "";
					json.put("revealed_image_uri", revealed_image_uri );
					unlocked_image_uri = unlocked_image_uri != null ? unlocked_image_uri : "";
					json.put("unlocked_image_uri", unlocked_image_uri);
					description = description != null ? description : "";
					json.put("description", description );
					
					
					json.put("xp_value", ach.getXpValue());
					json.put("type", ach.getType());
					json.put("state", ach.getState());
					// The step counts default to 0 for every achievement and are replaced only for
					// incremental ones. A standard achievement therefore reports 0 for both
					// current_steps and total_steps.
					json.put("current_steps", 0);
					json.put("total_steps", 0);
					
					// Type value 1 is the type Play Games uses for incremental achievements. This
					// inner catch keeps the achievement in the list, with steps left at 0, if the
					// step getters throw.
					try {
						final int kAchievement_type_incremental = 1;
						if ( kAchievement_type_incremental == ach.getType() ) {
							json.put("current_steps", ach.getCurrentSteps());
							json.put("total_steps" , ach.getTotalSteps());
						}
						
					}catch(Exception e) {
						Log.e("MocaaUnityPlugin", e.toString());
						e.printStackTrace();
					}
					
					json.put("last_updated_time_stamp", ach.getLastUpdatedTimestamp());
				
					array.put(json);
				}
				// The placeholder is replaced only after every achievement has converted. A
				// failure inside the loop therefore leaves achievement_list as the empty array.
				ret.put(kAchievement_list, array);
			}
		} catch (Exception e) {
			// On any failure, the result fields are overwritten with SDK_PARSE_ERROR and "Parse
			// failed". For example, with three achievements where the second fails, Unity receives
			// the parse error code and an empty list.
			try {
				ret.put("ResultCode", MocaaError.SDK_PARSE_ERROR);
				ret.put("ErrorDescription", "Parse failed");
			}catch(Exception eJson) {}
			
			Log.e("MocaaUnityPlugin", e.toString());
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Same as logout, but it also parses a provider name and uses the SDK's provider-specific
	 * logout overload. The call runs on the current thread.
	 */
	public static void logoutType(final int gameAccountNo, String inProviderTypeName) {

		final Activity activity = UnityPlayer.currentActivity;
		
		final LoginProviderType eLoginProviderType = LoginProviderType
				.parse(inProviderTypeName);

		MocaaSDK.logout(activity, gameAccountNo, eLoginProviderType, new ApiListener() {
			@Override
			public void onResult(MocaaApiResult result) {
				JSONObject jsontext = result.toJSON();
				callbackToUnity(kCALLBACK_UNITY_LOGOUT_TYPE, jsontext);
			}
		});
	}
	
	/**
	 * The partner name is parsed into a LoginProviderType up front, and the SDK call is posted to
	 * the UI thread.
	 */
	public static void addPartner(String loginPartnerName) {
		final LoginProviderType eLPT = LoginProviderType.parse(loginPartnerName);
		final Activity activity = UnityPlayer.currentActivity;
		
		activity.runOnUiThread(new Runnable()
		{
			public void run() 
			{
				MocaaSDK.addPartner(activity, eLPT, new ApiListener() {
					@Override
					public void onResult(MocaaApiResult result) {
						JSONObject jsontext = result.toJSON();
						callbackToUnity(kCALLBACK_UNITY_ADD_PARTNER, jsontext);
					}
				});
			}
		});
	}

	public static void loadPartner(int gameAccountNo) {
		final Activity activity = UnityPlayer.currentActivity;
		// The account number is copied into a final local so that the Runnable can capture it.
		final int paramGameAccountNo = gameAccountNo;
		
		activity.runOnUiThread(new Runnable()
		{
			public void run() 
			{
				MocaaSDK.loadPartner(activity, paramGameAccountNo, new LoadPartnerListener() {
					@Override
					public void onResult(MocaaResult result) {
						JSONObject jsontext = result.toJSON();
						callbackToUnity(kCALLBACK_UNITY_LOAD_PARTNER, jsontext);
					}
				});
			}
		});
	}

	/**
	 * overwritePartner and cancelPartner take no input from Unity beyond the current activity.
	 * Each runs on the UI thread and reports to its own receiver.
	 */
	public static void overwritePartner() {
		final Activity activity = UnityPlayer.currentActivity;
		
		activity.runOnUiThread(new Runnable()
		{
			public void run() 
			{
				MocaaSDK.overwritePartner(activity, new ApiListener() {
					@Override
					public void onResult(MocaaApiResult result) {
						JSONObject jsontext = result.toJSON();
						callbackToUnity(kCALLBACK_UNITY_OVERWRITE_PARTNER, jsontext);
					}
				});
			}
		});
	}
	
	public static void cancelPartner() {
		final Activity activity = UnityPlayer.currentActivity;
		
		activity.runOnUiThread(new Runnable()
		{
			public void run() 
			{
				MocaaSDK.cancelPartner(activity, new CancelPartnerListener() {

					@Override
					public void onResult(MocaaResult result) {
						JSONObject jsontext = result.toJSON();
						callbackToUnity(kCALLBACK_UNITY_CANCEL_PARTNER, jsontext);
					}
				});
			}
		});
	}
}

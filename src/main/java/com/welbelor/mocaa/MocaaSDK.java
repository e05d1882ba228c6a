package com.welbelor.mocaa;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.welbelor.mocaa.client.GetPlayGameServiceType;
import com.welbelor.mocaa.client.LoginProviderType;
import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaBillingResult;
import com.welbelor.mocaa.result.MocaaCouponResult;
import com.welbelor.mocaa.result.MocaaListener;
import com.welbelor.mocaa.result.MocaaResult;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * static 멤버로 MocaaSdkCore를 생성하는 entry point입니다.
 * <br><br>
 *
 * MocaaSDK는 Activity 의 다음과 같은 생명주기에 해당사항이 있을 경우 아래와 같이 호출해야 합니다.
 * <ul>
 *     <li>{@link android.app.Activity#onStart() onStart}에서 {@link com.welbelor.mocaa.MocaaSDK#onStart(Activity) MocaaSDK.onStart}를 호출해야 합니다.</li>
 *     <li>{@link android.app.Activity#onPause() onPause}에서 {@link com.welbelor.mocaa.MocaaSDK#onPause(Activity) MocaaSDK.onPause}를 호출해야 합니다.</li>
 *     <li>{@link android.app.Activity#onDestroy() Activity.onDestroy}에서 {@link com.welbelor.mocaa.MocaaSDK#onDestroy(Activity) MocaaSDK.onDestroy}를 호출해야 합니다.</li>
 *     <li>{@link android.app.Activity#onActivityResult(int, int, Intent) Activity.onActivityResult}에서 {@link com.welbelor.mocaa.MocaaSDK#onActivityResult(Activity, int, int, Intent) MocaaSDK.onActivityResult}를 호출해야 합니다.</li>
 *     <li>Push Notification등을 위해, {@link android.app.Activity#onNewIntent(android.content.Intent) Activity.onNewIntent}에서 {@link com.welbelor.mocaa.MocaaSDK#onNewIntent(Activity, Intent, MocaaListener.ApiListener) MocaaSDK.onNewIntent}를 호출해야 합니다.</li>
 * </ul>
 *
 * <br><br>아래와 같은 사용 방법을 보여줍니다.
 * <pre>
 * public class SampleActivity extends FragmentActivity {
 *      &#64;Override
 *      public void onStart() {
 *          super.onStart();
 *          MocaaSDK.onStart(this);
 *      }
 *
 *      &#64;Override
 *      public void onPause() {
 *          super.onPause();
 *          MocaaSDK.onPause(this);
 *      }
 *
 *      &#64;Override
 *      public void onDestroy() {
 *          super.onDestroy();
 *          MocaaSDK.onDestroy(this);
 *      }
 *
 *      &#64;Override
 *      public void onActivityResult(int requestCode, int resultCode, Intent data) {
 *          MocaaSDK.onActivityResult(this, requestCode, resultCode, data);
 *      }
 *
 *      &#64;Override
 *      public void onNewIntent(Intent intent) { //Push 등으로 SDK를 Launch 시켰을 때 handing
 *          MocaaSDK.onNewIntent(this, intent, null);
 *      }
 * }
 * </pre>
 *
 */
public class MocaaSDK {
    /**
     * SDK 버전 정보입니다.
     */
    public static final String SDK_VERSION = "3.2.0b";
    /**
     * Single shared core. initialize replaces it and onDestroy clears it, so a null value means
     * not initialized.
     */
    private static MocaaSdkCore sSdkInstance;

    /**
     * Selects which web popup showPopup opens; each show* method passes one fixed value.
     */
    enum PopupType {
        NOTICE,
        EVENT,
        CS,
        FAQ,
        COUPON,
        BANNER,
        POSTBOX
    }

    /**
     * Header names used by getWebViewHeader when WELBELOR SSO is off.
     */
    private static final String kHEADER_KEY_SERVICE_CODE = "X-WELBELOR-ServiceCode";
    private static final String kHEADER_KEY_GAME_ACCOUNT_NO = "X-WELBELOR-GameAccountNo";
    private static final String kHEADER_KEY_PIN_ID = "X-WELBELOR-PinId";
    private static final String kHEADER_KEY_UUID= "X-WELBELOR-UUID";
    private static final String kHEADER_KEY_AUTHORIZATION = "X-WELBELOR-Authorization";
    private static final String kHEADER_KEY_STORE_TYPE = "X-WELBELOR-StoreType";

    /**
     * 설정된 서버 모드가 알파 서버인지 확인합니다.
     * @return 알파 서버 여부 <code>boolean</code>
     */
    static boolean isServerAlphaMode() {
        return "SERVER_ALPHA".equals(getSdk().getConfig().getServerMode());
    }


    // setup / initialize API
    /**
     * SDK를 초기화하고 실행합니다. 이미 생성된 인스턴스가 있으면 제거 후 새로 생성합니다.
     * @param activity {@link android.app.Activity Activity}의 인스턴스입니다.
     * @param savedInstanceState {@link android.os.Bundle Bundle} object의 인스턴스입니다.
     * @param listener {@link com.welbelor.mocaa.result.MocaaListener#InitializeListener InitializeListener} 리스너의 인스턴스입니다. callback 결과를 이 리스너를 통해 전달합니다.
     */
    public static void initialize(Activity activity, Bundle savedInstanceState, MocaaListener.InitializeListener listener) {
        // Calling initialize again discards the current core (stopping its session monitoring)
        // before a new one is built, so only one core exists at a time.
        if (getSdk() != null) {
            removeSdk();
        }

        // The new core is stored before its initialize runs, so calls made from the
        // InitializeListener already reach this instance.
        sSdkInstance = new MocaaSdkCore();
        sSdkInstance.initialize(activity, savedInstanceState, listener);
    }

    /**
     * SDK가 초기화되고 싱글톤으로 생성된 MocaaSdkCore의 인스턴스가 있으면 MocaaSdkCore 의 isInitialized() 를 호출하고, 생성된 객체의 인스턴스가 없으면 false를 반환
     * @return 초기화 여부
     */
    private static boolean isInitialized() {
        MocaaSdkCore sdk = getSdk();
        return sdk != null && sdk.isInitialized();
    }

    /**
     * 초기화되지 않았고 ApiListener 가 존재하면 리스너에 에러를 전달하고, 초기화 여부를 반환
     * @param listener API의 Callback 리스너
     * @return isInitialized() 결과
     */
    private static boolean isInitialized(MocaaListener.ApiListener listener) {
        // Each overload reports the not-initialized error through the listener's own result type,
        // so callers always get a callback of the shape they expect. A null listener gets no
        // callback and the call is dropped. isInitialized() is checked again for the return value.
        if (!isInitialized() && listener != null) {
            listener.onResult(MocaaApiResult.resultFromErrorCode(MocaaError.SDK_NOT_INITIALIZED));
        }
        return isInitialized();
    }

    /**
     * 초기화되지 않았고 CouponListener 가 존재하면 리스너에 에러를 전달하고, 초기화 여부를 반환
     * @param listener Coupon 관련 Callback 리스너
     * @return isInitialized() 결과
     */
    private static boolean isInitialized(MocaaListener.CouponListener listener) {
        if (!isInitialized() && listener != null) {
            listener.onResult(MocaaCouponResult.resultFromErrorCode(MocaaError.SDK_NOT_INITIALIZED));
        }
        return isInitialized();
    }

    /**
     * PopupResultListener 이면 초기화 결과를 전달하고, 그 외의 PopupListener 는 초기화되지 않은 경우 onClosed()를 호출한 뒤 초기화 여부를 반환
     * @param listener Popup 관련 Callback 리스너
     * @return isInitialized() 결과
     */
    private static boolean isInitialized(MocaaListener.PopupListener listener) {
        // A PopupResultListener always gets a result, success code 1 or the not-initialized code,
        // even when initialized; a plain PopupListener is told only about failure, through
        // onClosed.
        if (listener != null && listener instanceof MocaaListener.PopupResultListener) {
            ((MocaaListener.PopupResultListener) listener).onResult(MocaaResult
                    .resultFromErrorCode((isInitialized() ? 1
                            : MocaaError.SDK_NOT_INITIALIZED)));
        } else if (listener != null && !isInitialized()) {
            listener.onClosed();
        }
        return isInitialized();
    }


    /**
     * 초기화되지 않았고 SetBillingStoreListener 가 존재하면 리스너에 에러를 전달하고, 초기화 여부를 반환
     * @param listener setBillingStore() 관련 Callback 리스너
     * @return isInitialized() 결과
     */
    private static boolean isInitialized(MocaaListener.SetBillingStoreListener listener) {
        if (!isInitialized() && listener != null) {
            listener.onResult(MocaaResult.resultFromErrorCode(MocaaError.SDK_NOT_INITIALIZED));
        }
        return isInitialized();
    }

    /**
     * 초기화되지 않았고 CancelPartnerListener 가 존재하면 리스너에 에러를 전달하고, 초기화 여부를 반환
     * @param listener cancelPartner() 관련 Callback 리스너
     * @return isInitialized() 결과
     */
    private static boolean isInitialized(MocaaListener.CancelPartnerListener listener) {
        if (!isInitialized() && listener != null) {
            listener.onResult(MocaaResult.resultFromErrorCode(MocaaError.SDK_NOT_INITIALIZED));
        }
        return isInitialized();
    }

    /**
     * 초기화되지 않았고 LoadPartnerListener 가 존재하면 리스너에 에러를 전달하고, 초기화 여부를 반환
     * @param listener loadPartner() 관련 Callback 리스너
     * @return isInitialized() 결과
     */
    private static boolean isInitialized(MocaaListener.LoadPartnerListener listener) {
        if (!isInitialized() && listener != null) {
            listener.onResult(MocaaResult.resultFromErrorCode(MocaaError.SDK_NOT_INITIALIZED));
        }
        return isInitialized();
    }

    /**
     * 초기화되지 않았고 ForceConsumeAllProductsListener 가 존재하면 리스너에 에러를 전달하고, 초기화 여부를 반환
     * @param listener forceConsumeAllProducts() 관련 Callback 리스너
     * @return isInitialized() 결과
     */
    private static boolean isInitialized(MocaaListener.ForceConsumeAllProductsListener listener) {
        if (!isInitialized() && listener != null) {
            listener.onResult(MocaaResult.resultFromErrorCode(MocaaError.SDK_NOT_INITIALIZED));
        }
        return isInitialized();
    }

    /**
     * 초기화되지 않았고 LoadAchievementsListener 가 존재하면 리스너에 에러와 빈 목록을 전달하고, 초기화 여부를 반환
     * @param listener loadAchievements() 관련 Callback 리스너
     * @return isInitialized() 결과
     */
    private static boolean isInitialized(MocaaListener.LoadAchievementsListener listener) {
        if (!isInitialized() && listener != null) {
            // An empty list rather than null is passed so the caller can iterate the achievements
            // without a null check.
            listener.onResult(MocaaResult.resultFromErrorCode(MocaaError.SDK_NOT_INITIALIZED), new ArrayList<>());
        }
        return isInitialized();
    }

    /**
     * 초기화되지 않았고 LoginApiListener 가 존재하면 리스너에 에러를 전달하고, 초기화 여부를 반환
     * @param listener 로그인 관련 Callback 리스너
     * @return isInitialized() 결과
     */
    private static boolean isInitialized(MocaaListener.LoginApiListener listener) {
        if (!isInitialized() && listener != null) {
            // No account data exists before initialization, so both extra arguments are null.
            listener.onResult(MocaaApiResult.resultFromErrorCode(MocaaError.SDK_NOT_INITIALIZED), null, null);
        }
        return isInitialized();
    }

    /**
     * 초기화되지 않았고 PurchaseListener 가 존재하면 리스너에 에러를 전달하고, 초기화 여부를 반환
     * @param listener 구매 관련 Callback 리스너
     * @return isInitialized() 결과
     */
    private static boolean isInitialized(MocaaListener.PurchaseListener listener) {
        if (!isInitialized() && listener != null) {
            // The billing result has no product, type or payload to report here, so all three are
            // null.
            listener.onResult(MocaaBillingResult.resultFromErrorCode(null, null, null, MocaaError.SDK_NOT_INITIALIZED));
        }
        return isInitialized();
    }

    /**
     * 초기화되지 않았고 UnconsumedListener 가 존재하면 리스너에 에러를 전달하고, 초기화 여부를 반환
     * @param listener unconsumedProducts() 관련 Callback 리스너
     * @return isInitialized() 결과
     */
    private static boolean isInitialized(MocaaListener.UnconsumedListener listener) {
        if (!isInitialized() && listener != null) {
            // The unconsumed list is null on this error, unlike loadAchievements which passes an
            // empty list.
            listener.onResult(MocaaResult.resultFromErrorCode(MocaaError.SDK_NOT_INITIALIZED), null);
        }
        return isInitialized();
    }

    /**
     * Activity의 onStart()시점에 호출되는 메소드 입니다.
     * @param activity {@link android.app.Activity Activity}의 인스턴스입니다.
     */
    public static void onStart(Activity activity) {
        // Lifecycle callbacks are no-ops when no SDK instance exists, so they can be forwarded
        // from the activity at any time.
        MocaaSdkCore sdk = getSdk();
        if (sdk != null) {
            sdk.onStart(activity);
        }
    }

    /**
     * Activity의 onPause()시점에 호출되는 메소드 입니다.
     * @param activity {@link android.app.Activity Activity}의 인스턴스입니다.
     */
    public static void onPause(Activity activity) {
        MocaaSdkCore sdk = getSdk();
        if (sdk != null) {
            sdk.onPause(activity);
        }
    }

    /**
     * Activity의 onResume()시점에 호출되는 메소드 입니다.
     *
     * @param activity {@link android.app.Activity Activity}의 인스턴스입니다.
     */
    public static void onResume(Activity activity) {
        MocaaSdkCore sdk = getSdk();
        if (sdk != null) {
            sdk.onResume(activity);
        }
    }

    /**
     * Activity의 onStop()시점에 호출되는 메소드 입니다.
     *
     * @param activity {@link android.app.Activity Activity}의 인스턴스입니다.
     */
    public static void onStop(Activity activity) {
        MocaaSdkCore sdk = getSdk();
        if (sdk != null) {
            sdk.onStop(activity);
        }
    }

    /**
     * Activity의 onDestroy()시점에서 호출되는 메소드 입니다.
     *
     * @param activity {@link android.app.Activity Activity}의 인스턴스입니다.
     */
    public static void onDestroy(Activity activity) {
        // release runs on the current core first, then the static reference is cleared; after this
        // every guarded API reports not-initialized until initialize is called again.
        MocaaSdkCore sdk = getSdk();
        if (sdk != null) {
            sdk.release(activity);
            removeSdk();
        }
    }

    /**
     * Activity의 onActivityResult()시점에서 호출되는 메소드 입니다.
     *
     * @param activity {@link android.app.Activity Activity}의 인스턴스입니다.
     * @param requestCode 리퀘스트 코드입니다.
     * @param resultCode 전송 결과 코드입니다.
     * @param data {@link android.content.Intent Intent} 인스턴스입니다.
     */
    public static void onActivityResult(Activity activity, int requestCode,
            int resultCode, Intent data) {
        // Results are forwarded only to a live core; results that arrive after onDestroy are
        // dropped.
        MocaaSdkCore sdk = getSdk();
        if (sdk != null) {
            sdk.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * 명시된 authType과 accountNo에 대해서 로그아웃을 진행합니다.
     * @param activity {@link android.app.Activity Activity}의 인스턴스입니다.
     * @param authType 로그아웃 플랫폼(facebook,google,twitter)
     * @param accountNo 로그아웃 할 계정
     * @param listener API콜백 리스너
     */
    public static void logout(Activity activity, int accountNo, LoginProviderType authType,
            MocaaListener.ApiListener listener) {
        // This overload signs out of the given login provider; the three-argument logout below
        // signs out of the WELBELOR account only.
        if (isInitialized(listener)) {
            getSdk().logoutWithProvider(activity, accountNo, authType, listener);
        }
    }

    /**
     * 유저정보 조회 API 입니다.
     * @param activity {@link android.app.Activity Activity}의 인스턴스입니다.
     * @param accountNo 유저 계정 넘버
     * @param listener API콜백 리스너
     */
    public static void getAccountInfo(Activity activity, int accountNo,
            MocaaListener.ApiListener listener) {
        if (isInitialized(listener)) {
            getSdk().getMe(activity, accountNo, listener);
        }
    }

    /**
     * 지정한 플랫폼으로 로그인을 진행합니다.
     * @param activity {@link android.app.Activity Activity}의 인스턴스입니다.
     * @param authType 로그인 플랫폼(facebook,google,twitter)
     * @param listener API콜백 리스너
     */
    public static void login(Activity activity, LoginProviderType authType,
            MocaaListener.LoginApiListener listener) {
        if (isInitialized(listener)) {
            // login does not log out first; use changePartner to switch accounts.
            getSdk().loginWithoutLogout(activity, authType, listener);
        }
    }

    /**
     * 기존에 로그인에 사용되었던 provider로 로그인을 진행합니다.
     * @param activity {@link android.app.Activity Activity}의 인스턴스입니다.
     * @param listener API콜백 리스너
     */
    public static void persistLogin(Activity activity, MocaaListener.LoginApiListener listener) {
        if (isInitialized(listener)) {
            getSdk().loginAuto(activity, listener);
        }
    }

    /**
     * 마지막으로 로그인에 사용된 provider를 반환합니다.
     * @return 마지막 로그인 provider
     */
    public static LoginProviderType getLastLoginProvider() {
        // No initialization check; this needs a live SDK instance.
        return getSdk().getConfig().getLastLoginAuthType();
    }

    /**
     * 다른 계정으로 로그인을 진행하는 경우 계정 교체 API를 사용합니다.
     * @param activity {@link android.app.Activity Activity}의 인스턴스입니다.
     * @param authType 계정 교체를 하려는 플랫폼
     * @param listener API콜백 리스너
     */
    public static void changePartner(Activity activity, LoginProviderType authType,
            MocaaListener.LoginApiListener listener) {
        if (isInitialized(listener)) {
            getSdk().changePartner(activity, authType, listener);
        }
    }

    /**
     * 이 메소드는 overwrite 케이스에만 해당되는 메소드입니다.
     * @param activity {@link android.app.Activity Activity}의 인스턴스입니다.
     * @param listener API콜백 리스너
     */
    public static void overwritePartner(Activity activity, MocaaListener.ApiListener listener) {
        if (isInitialized(listener)) {
            getSdk().overwritePartner(activity, listener);
        }
    }

    /**
     * 연동된 계정을 해제합니다.
     *  @param activity {@link android.app.Activity Activity}의 인스턴스입니다.
     * @param listener cancelPartner() 관련 Callback 리스너
     */
    public static void cancelPartner(Activity activity,
            MocaaListener.CancelPartnerListener listener) {
        if (isInitialized(listener)) {
            getSdk().cancelPartner(activity, listener);
        }
    }

    /**
     * 연동된 계정의 정보를 가져오는 API 입니다.
     * @param activity {@link android.app.Activity Activity}의 인스턴스입니다.
     * @param accountNo 유저 계정 넘버
     * @param listener loadPartner() 관련 Callback 리스너
     */
    public static void loadPartner(Activity activity, int accountNo,
            MocaaListener.LoadPartnerListener listener) {
        if (isInitialized(listener)) {
            getSdk().loadPartner(activity, accountNo, listener);
        }
    }

    /**
     * 계정을 추가할 수 있습니다. 기존에 연동된 계정이 있으면 추가로 다른 계정을 연동시킬 수 있습니다.
     *  @param activity {@link android.app.Activity Activity}의 인스턴스입니다.
     *  @param authType 추가하려는 플랫폼의 타입
     *  @param listener API콜백 리스너
     */
    public static void addPartner(Activity activity, LoginProviderType authType,
            MocaaListener.ApiListener listener) {
        if (isInitialized(listener)) {
            getSdk().addPartner(activity, authType, listener);
        }
    }

    /**
     * 현재 접속해있는 상태를 disconnect 시킵니다.
     *  @param activity {@link android.app.Activity Activity}의 인스턴스입니다.
     *  @param accountNo 계정 넘버
     *  @param listener API콜백 리스너
     */
    public static void disconnect(Activity activity, int accountNo,
            MocaaListener.ApiListener listener) {
        if (isInitialized(listener)) {
            getSdk().disconnect(activity, accountNo, listener);
        }
    }

    /**
     * 점검 여부를 확인하는 API 입니다.
     * @param activity {@link android.app.Activity Activity}의 인스턴스입니다.
     * @param listener API콜백 리스너
     */
    public static void checkMaintenance(Activity activity, MocaaListener.ApiListener listener) {
        if (isInitialized(listener)) {
            getSdk().getMaintenance(activity, listener);
        }
    }

    /**
     * 결제 상품 목록을 조회하는 API 입니다.
     * @param activity {@link android.app.Activity Activity}의 인스턴스입니다.
     * @param listener API콜백 리스너
     */
    public static void getBillingProducts(Activity activity, MocaaListener.ApiListener listener) {
        if (isInitialized(listener)) {
            getSdk().queryProducts(activity, listener);
        }
    }

    /**
     * 미소모 상품의 리스트를 읽어오기 위한 Api 입니다.
     * @param activity {@link android.app.Activity Activity}의 인스턴스입니다.
     * @param listener API콜백 리스너
     */
    public static void unconsumedProducts(Activity activity,
            MocaaListener.UnconsumedListener listener) {
        if (isInitialized(listener)) {
            getSdk().queryUnconsumedItems(activity, listener);
        }
    }

    /**
     * 아이템을 구매하기 위한 Api 입니다.
     * @param activity {@link android.app.Activity Activity}의 인스턴스입니다.
     * @param productId productId
     * @param productType productType
     * @param payload payload (transactionID)
     * @param listener API콜백 리스너
     */
    public static void purchaseProduct(Activity activity, String productId, String productType,
            String payload, MocaaListener.PurchaseListener listener) {
        if (isInitialized(listener)) {
            // Empty or null productId or productType is rejected with the same error code before
            // any store request is made, and the listener is called directly.
            if (TextUtils.isEmpty(productId)) {
                listener.onResult(MocaaBillingResult.resultFromError(productId, productType
                        , payload, MocaaError.SDK_PARAMETER_ERROR, "ProductId can not be null or empty."));
            } else if (TextUtils.isEmpty(productType)) {
                listener.onResult(MocaaBillingResult.resultFromError(productId, productType
                        , payload, MocaaError.SDK_PARAMETER_ERROR, "ProductId can not be null or empty."));
            } else {
                getSdk().purchaseItem(activity, productId, productType, payload, listener);
            }
        }
    }

    /**
     * 구매한 아이템을 소모합니다.
     * @param activity {@link android.app.Activity Activity}의 인스턴스입니다.
     * @param item 아이템
     * @param listener API콜백 리스너
     */
    public static void consumedProduct(Activity activity, MocaaBillingResult item,
            MocaaListener.PurchaseListener listener) {
        if (isInitialized(listener)) {
            getSdk().consumeItem(activity, item, listener);
        }
    }

    /**
     * 미소모 상품을 모두 소모 처리하는 API 입니다.
     * @param activity {@link android.app.Activity Activity}의 인스턴스입니다.
     * @param listener API콜백 리스너
     */
    public static void forceConsumeAllProducts(Activity activity,
            MocaaListener.ForceConsumeAllProductsListener listener) {
        if (isInitialized(listener)) {
            getSdk().forceConsumeAllItems(activity, listener);
        }
    }

    /**
     * 결제 Store를 설정하는 API 입니다.
     * @param activity {@link android.app.Activity Activity}의 인스턴스입니다.
     * @param storeType 변경할 Store Type
     * @param listener API콜백 리스너
     */
    public static void setBillingStore(Activity activity, String storeType,
            MocaaListener.SetBillingStoreListener listener) {
        if (isInitialized(listener)) {
            // An empty or null store type is rejected before the core is called.
            if (TextUtils.isEmpty(storeType)) {
                listener.onResult(MocaaResult.resultFromErrorCode(MocaaError.SDK_PARAMETER_ERROR));
            } else {
                getSdk().setBillingStore(activity, storeType, listener);
            }
        }
    }

    /**
     * 공지사항 새창을 띄우는 API 입니다.
     * @param activity {@link android.app.Activity Activity}의 인스턴스입니다.
     * @param listener API콜백 리스너
     */
    public static void showNotice(Activity activity, MocaaListener.PopupListener listener) {
        if (isInitialized(listener)) {
            getSdk().showPopup(PopupType.NOTICE, activity, listener);
        }
    }

    /**
     * Event 새창을 띄우는 API 입니다.
     * @param activity {@link android.app.Activity Activity}의 인스턴스입니다.
     * @param listener API콜백 리스너
     */
    public static void showEvent(Activity activity, MocaaListener.PopupListener listener) {
        if (isInitialized(listener)) {
            getSdk().showPopup(PopupType.EVENT, activity, listener);
        }
    }

    /**
     * Event 새창을 띄우는 API 입니다. 오늘 하루 잠시 새창 열지 않기 등 옵션을 첨부할 수 있습니다.
     *
     * @param activity {@link android.app.Activity Activity}의 인스턴스입니다.
     * @param doNotShowTodayOpen   오늘 하루 잠시 새창 열지 않기 옵션
     * @param doNotShowOutdatedOpen 종료된 이벤트 새창 열지 않기
     * @param listener             PopupListener 리스너
     */
    public static void showEventWithOpenOptions(Activity activity, boolean doNotShowTodayOpen,
            boolean doNotShowOutdatedOpen, MocaaListener.PopupListener listener) {
        if (isInitialized(listener)) {
            // The two flags are passed to the core unchanged; showEvent is the same popup without
            // them.
            getSdk().showPopupWithOptions(PopupType.EVENT, activity, doNotShowTodayOpen,
                    doNotShowOutdatedOpen, listener);
        }
    }

    /**
     * PostBox 새창을 띄우는 API 입니다.
     * @param activity {@link android.app.Activity Activity}의 인스턴스입니다.
     * @param listener API콜백 리스너
     */
    public static void showPostBox(Activity activity, MocaaListener.PopupListener listener) {
        if (isInitialized(listener)) {
            getSdk().showPopup(PopupType.POSTBOX, activity, listener);
        }
    }

    /**
     * 배너 새창을 띄우는 API 입니다.
     * @param activity {@link android.app.Activity Activity}의 인스턴스입니다.
     * @param listener API콜백 리스너
     */
    public static void showBanner(Activity activity, MocaaListener.PopupListener listener) {
        if (isInitialized(listener)) {
            getSdk().showPopup(PopupType.BANNER, activity, listener);
        }
    }

    /**
     * 고객센터 새창을 띄우는 API 입니다.
     * @param activity {@link android.app.Activity Activity}의 인스턴스입니다.
     * @param listener API콜백 리스너
     */
    public static void showCS(Activity activity, MocaaListener.PopupListener listener) {
        if (isInitialized(listener)) {
            getSdk().showPopup(PopupType.CS, activity, listener);
        }
    }

    /**
     * FAQ 새창을 띄우는 API 입니다.
     * @param activity {@link android.app.Activity Activity}의 인스턴스입니다.
     * @param listener API콜백 리스너
     */
    public static void showFAQ(Activity activity, MocaaListener.PopupListener listener) {
        if (isInitialized(listener)) {
            getSdk().showPopup(PopupType.FAQ, activity, listener);
        }
    }

    /**
     * 쿠폰 입력창과 결과창을 띄우는 API 입니다.
     * @param activity {@link android.app.Activity Activity}의 인스턴스입니다.
     * @param gold gold 값
     * @param listener CouponListener 리스너
     */
    public static void showCoupon(Activity activity, int gold, MocaaListener.CouponListener listener) {
        if (isInitialized(listener)) {
            getSdk().openCoupon(activity, gold, listener);
        }
    }

    /**
     * GCM 등록에 필요한 Device API 입니다.
     * @param activity {@link android.app.Activity Activity}의 인스턴스입니다.
     * @param listener API콜백 리스너
     */
    public static void registDevice(Activity activity, MocaaListener.ApiListener listener) {
        if (isInitialized(listener)) {
            getSdk().registDevice(activity, listener);
        }
    }

    /**
     * GCM 등록id를 업데이트 하는 API 입니다.
     * @param activity {@link android.app.Activity Activity}의 인스턴스입니다.
     * @param pinId pin ID
     * @param gcmId GCM Id
     * @param listener API콜백 리스너
     */
    static void updatePushDevice(Activity activity, int pinId, String gcmId,
            MocaaListener.ApiListener listener) {
        // Package-private, so push device updates come from inside the SDK package rather than
        // from the game.
        if (isInitialized(listener)) {
            getSdk().updateDevice(activity, pinId, gcmId, listener);
        }
    }

    /**
     * GCM 등록해제 하는 API 입니다.
     * @param activity {@link android.app.Activity Activity}의 인스턴스입니다.
     * @param listener API콜백 리스너
     */
    public static void deleteDevice(Activity activity, MocaaListener.ApiListener listener) {
        if (isInitialized(listener)) {
            getSdk().deleteDevice(activity, listener);
        }
    }

    /**
     * 푸쉬등록 여부 설정입니다. 이 API는 사용자가 푸쉬 수신 동의 여부를 선택하게 하는대에 쓰이는 API 입니다.
     * @param activity {@link android.app.Activity Activity}의 인스턴스입니다.
     * @param noti 푸쉬 설정
     * @param sound 소리 설정
     * @param vibrate 진동 설정
     * @param night 밤에 받지 않기 설정
     * @param listener API콜백 리스너
     */
    public static void setPushNotification(Activity activity, boolean noti, boolean sound,
            boolean vibrate, boolean night, MocaaListener.ApiListener listener) {
        if (isInitialized(listener)) {
            getSdk().setPushNotification(activity, noti, sound, vibrate, night, listener);
        }
    }

    /**
     * 유저당 푸쉬 수신 허용 여부를 알 수 있게하는 API 입니다.
     * @param activity {@link android.app.Activity Activity}의 인스턴스입니다.
     * @param listener API콜백 리스너
     */
    public static void getPushNotification(Activity activity,
            String identityKey, MocaaListener.ApiListener listener) {
        if (isInitialized(listener)) {
            getSdk().getPushNotification(activity, identityKey, listener);
        }
    }

    /**
     * Push Notification 실행 Intent
     *
     * @param activity  {@link android.app.Activity Activity}의 인스턴스입니다.
     * @param newIntent 인텐트 object
     * @param listener  API콜백 리스너
     */
    public static void onNewIntent(Activity activity, Intent newIntent,
            MocaaListener.ApiListener listener) {
        MocaaSdkCore sdk = getSdk();
        if (sdk != null) {
            sdk.handlePushIntent(activity, newIntent, listener);
        } else {
            // With no SDK instance the push payload cannot be handled now, so it is either
            // rejected, saved for later, or used to clear a stored local push id; nothing else
            // happens on this path.
            Bundle data = newIntent.getBundleExtra("WelbelorSDK_kPUSH_NOTIFICATION_EXTRA_BUNDLE");

            // An intent without the push extra bundle is reported with the same code as an empty
            // payload (no push id and push number 0), and the method returns without touching
            // storage.
            if (data == null) {
                if (listener != null) {
                    listener.onResult(MocaaApiResult
                            .resultFromErrorCode(MocaaError.SDK_PUSH_NO_PUSHINFO));
                }
                return;
            }

            int pushNo = data.getInt("push_no");
            String pushId = data.getString("push_id", "");
            String deepLink = data.getString("deep_link", null);
            int gameAccountNo = data.getInt("game_account_no", 0);

            // A non-empty push id marks a local push; an empty one falls through to the remote
            // push case keyed by push number.
            if (pushId.isEmpty()) {
                // Push number 0 is the default from getInt, so 0 is treated as "no push number"
                // and reported instead of being saved.
                if (pushNo == 0) {
                    if (listener != null) {
                        listener.onResult(MocaaApiResult
                                .resultFromErrorCode(MocaaError.SDK_PUSH_NO_PUSHINFO));
                    }
                } else {
                    // SDK가 아직 없으므로 푸쉬 정보를 저장해 둠
                    SharedPreferences prefs = activity.getPreferences(Activity.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("push_no", pushNo);
                    if (deepLink != null) {
                        editor.putString("deep_link", deepLink);
                    }
                    // 0 is the default from getInt and is skipped, so a stored account number is
                    // never 0.
                    if (gameAccountNo != 0) {
                        editor.putInt("game_account_no", gameAccountNo);
                    }
                    // commit writes synchronously; the values are on disk before this method
                    // returns.
                    editor.commit();
                }
            } else {
                // This is a separate preferences file from the one above; local push ids live
                // under "WZLocalPush" / "local_push_ids".
                SharedPreferences sp = activity.getSharedPreferences(LocalPushManager.SAVED_LOCAL_PUSH, Activity.MODE_PRIVATE);
                Set<String> set = sp.getStringSet(LocalPushManager.LOCAL_PUSH_IDS, null);
                // If no set was ever stored, or the id is not in it, nothing is written.
                if (set != null && set.contains(pushId)) {
                    // The stored set must not be changed in place, so a copy is written back.
                    set = new HashSet<>(set);
                    set.remove(pushId);

                    // The modified set is written back under the same key so the delivered local
                    // push id is removed from the stored list.
                    SharedPreferences.Editor editor2 = sp.edit();
                    editor2.putStringSet(LocalPushManager.LOCAL_PUSH_IDS, set);
                    editor2.commit();
                }
            }
        }
    }

    /**
     * 로컬 푸쉬를 등록하는 메소드입니다.
     * @param activity {@link android.app.Activity Activity}의 인스턴스입니다.
     * @param pushId pushId
     * @param title 제목
     * @param message 메시지 내용
     * @param second 보내고자 하는 시간
     * @param iconUrl 아이콘 주소
     * @param listener API콜백 리스너
     */
    public static void setLocalPushNotification(Activity activity, String pushId,
            String title, String message, int second, String iconUrl,
            MocaaListener.ApiListener listener) {
        if (isInitialized(listener)) {
            getSdk().setLocalPushNotification2(activity, pushId, title, message, second, iconUrl,
                    listener);
        }
    }

    /**
     * 등록된 로컬 푸쉬 정보를 취소하는 메소드입니다.
     *
     * @param activity {@link android.app.Activity Activity}의 인스턴스입니다.
     * @param pushId  pushId
     * @param listener API콜백 리스너
     */
    public static void cancelLocalPushNotification(Activity activity, String pushId,
            MocaaListener.ApiListener listener) {
        if (isInitialized(listener)) {
            getSdk().cancelLocalPushNotification2(activity, pushId, listener);
        }
    }

    /**
     * 설정된 로컬 푸쉬 정보를 얻을수 있는 메소드입니다.
     * @param activity {@link android.app.Activity Activity}의 인스턴스입니다.
     * @param listener API콜백 리스너
     */
    @SuppressWarnings("deprecation")
    public static void localPushIDList(Activity activity, MocaaListener.ApiListener listener) {
        if (isInitialized(listener)) {
            getSdk().getLocalPushIds(activity, listener);
        }
    }

    /**
     * 푸쉬 수신 시 기기를 깨워두는 시간을 설정하는 메소드입니다.
     * @param time 깨워둘 시간
     */
    public static void setPushNotificationWakeUpDurationTime(int time) {
        // This calls GcmIntentService directly and works without initialize.
        GcmIntentService.setPushWakeUpDurationTime(time);
    }

    /**
     * 푸쉬 설정을 업데이트하는 메소드입니다.
     * @param activity {@link android.app.Activity Activity}의 인스턴스입니다.
     * @param uuid uuid
     * @param listener API콜백 리스너
     */
    public static void updatePushNotification(Activity activity, String uuid,
            MocaaListener.ApiListener listener) {
        if (isInitialized(listener)) {
            getSdk().updatePushNotification(activity, uuid, listener);
        }
    }

    /**
     * Binary 업로드를 위한 메소드입니다.
     * @param activity {@link android.app.Activity Activity}의 인스턴스입니다.
     * @param filePath 업로드할 binary 파일 위치
     * @param hash 해쉬코드
     * @param listener API콜백 리스너
     */
    public static void uploadBinary(Activity activity, String filePath, String hash,
            MocaaListener.ApiListener listener) {
        if (isInitialized(listener)) {
            getSdk().uploadBinary(activity, filePath, hash, listener);
        }
    }

    /**
     * 캐시된 uuid 값을 반환합니다.
     * @return UUID
     */
    public static String getUUID() {
        // Returns the cached value from MocaaDevice and works without an SDK instance.
        return MocaaDevice.getCachedUUID();
    }

    /**
     * WebView 를 통한 웹요청 시 header 값 입니다.
     * WELBELOR SSO 를 사용하면 Cookie 를, 그렇지 않으면 아래의 헤더를 담습니다.
     * X-WELBELOR-ServiceCode, X-WELBELOR-Authorization, X-WELBELOR-UUID, X-WELBELOR-PinId,
     * X-WELBELOR-GameAccountNo, X-WELBELOR-StoreType
     * <br>GameAccountNo 는 암호화 후 URL 인코딩하여 전달합니다.
     * @return header map
     */
    public static Map<String, String> getWebViewHeader() {
        Map<String, String> resultMap = new HashMap<>();
        // getWebViewHeader has no initialization check; it needs a live SDK instance and config.
        MocaaSdkCore sdk = getSdk();
        ClientConfig cfg = sdk.getConfig();
        // With SSO the request carries only the WELBELOR member cookie; otherwise the six X-WELBELOR
        // headers are sent and no cookie is added.
        if (cfg.getUseWelbelorSSO()) {
            String cookieUrl = sdk.getWelbelorSSOUrl();
            String cookieString = CookieManager.getInstance().getCookie(cookieUrl);
            // When the cookie is missing the error is logged and an empty map is returned.
            if (cookieString != null) {
                resultMap.put("Cookie", cookieString);
            } else {
                Logger.logError(Logger.ApiModule.MocaaAuth.toString(), "can't find WELBELOR member oauth cookie.");
            }
        } else {
            resultMap.put(kHEADER_KEY_SERVICE_CODE, cfg.getServiceCode());
            // String concatenation turns a null value into the text "null" instead of failing.
            resultMap.put(kHEADER_KEY_PIN_ID, "" + sdk.getPendingLink());
            resultMap.put(kHEADER_KEY_UUID, MocaaDevice.getCachedUUID());
            resultMap.put(kHEADER_KEY_AUTHORIZATION, "Bearer " + cfg.getAccessToken());
            // Account number 0 means no game account, and it is sent as an empty string, which is
            // still encrypted and URL-encoded so the header is always present.
            String accountNo = sdk.getGameAccountNo() != 0 ? Integer.toString(sdk.getGameAccountNo()) : "";
            resultMap.put(kHEADER_KEY_GAME_ACCOUNT_NO, CryptoUtils.urlEncode(CryptoUtils.encrypt(accountNo)));
            resultMap.put(kHEADER_KEY_STORE_TYPE, "" + cfg.getStoreTypeName());
        }
        return resultMap;
    }

    /**
     * 게임 로그를 플랫폼으로 전송합니다.
     * @param activity {@link android.app.Activity Activity}의 인스턴스입니다.
     * @param category 전송할 category
     * @param action event type (View,Click)
     * @param value banner_id,event_id 등 데이터
     * @param listener API콜백 리스너
     */
    public static void writeGameLog(Activity activity, String category, String action, String value
            , MocaaListener.ApiListener listener) {
        // The extra null check repeats the guard, because isInitialized already requires a
        // non-null instance.
        if (isInitialized(listener)) {
            MocaaSdkCore sdk = getSdk();
            if (sdk != null) {
                sdk.sendGameLog(activity, category, action, value, listener);
            }
        }
    }

    /**
     * Package-private counterpart of writeGameLog that sends through sendPlatformLog instead of
     * sendGameLog.
     */
    static void writePlatformLog(Activity activity, String category, String action, String value
            , MocaaListener.ApiListener listener) {
        if (isInitialized(listener)) {
            MocaaSdkCore sdk = getSdk();
            if (sdk != null) {
                sdk.sendPlatformLog(activity, category, action, value, listener);
            }
        }
    }

    /**
     * platform에 배너 정보 & 이벤트 로그를 전송.
     *
     * @param activity         {@link android.app.Activity Activity}의 인스턴스입니다.
     * @param bannerId         배너 아이디
     * @param bannerCode       배너 코드
     * @param eventType        이벤트 타입 : VIEW, CLICK 등
     * @param providerListener 결과 리스너
     */
    public static void writePlatformLogByBannerInfo(Activity activity, int bannerId,
            String bannerCode, String eventType,
            MocaaListener.ApiListener providerListener) {
        // Any exception while building or sending the banner log is swallowed, so this method
        // never throws and the listener gets no callback in that case.
        try {
            if (isInitialized(providerListener)) {
                MocaaSdkCore sdk = getSdk();
                if (sdk != null) {
                    ClientConfig config = sdk.getConfig();
                    if (config != null) {
                        Date currentDate = new Date();
                        JSONObject dataObject = new JSONObject();
                        // Every string field goes through nullToEmpty so the JSON holds empty
                        // strings instead of missing keys or null values.
                        dataObject.put("store_type",
                                RequestUtils.nullToEmpty(config.getStoreTypeName()));
                        dataObject.put("banner_id", bannerId);
                        dataObject.put("banner_code", RequestUtils.nullToEmpty(bannerCode));
                        dataObject.put("event_type", RequestUtils.nullToEmpty(eventType));
                        dataObject.put("country",
                                RequestUtils.nullToEmpty(MocaaDevice.getCountryCode()));
                        dataObject.put("language",
                                RequestUtils.nullToEmpty(MocaaDevice.getLanguageCode()));
                        dataObject.put("os_type", RequestUtils.nullToEmpty(MocaaDevice.getOSType()));
                        dataObject.put("device_model",
                                RequestUtils.nullToEmpty(MocaaDevice.getModelName()));
                        dataObject.put("local_time",
                                RequestUtils.nullToEmpty(MocaaDevice.getLocalTime()));
                        dataObject.put("time_zone",
                                RequestUtils.nullToEmpty(MocaaDevice.getTimezone()));
                        dataObject.put("os_version",
                                RequestUtils.nullToEmpty(MocaaDevice.getOSVersion()));
                        dataObject.put("app_version",
                                RequestUtils.nullToEmpty(MocaaDevice.getAppVersion(activity)));
                        dataObject.put("sdk_version", RequestUtils.nullToEmpty(SDK_VERSION));
                        dataObject.put("uuid", RequestUtils.nullToEmpty(MocaaDevice.getCachedUUID()));
                        dataObject.put("pin_id", RequestUtils.nullToEmpty(sdk.getPendingLink()));
                        // game_account_no is sent as a number, 0 when there is no account, unlike
                        // the header form, which is encrypted text.
                        dataObject.put("game_account_no", sdk.getGameAccountNo());

                        // The banner log is sent with the category and action pair "1001", "1001".
                        sdk.sendPlatformLogWithJson(activity, dataObject, "1001", "1001",
                                providerListener);
                    }
                }
            }
        } catch (JSONException e) {

        } catch (Exception e) {

        }
    }


    /**
     * 내부적으로 사용되는 GoogleApiClient를 반환합니다.
     * @return {@link com.google.android.gms.common.api.GoogleApiClient GoogleApiClient}
     */
    public static GoogleApiClient getGoogleApiClient() {
        // Several Play Game Service, achievement, leaderboard and deep link methods below have no
        // initialization check and need a live SDK instance.
        return getSdk().getGoogleApiClient();
    }

    /**
     * PlayGameService 서비스를 연결합니다.
     * @param activity {@link android.app.Activity Activity}의 인스턴스입니다.
     * @param listener API콜백 리스너
     */
    public static void connectPlayGameService(Activity activity,
            MocaaListener.ApiListener listener) {
        if (isInitialized(listener)) {
            getSdk().signIn(activity, listener);
        }
    }

    /**
     * PlayGameService 서비스를 연결 해제합니다.
     * @param activity {@link android.app.Activity Activity}의 인스턴스입니다.
     * @param listener API콜백 리스너
     */
    public static void disconnectPlayGameService(Activity activity,
            MocaaListener.ApiListener listener) {
        if (isInitialized(listener)) {
            getSdk().signOut(activity, listener);
        }
    }

    /**
     * PlayGameService를 연결 여부를 반환합니다.
     *
     * @return 연결 여부 <code>boolean</code>
     */
    public static boolean isConnectedPlayGameService() {
        return getSdk().isPlayGameConnected();
    }

    /**
     * 설정에서 play game service 사용 여부를 반환합니다.
     * @param activity {@link android.app.Activity Activity}의 인스턴스입니다.
     * @return the play game service
     */
    @Deprecated
    public static boolean usePlayGameService(Activity activity) {
        // The activity argument is not used; the value comes from the current config.
        return getSdk().getConfig().getUsePlayGameService();
    }

    /**
     * 설정된 PlayGameService 사용 타입을 반환합니다.
     *
     * @param activity {@link android.app.Activity Activity}의 인스턴스입니다.
     * @return the GetPlayGameServiceType
     */
    public static GetPlayGameServiceType getPlayGameService(Activity activity) {
        // The activity argument is not used; the value comes from the current config.
        return getSdk().getConfig().getPlayGameServiceType();
    }

    /**
     * 딥링크 데이터를 SDK에 전달합니다.
     *
     * @param deepLink deep link
     */
    public static void notifyDeepLink(Map<String, Object> deepLink) {
        getSdk().deliverDeepLink(deepLink);
    }

    /**
     * 딥링크 핸들러를 등록합니다.
     *
     * @param activity
     *            {@link android.app.Activity Activity}의 인스턴스입니다.
     * @param deepLinkListener
     *            DeepLink 데이터를 전달받을 리스너
     */
    public static void registerDeepLinkHandler(Activity activity,
            MocaaListener.DeepLinkListener deepLinkListener) {
        getSdk().setDeepLinkListener(activity, deepLinkListener);
    }

    /**
     * WebZen에 연결된 계정을 로그아웃합니다.
     * @param activity {@link android.app.Activity Activity}의 인스턴스입니다.
     * @param accountNo 로그아웃 할 계정
     * @param listener API콜백 리스너
     */
    public static void logout(Activity activity, int accountNo, MocaaListener.ApiListener listener) {
        if (isInitialized(listener)) {
            getSdk().logout(activity, accountNo, listener);
        }
    }

    /**
     * Tag 등록 메소드 입니다. 등록할 태그명을 입력합니다.
     * @param activity {@link android.app.Activity Activity}의 인스턴스입니다.
     * @param listener API콜백 리스너
     */
    public static void registTag(Activity activity, String tag,
            MocaaListener.ApiListener listener) {
        if (isInitialized(listener)) {
            getSdk().registTag(activity, tag, listener);
        }
    }

    /**
     * Tag 삭제 메소드 입니다. 삭제할 태그명을 입력합니다.
     * @param activity {@link android.app.Activity Activity}의 인스턴스입니다.
     * @param listener API콜백 리스너
     */
    public static void deleteTag(Activity activity, String tag,
            MocaaListener.ApiListener listener) {
        if (isInitialized(listener)) {
            getSdk().deleteTag(activity, tag, listener);
        }
    }

    /**
     * Achievement를 증가시킵니다.
     * @param achievementId 업적 아이디
     * @param numSteps 단계 수
     */
    public static void incrementAchievement(String achievementId, int numSteps) {
        getSdk().incrementAchievement(achievementId, numSteps);
    }

    /**
     * Achievement를 해금시킵니다.
     * @param achievementId 업적 아이디
     */
    public static void unlockAchievement(String achievementId) {
        getSdk().unlockAchievement(achievementId);
    }

    /**
     * 리더보드에 스코어를 제출합니다.
     *
     * @param leaderboardId 리더보드 아이디
     * @param score         스코어
     */
    public static void submitLeaderboardScore(String leaderboardId, long score) {
        getSdk().submitLeaderboardScore(leaderboardId, score);
    }

    /**
     * 서비스 약관 및 개인정보 정책 url을 반환합니다. 초기화 전에는 빈 값을 반환합니다.
     *
     * @param webId webId
     * @return policyInfo {@link org.json.JSONObject JSONObject}
     */
    public static JSONObject getPolicyUrl(String webId) {
        // Before initialization, a JSON object with both keys set to empty strings is returned, so
        // callers can read servicePolicy and privacyPolicy without checking for null.
        if (!isInitialized()) {
            JSONObject policyInfo = new JSONObject();
            try {
                policyInfo.put("servicePolicy", "");
                policyInfo.put("privacyPolicy", "");
            }
            catch (JSONException e) {
                // Nothing to do.
            }
            return policyInfo;
        }

        return getSdk().getPolicies(webId);
    }

    /**
     * Achievement List를 Load 합니다.
     * @param activity {@link android.app.Activity Activity}의 인스턴스입니다.
     * @param listener Achievement List Listener
     */
    public static void loadAchievements(Activity activity,
            MocaaListener.LoadAchievementsListener listener) {
        if (isInitialized(listener)) {
            getSdk().loadAchievements(activity, listener);
        }
    }

    /**
     * 정의한 leaderBoard에 대한 화면을 플레이게임서비스 app을 통해 실행합니다.
     * @param activity {@link android.app.Activity Activity}의 인스턴스입니다.
     * @param leaderboardId leaderBoard Id
     */
    public static void displayLeaderboard(Activity activity, String leaderboardId) {
        getSdk().displayLeaderboard(activity, leaderboardId);
    }

    /**
     * 정의한 Achievement List에 대한 화면을 플레이게임서비스 app을 통해 실행합니다.
     * @param activity {@link android.app.Activity Activity}의 인스턴스입니다.
     */
    public static void displayAchievements(Activity activity) {
        getSdk().displayAchievements(activity);
    }

    /**
     * android advertising id 를 반환하는 메소드입니다.
     *
     * @return android advertising id
     */
    public static String getADID() {
        // These device getters read MocaaDevice directly and do not need initialize.
        return MocaaDevice.getAdvertisingId();
    }


    /**
     * 디바이스의 국가 코드를 반환합니다.
     *
     * @return country code
     */
    public static String getCountryCode() {
        return MocaaDevice.getCountryCode();
    }

    /**
     * 디바이스의 locale language를 반환합니다.
     *
     * @return locale language
     */
    public static String getLanguageCode() {
        return MocaaDevice.getLanguageCode();
    }

    /**
     * Session monitoring is stopped before the reference is dropped, and nothing happens when no
     * instance exists, so calling this twice is harmless.
     */
    static void removeSdk() {
        if (sSdkInstance != null) {
            sSdkInstance.stopSessionMonitoring();
            sSdkInstance = null;
        }
    }

    /**
     * May return null before initialize or after onDestroy; public methods without an
     * isInitialized check dereference this directly.
     */
    static MocaaSdkCore getSdk() {
        return sSdkInstance;
    }
}

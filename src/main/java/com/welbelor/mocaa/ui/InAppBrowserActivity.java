/*
 * Hosts a WebView whose setup and behaviour are chosen by the launching intent's extras, and which
 * reports back to its caller through the activity result. onCreate clears cookies, copies the
 * extras into fields (initData), builds and configures the views from those fields (setupView),
 * then loads the URL, so the fields must be filled before the other two steps run. The activity
 * type selects one of three WebViewClient subclasses: a general viewer that handles banner store
 * and intent links and deep links, a login client that returns a code and state from a
 * package-scheme redirect, and a coupon client that passes a coupon code to HostActivity. All
 * three share the activity's progress bar, back button and banner fields, and finish() stores the
 * "don't open" checkbox choices before closing.
 */
package com.welbelor.mocaa.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbelor.mocaa.MocaaSDK;
import com.welbelor.mocaa.R;
import com.welbelor.mocaa.Logger;
import com.welbelor.mocaa.MocaaUtils;

import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Results sent to the caller: RESULT_CANCELED from the close buttons, RESULT_OK with "code" and
 * "state" from the login flow, and kRESULT_CODE_EXCEPTION when the first load throws.
 */
public class InAppBrowserActivity extends Activity {

    /*=========================================================================
    ** # 전역 변수
    ** -----------------------------------------------------------------------*/

    private static final String TAG = Logger.ApiModule.MocaaInAppBrowser.toString();

    /**
     * Each key's string equals its constant name. The caller puts extras under these keys, and
     * initData reads the ones that configure the screen.
     */
    public static final String kKEY_COUPON_NONCE = "kKEY_COUPON_NONCE";
    public static final String kKEY_COUPON_RESULT = "kKEY_COUPON_RESULT";
    public static final String kKEY_ACTIVITY_TYPE = "kKEY_ACTIVITY_TYPE";
    public static final String kKEY_LINK_TARGET = "kKEY_LINK_TARGET";
    public static final String kKEY_URL = "kKEY_URL";
    public static final String kKEY_USE_TOP_FRAME = "kKEY_USE_TOP_FRAME";
    public static final String kKEY_USE_BOTTOM_FRAME = "kKEY_USE_BOTTOM_FRAME";
    public static final String kKEY_USE_DO_NOT_OPEN_AGAIN = "kKEY_USE_DO_NOT_OPEN_AGAIN";
    public static final String kKEY_USE_DO_NOT_OPEN_TODAY = "kKEY_USE_DO_NOT_OPEN_TODAY";
    public static final String kKEY_USE_USE_SCROLL_TOP = "kKEY_USE_USE_SCROLL_TOP";
    public static final String kKEY_AUTH_HEADER = "kKEY_AUTH_HEADER";
    public static final String kKEY_USE_IMAGE_HTML_FRAME = "kKEY_USE_IMAGE_HTML_FRAME";
    /**
     * The banner id and code keys are also reused as extras in the result that the close buttons
     * send back.
     */
    public static final String kIS_BANNER = "kIS_BANNER";
    public static final String kBANNER_ID = "kBANNER_ID";
    public static final String kBANNER_CODE = "kBANNER_CODE";

    /**
     * createWebViewClient maps each of these values to a client. Any other value throws
     * IllegalArgumentException while setupView runs inside onCreate.
     */
    public static final int kACTIVITY_TYPE_VIEW = 0;
    public static final int kACTIVITY_TYPE_LOGIN = 1;
    public static final int kACTIVITY_TYPE_COUPON = 2;

    /**
     * loadUrl sets this result code, attaching an "exception" extra holding JSON text when the
     * exception can be converted.
     */
    public static final int kRESULT_CODE_EXCEPTION = 3000;

    // 상단 프레임 사용 시 컨텐츠 상단 여백.
    private static final int kMARGIN_TOP_DP = 44;
    // 하단 프레임 사용 시 컨텐츠 하단 여백.
    private static final int kMARGIN_BOTTOM_DP = 44;
    // 스크롤 탑 애니메이션 지속 시간.
    private static final int kDURATION_SCROLL_TOP = 700;

    /**
     * Overwritten by initData. A missing extra reads as 0, which selects the plain view type.
     */
    private int mActivityType = 0;
    /**
     * Serves both as the page that loadUrl opens and as the entry that finish() adds to the
     * do-not-open lists. It is null if the extra was not supplied.
     */
    private String mContentUrl = "";

    private boolean mUseTopFrame = false;
    private boolean mUseBottomFrame = false;
    private boolean mUseDoNotOpenToday = false;
    private boolean mUseDoNotOpenAgain = false;
    private boolean mUseScrollTop = false;
    /**
     * When true, loadUrl sends the headers from MocaaSDK.getWebViewHeader with the first request
     * only; later navigations are made by the WebView itself.
     */
    private boolean mAuthHeader = false;
    /**
     * Gates banner logging and the intent/market link handling. The id and code are read only when
     * this is true; otherwise they stay 0 and "".
     */
    private boolean mIsBanner = false;
    private int mBannerId = 0;
    private String mBannerCode = "";


    /*=========================================================================
    ** # UI 변수
    ** -----------------------------------------------------------------------*/

    /**
     * 상단의 윈도우 종료 버튼.
     */
    Button mBtnCloseWindow;

    /**
     * 뒤로 가기 버튼.
     */
    Button mBtnBack;

    /**
     * 윈도우 창.
     */
    WebView mWebView;

    /**
     * 프로그레스 바.
     */
    ProgressBar mProgressBar;

    /**
     * 오늘 그만 보기.
     */
    CheckBox mDontOpenToday;

    /**
     * 더이상 보지 않음.
     */
    CheckBox mDontOpenNever;

    /**
     * Ensures the banner "view" log is posted only once per activity instance, on the first page
     * that finishes loading, and not on later navigations.
     */
    private boolean mLoadedBannerUrl = false;



    /*=========================================================================
    ** # 웹뷰 이벤트 처리.
    ** -----------------------------------------------------------------------*/

    /**
     * 인앱 브라우저 웹뷰 이벤트 처리기.
     * <p/>
     * - 원하는 컨텐츠로 이동하고, 배너 링크와 딥링크를 처리하며 이벤트를 로깅한다.
     */
    private class InAppWebViewClient extends WebViewClient {

        /**
         * Printed in the debug logs next to each new URL.
         */
        private String preUrl = "";

        public InAppWebViewClient() {
            super();
        }

        /**
         * The progress bar is visible from the start of a page load until onPageFinished or
         * onReceivedError hides it.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Logger.logDebug(TAG, "[star] pre url : " + preUrl);
            Logger.logDebug(TAG, "[star]     url : " + url);
            super.onPageStarted(view, url, favicon);
            showProgress();
        }

        @Override
        public void onPageFinished(final WebView view, final String url) {
            super.onPageFinished(view, url);
            hideProgress();
            refreshBackButton();
            // Only the first finished page of a banner logs "view", because the flag is set before
            // the log call.
            if (mIsBanner && !mLoadedBannerUrl) {
                mLoadedBannerUrl = true;
                MocaaSDK.writePlatformLogByBannerInfo(InAppBrowserActivity.this, mBannerId, mBannerCode, "view", null);
            }
        }

        /**
         * Hides the spinner and updates the back button before the default handling, so a failed
         * load does not leave the progress bar showing.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            hideProgress();
            refreshBackButton();
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            Logger.logDebug(TAG, "[over] pre url : " + preUrl);
            Logger.logDebug(TAG, "[over]     url : " + url);

            // Stays true for all three special branches even when they throw, so the WebView never
            // tries to load those schemes itself.
            boolean isHandle = true;

            // Intent URIs from banner pages pass through restrictToBrowsable before launch. If the
            // target package has no launch intent, the user is sent to its store page instead. An
            // intent that names no package is launched as it is.
            if (mIsBanner && url != null && url.startsWith("intent://")) {
                try {
                    Intent intent = restrictToBrowsable(Intent.parseUri(url, Intent.URI_INTENT_SCHEME /* flags */));
                    if (intent.getPackage() == null || getPackageManager().getLaunchIntentForPackage(intent.getPackage()) != null) {
                        startActivity(intent);
                    } else {
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                        marketIntent.setData(Uri.parse("market://details?id=" + intent.getPackage()));
                        startActivity(marketIntent);
                    }

                    // 사용자가 링크를 클릭 했음을 기록한다.
                    MocaaSDK.writePlatformLogByBannerInfo(InAppBrowserActivity.this, mBannerId, mBannerCode, "link", null);

                } catch (Exception e) {
                    // A parse failure or a missing activity is printed here. The "link" log is
                    // then skipped, because it comes after startActivity.
                    e.printStackTrace();
                }
            } else if (mIsBanner && url != null && url.startsWith("market://")) {
                try {
                    // Market links are parsed with the intent scheme flag as well. A device with
                    // no store app leaves the link unopened.
                    Intent intent = restrictToBrowsable(Intent.parseUri(url, Intent.URI_INTENT_SCHEME /* flags */));
                    if (intent != null) {
                        startActivity(intent);
                    }

                    // 사용자가 링크를 클릭 했음을 기록한다.
                    MocaaSDK.writePlatformLogByBannerInfo(InAppBrowserActivity.this, mBannerId, mBannerCode, "link", null);

                } catch (URISyntaxException | ActivityNotFoundException e) {
                    // Only these two exception types are caught here. When startActivity fails,
                    // the "link" log is not written.
                    e.printStackTrace();
                }
            } else if (url != null && url.toLowerCase().startsWith("wmp://deeplink#")) {
                try {
                    Map<String, Object> param = new HashMap<>();
                    param.put("deep_link", URLDecoder.decode(url, "utf-8"));

                    MocaaSDK.notifyDeepLink(param);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // The base implementation returns false, which lets the WebView load the URL
                // itself.
                isHandle = super.shouldOverrideUrlLoading(view, url);
            }


            return isHandle;
        }
    }

    /**
     * Intercepts every navigation. URLs starting with the finish prefix end the activity with the
     * login result, and all other URLs are reloaded into the same view.
     */
    private class InAppWebLoginClient extends WebViewClient {

        private String preUrl = "";

        public InAppWebLoginClient() {
            super();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Logger.logDebug(TAG, "[star] pre url : " + preUrl);
            Logger.logDebug(TAG, "[star]     url : " + url);
            super.onPageStarted(view, url, favicon);
            showProgress();
        }

        @Override
        public void onPageFinished(final WebView view, final String url) {
            super.onPageFinished(view, url);
            hideProgress();
            refreshBackButton();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            hideProgress();
            refreshBackButton();
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            Logger.logDebug(TAG, "[over] pre url : " + preUrl);
            Logger.logDebug(TAG, "[over]     url : " + url);

            // Stays null when decoding fails, for example on a malformed % escape. isFinishUrl
            // treats null as "not finished", so the raw URL is loaded instead.
            String decodedUrl = null;
            try {
                decodedUrl = URLDecoder.decode(url, "utf-8");
            } catch (Exception ignore) {
            }

            if (isFinishUrl(decodedUrl)) {
                finishWithCode(decodedUrl);
            } else {
                // Loads the original, still-encoded URL. Returning true below stops the WebView
                // from also loading it on its own.
                view.loadUrl(url);
            }

            return true;

        }

        String finishUrlPrefix() {
            return getApplicationContext().getPackageName() + "://" + "mocaa";
        }

        boolean isFinishUrl(String url) {

            boolean isFinish = false;
            if (url != null) {
                String pre = finishUrlPrefix();
                String preBig = pre.toUpperCase();

                if (url.startsWith(pre) || url.startsWith(preBig)) {
                    isFinish = true;
                }
            }

            return isFinish;
        }

        private void finishWithCode(String url) {
            String prefix = finishUrlPrefix();
            url.substring(prefix.length());
            Uri parsed = Uri.parse(url);
            String code = parsed.getQueryParameter("code");

            Intent dropIntent = new Intent();
            dropIntent.putExtra("code", code);
            dropIntent.putExtra("state", parsed.getQueryParameter("state"));

            // The login result is delivered as RESULT_OK with the "code" and "state" extras. The
            // code may be null when the finish URL had no code parameter.
            setResult(RESULT_OK, dropIntent);
            finish();
        }


    }

    /**
     * 인앱 웹 브라우저 웹뷰 이벤트 처리기(쿠폰).
     * <p/>
     * - 쿠폰 완료 URL을 감지해 쿠폰 리스너를 호출한다. - 페이지 별로 로딩바를 제어한다.
     */
    private class InAppWebCouponClient extends WebViewClient {

        /**
         * The two prefixes differ only in the case of the scheme and have the same length, 13
         * characters. That is why finishWithCode can strip kCOMPLETE_PREFIX's length from a URL
         * matching either one.
         */
        private static final String kCOMPLETE_PREFIX = "wmp://Coupon#";
        private static final String kCOMPLETE_PREFIX_LOWVERSION = "WMP://Coupon#";

        private String preUrl = "";

        public InAppWebCouponClient() {
            super();
        }

        /**
         * 쿠폰 완료 URL에서 쿠폰 코드를 추출해 리스너에 전달한다.
         *
         * @param url 콜백 받은 URL
         */
        private void finishWithCode(String url) {
            final String couponCode = url.substring(kCOMPLETE_PREFIX.length());

            HostActivity.raiseCouponListener(couponCode);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Logger.logDebug(TAG, "[star] pre url : " + preUrl);
            Logger.logDebug(TAG, "[star]     url : " + url);
            super.onPageStarted(view, url, favicon);
            showProgress();
        }

        @Override
        public void onPageFinished(final WebView view, final String url) {
            super.onPageFinished(view, url);
            hideProgress();
            refreshBackButton();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            hideProgress();
            refreshBackButton();
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            Logger.logDebug(TAG, "[over] pre url : " + preUrl);
            Logger.logDebug(TAG, "[over]     url : " + url);

            // A URL that can't be decoded is compared as it is.
            String decodedUrl = url;
            try {
                decodedUrl = URLDecoder.decode(url, "utf-8");
            } catch (Exception ignore) {
            }

            // If the URL decodes to a completion URL, it is never loaded. Every other URL is
            // loaded into the same view.
            if (!decodedUrl.startsWith(kCOMPLETE_PREFIX)
                    && !decodedUrl.startsWith(kCOMPLETE_PREFIX_LOWVERSION)) {
                view.loadUrl(url);
                // Remembers the last URL passed on, so the next log lines can print it.
                preUrl = url;
            } else {
                finishWithCode(decodedUrl);
            }

            return true;
        }
    }

    /**
     * 인앱 브라우저 크롬 이벤트 처리기.
     * <p/>
     * - 새 창 요청을 외부 브라우저로 연결한다.
     */
    private class InAppWebChromeClient extends WebChromeClient {

        public InAppWebChromeClient() {
            super();
        }

        /**
         * Progress is shown and hidden by the WebViewClient callbacks, so this override is left
         * empty.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        }

        /**
         * Installed only for the view type. Accepting the request hands the page a child WebView
         * that never displays content; instead, whatever URL it is asked to load is sent to an
         * external app.
         */
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            WebView newWebView = new WebView(InAppBrowserActivity.this);
            view.addView(newWebView);
            // The new WebView must be placed in the transport and the message sent, or the page's
            // new window gets nothing to navigate.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();
            // Every URL the popup tries to load is opened with ACTION_VIEW. Returning true stops
            // the popup from loading it itself, and a device with no handler only prints the
            // error.
            newWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view1, String url) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            });

            if (mIsBanner) {
                MocaaSDK.writePlatformLogByBannerInfo(InAppBrowserActivity.this, mBannerId, mBannerCode, "link", null);
            }

            return true;

        }
    }



    /*=========================================================================
    ** # 초기화
    ** -----------------------------------------------------------------------*/

    /**
     * 화면을 초기화 한다.
     */
    private void setupView() {
        // Must run after initData, because the visibility choices and client selection below read
        // the fields it fills.
        mProgressBar = (ProgressBar) findViewById(R.id.proWebLoading);
        mProgressBar.setVisibility(View.GONE);

        mBtnCloseWindow = (Button) findViewById(R.id.btnCloseWindow);
        // Both close buttons return RESULT_CANCELED, adding the banner id and code for banners.
        // finish() then records any checked do-not-open boxes.
        mBtnCloseWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mIsBanner) {
                    setResult(RESULT_CANCELED);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra(kBANNER_ID, mBannerId);
                    intent.putExtra(kBANNER_CODE, mBannerCode);
                    setResult(RESULT_CANCELED, intent);
                }
                finish();
            }
        });

        Button btnCloseWindowBottom = (Button) findViewById(R.id.btnCloseWindowBottom);
        btnCloseWindowBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mIsBanner) {
                    setResult(RESULT_CANCELED);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra(kBANNER_ID, mBannerId);
                    intent.putExtra(kBANNER_CODE, mBannerCode);
                    setResult(RESULT_CANCELED, intent);
                }
                finish();
            }
        });

        Button btnScrollTop = (Button) findViewById(R.id.btnScrollTop);
        btnScrollTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveTopScroll();
            }
        });

        mBtnBack = (Button) findViewById(R.id.btnBack);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing when there is no history to go back to.
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                }
            }
        });


        mDontOpenToday = (CheckBox) findViewById(R.id.chkDontOpenToday);
        mDontOpenNever = (CheckBox) findViewById(R.id.chkDontOpenNaver);

        TextView txtDontOpenToday = (TextView) findViewById(R.id.txtDontOpenToday);
        TextView txtDontOpenNever = (TextView) findViewById(R.id.txtDontOpenNaver);

        mWebView = (WebView) findViewById(R.id.webContentView);
        mWebView.setVerticalScrollbarOverlay(true);
        mWebView.setHorizontalScrollbarOverlay(true);
        // The client depends on mActivityType, and an unknown type throws here.
        mWebView.setWebViewClient(createWebViewClient());

        if (mActivityType == kACTIVITY_TYPE_VIEW) {
            // 일반 보기 타입에서만 크롬 클라이언트를 사용한다.
            mWebView.setWebChromeClient(new InAppWebChromeClient());
        }

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // Allowing window.open and multiple windows is what routes popup requests to
        // InAppWebChromeClient.onCreateWindow, which is set only for the view type.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptEnabled(true);

        // Margins are in dp. Each becomes kMARGIN_TOP_DP or kMARGIN_BOTTOM_DP (44) only when the
        // matching frame is shown, so the content is not hidden under the frame.
        float contentsTopMarginDp = 0;
        float contentsBottomMarginDp = 0;

        View topFrame = findViewById(R.id.layoutTop);
        View bottomFrame = findViewById(R.id.layoutBottom);

        if (!mUseTopFrame) {
            topFrame.setVisibility(View.GONE);
        } else {
            contentsTopMarginDp = InAppBrowserActivity.kMARGIN_TOP_DP;
        }

        if (!mUseBottomFrame) {
            bottomFrame.setVisibility(View.GONE);
        } else {
            // 하단 프레임을 사용할 경우 스크롤 탑 버튼을 가린다.
            btnScrollTop.setVisibility(View.GONE);
            contentsBottomMarginDp = InAppBrowserActivity.kMARGIN_BOTTOM_DP;
        }

        // Taken with the bottom-frame branch above, the scroll-top button stays visible only when
        // scroll-top is enabled and no bottom frame is used.
        if (!mUseScrollTop) {
            // 스크롤 탑을 사용하지 않을 때 안보이게 한다.
            btnScrollTop.setVisibility(View.GONE);
        }

        if (!mUseDoNotOpenAgain) {
            mDontOpenNever.setVisibility(View.GONE);
            txtDontOpenNever.setVisibility(View.GONE);
        }

        if (!mUseDoNotOpenToday) {
            mDontOpenToday.setVisibility(View.GONE);
            txtDontOpenToday.setVisibility(View.GONE);
        }

        // The cast requires the WebView's parent in the layout to be a RelativeLayout. The margins
        // are set before the first layout pass, because this runs from onCreate.
        RelativeLayout.LayoutParams contentLayout = (RelativeLayout.LayoutParams) mWebView.getLayoutParams();
        contentLayout.setMargins(
                0,
                (int) MocaaUtils.dpToPixel(this, contentsTopMarginDp),
                0,
                (int) MocaaUtils.dpToPixel(this, contentsBottomMarginDp));
    }



    /*=========================================================================
    ** # 액티비티 life cycle 이벤트 처리.
    ** -----------------------------------------------------------------------*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wzinappbrowser);
        // 배경을 하얗게 만든다.
        getWindow().getDecorView().getRootView().setBackgroundColor(Color.WHITE);

        // 쿠키 초기화 시킨다.
        clearCookies();

        // launch 옵션을 가져온다.
        initData();
        // Must follow initData, since both setupView and loadUrl read the fields it fills. Cookies
        // are cleared before the first request is made.
        setupView();
        loadUrl();
    }


    /**
     * Reached from the close buttons, deep links, a loadUrl failure and the default back handling.
     * It relies on setupView having assigned the checkboxes, and the same URL can be added to both
     * lists.
     */
    @Override
    public void finish() {
        if (mUseDoNotOpenAgain && mDontOpenNever.isChecked()) {
            MocaaDoNotOpenNeverList.getInstance(this).addURL(mContentUrl);
        }

        if (mUseDoNotOpenToday && mDontOpenToday.isChecked()) {
            MocaaDoNotOpenTodayList.getInstance(this).addURL(mContentUrl);
        }

        super.finish();
    }

    /**
     * 저장된 쿠키 삭제.
     */
    private void clearCookies() {
        try {
            CookieManager cookieManager = CookieManager.getInstance();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // After removal, the callback flushes the cookie store so the deletion is written
                // to storage.
                cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                    @Override
                    public void onReceiveValue(Boolean aBoolean) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            CookieManager.getInstance().flush();
                        }
                    }
                });
            } else {
                // Before Lollipop, cookie changes are written through CookieSyncManager, which is
                // created here when no instance is returned.
                CookieSyncManager cookieSyncManager = CookieSyncManager.getInstance();
                if (cookieSyncManager == null) {
                    cookieSyncManager = CookieSyncManager.createInstance(this);
                }

                cookieManager.removeAllCookie();
                cookieSyncManager.sync();
            }
        } catch (Exception e) {
            // A failure is only logged, and the activity goes on to load the page.
            Logger.logError(TAG, "Exception : " + e);
        }

    }

    /**
     * 액티비티 호출 시 전달 받은 데이터를 처리한다.
     */
    private void initData() {
        // The launching intent must carry extras. Missing boolean keys read as false, and missing
        // int keys read as 0.
        Bundle extras = getIntent().getExtras();

        mActivityType = extras.getInt(InAppBrowserActivity.kKEY_ACTIVITY_TYPE);
        mContentUrl = extras.getString(InAppBrowserActivity.kKEY_URL);
        mUseTopFrame = extras.getBoolean(kKEY_USE_TOP_FRAME);
        mUseBottomFrame = extras.getBoolean(kKEY_USE_BOTTOM_FRAME);
        mUseDoNotOpenAgain = extras.getBoolean(kKEY_USE_DO_NOT_OPEN_AGAIN);
        mUseDoNotOpenToday = extras.getBoolean(kKEY_USE_DO_NOT_OPEN_TODAY);
        mUseScrollTop = extras.getBoolean(InAppBrowserActivity.kKEY_USE_USE_SCROLL_TOP);
        mAuthHeader = extras.getBoolean(kKEY_AUTH_HEADER);
        mIsBanner = extras.getBoolean(InAppBrowserActivity.kIS_BANNER);
        if (mIsBanner) {
            mBannerId = extras.getInt(InAppBrowserActivity.kBANNER_ID);
            mBannerCode = extras.getString(InAppBrowserActivity.kBANNER_CODE);
        }
    }

    /*=========================================================================
    ** # UI 동작
    ** -----------------------------------------------------------------------*/

    /**
     * 프로그레스 바를 보여준다.
     */
    private void showProgress() {
        // Guards against a client callback arriving before setupView has assigned the bar.
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 프로그레스 바를 숨긴다.
     */
    private void hideProgress() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * 스크롤을 상단으로 움직인다.
     */
    private void moveTopScroll() {
        // ObjectAnimator needs API 11 or higher, which is the first level above GINGERBREAD_MR1.
        // Both scroll offsets are animated to 0 at the same time over 700 ms.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            ObjectAnimator animatorScrollX = ObjectAnimator.ofInt(mWebView, "scrollX", 0);
            ObjectAnimator animatorScrollY = ObjectAnimator.ofInt(mWebView, "scrollY", 0);
            AnimatorSet set = new AnimatorSet();
            set.setDuration(InAppBrowserActivity.kDURATION_SCROLL_TOP);
            set.playTogether(animatorScrollX, animatorScrollY);
            set.start();
        } else {
            // 허니콤 미만 버전은 애니메이션 없이 상단으로 이동한다.
            mWebView.scrollTo(0, 0);
        }
    }

    /**
     * 상단바의 뒤로 버튼 사용 여부를 변경한다.
     */
    private void refreshBackButton() {
        // The back button is updated only when the top frame is shown. INVISIBLE keeps its space
        // in the layout so the frame does not shift.
        if (mUseTopFrame) {
            if (!mWebView.canGoBack()) {
                mBtnBack.setVisibility(View.INVISIBLE);
            } else {
                mBtnBack.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 액티비티 타입에 맞는 웹뷰 이벤트 처리기를 생성한다.
     *
     * @return 웹뷰 이벤트 처리기
     */
    private WebViewClient createWebViewClient() {
        // Login returns the authorization redirect, coupon passes the code to HostActivity, and
        // view handles banner and deep links.
        switch (mActivityType) {
            case InAppBrowserActivity.kACTIVITY_TYPE_LOGIN:
                return new InAppWebLoginClient();
            case InAppBrowserActivity.kACTIVITY_TYPE_COUPON:
                return new InAppWebCouponClient();
            case InAppBrowserActivity.kACTIVITY_TYPE_VIEW:
                return new InAppWebViewClient();
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * 웹 컨텐츠에서 전달된 인텐트를 브라우저에서 열 수 있는 형태로 제한한다.
     *
     * @param intent 파싱된 인텐트
     * @return 제한된 인텐트
     */
    private static Intent restrictToBrowsable(Intent intent) {
        // Adds the BROWSABLE category and clears any explicit component, and also the selector on
        // API 15 and above. This means the intent resolves only through intent filters rather than
        // a named target. A null intent is returned unchanged.
        if (intent != null) {
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                intent.setSelector(null);
            }
        }
        return intent;
    }

    /**
     * 전달 받은 url로 이동한다.
     */
    private void loadUrl() {
        // Any exception thrown while starting the load ends the activity with
        // kRESULT_CODE_EXCEPTION instead of showing a blank page.
        try {
            if (mAuthHeader) {
                Map<String, String> header = MocaaSDK.getWebViewHeader();
                mWebView.loadUrl(mContentUrl, header);
            } else {
                mWebView.loadUrl(mContentUrl);
            }
        } catch (Exception e) {
            Intent data = new Intent();
            try {
                // If converting the exception to JSON fails, the result is still sent, just
                // without the "exception" extra.
                data.putExtra("exception", MocaaUtils.exceptionToJson(e, null).toString());
            } catch (Exception e1) {
            }
            setResult(InAppBrowserActivity.kRESULT_CODE_EXCEPTION, data);
            finish();
        }
    }

}

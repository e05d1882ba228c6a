/*
 * Reads a view type from the launching intent and opens in-app browser pages for a simple popup, a
 * list of banners, or a coupon, then finishes once those pages return. Results arrive in
 * onActivityResult, keyed by request code. Banner mode counts open pages in mBannerCount and
 * closes only when that count reaches zero. Listeners sit in static fields that callers set before
 * launch and that onDestroy clears when the host finishes. raiseCouponListener is a static entry
 * that other classes in the package can call to deliver coupon JSON.
 */
package com.welbelor.mocaa.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welbelor.mocaa.MocaaError;
import com.welbelor.mocaa.MocaaSDK;
import com.welbelor.mocaa.UrlParamUtils;
import com.welbelor.mocaa.result.MocaaBannerInfo;
import com.welbelor.mocaa.result.MocaaCouponResult;
import com.welbelor.mocaa.result.MocaaListener;
import com.welbelor.mocaa.result.MocaaResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 팝업 화면을 중계하는 Activity
 *
 */
public class HostActivity extends Activity {

    /**
     * Request codes that let onActivityResult tell which kind of page returned; the three values
     * only need to differ from each other.
     */
    private static final int REQ_BANNER_ACTIVITY = 9931;
    private static final int REQ_VIEWTYPE_ACTIVITY = 9933;
    private static final int REQ_COUPONTYPE_ACTIVITY = 9934;

    /**
     * Extra keys and view-type values shared with callers that build the launch intent; a view
     * type matching none of the three values opens nothing.
     */
    public static final String kKEY_VIEWTYPE = "kKEY_VIEWTYPE";
    public static final String kKEY_BANNERNAMES = "kKEY_BANNERNAMES";
    public static final String kKEY_BANNERINFOS = "kKEY_BANNERINFOS";
    public static final int kTYPE_POPUP = 1;
    public static final int kTYPE_BANNER = 2;
    public static final int kTYPE_COUPON = 3;

    /**
     * Static so callers can register before the activity exists; a later call to a setter replaces
     * the listener for every host.
     */
    private static MocaaListener.PopupListener sPopupListener;
    private static MocaaListener.CouponListener sCouponListener;

    private int mViewType = 0;
    /**
     * Banner pages launched and not yet returned; saved across recreation so the host still waits
     * for the right number of results.
     */
    private int mBannerCount = 0;

    /**
     * A URL counts as blocked if either the never-again list or the today list holds it.
     */
    private boolean checkDoNotOpenOption(String url) {
        if (MocaaDoNotOpenNeverList.getInstance(this).containsURL(url)) {
            return true;
        }
        if (MocaaDoNotOpenTodayList.getInstance(this).containsURL(url)) {
            return true;
        }
        return false;
    }

    /**
     * Listener exceptions are swallowed so finish() is always reached.
     */
    private void finishWithCloseEvent() {
        try {
            if (null != sPopupListener) {
                sPopupListener.onClosed();
            }
        } catch (Exception ex) {
            // 리스너 호출 중 발생한 예외는 무시함.
        }
        finish();
    }

    /**
     * Notifies the coupon listener rather than the popup listener, then finishes.
     */
    private void finishWithCouponInfo(int resultCode, Intent data) {
        if (null != sCouponListener) {
            sCouponListener.onClosed();
        }
        finish();
    }

    /**
     * Builds the origin URL, a '?', and the query UrlParamUtils makes from the single pair
     * nonce=<value>, e.g. nonce 7 gives a query holding nonce and 7.
     */
    private static String makeCouponUrl(String originURL, int nonce) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("nonce", Integer.toString(nonce));
        String query = UrlParamUtils.getQueryParameter(map);
        String couponUrl = String.format("%s?%s", originURL, query);
        return couponUrl;
    }

    /**
     * Malformed JSON is still reported, as a result built from the exception, so a registered
     * listener gets onResult either way; with no listener nothing is parsed.
     */
    static void raiseCouponListener(String json) {
        if (null == sCouponListener) {
            return;
        }
        try {
            JSONObject jsonParams = new JSONObject(json);
            MocaaCouponResult result = MocaaCouponResult.resultFromJSONObject(jsonParams);
            sCouponListener.onResult(result);
        } catch (JSONException ex) {
            MocaaCouponResult result = MocaaCouponResult.resultFromException(ex);
            sCouponListener.onResult(result);
        }
    }

    /**
     * Passing null unregisters; onDestroy does this when the host finishes.
     */
    public static void setCouponListener(MocaaListener.CouponListener listener) {
        sCouponListener = null;
        sCouponListener = listener;
    }

    public static void setPopupListener(MocaaListener.PopupListener listener) {
        sPopupListener = null;
        sPopupListener = listener;
    }

    /**
     * Each name in kKEY_BANNERNAMES keys a nested bundle describing one banner. Blocked banners
     * are skipped and not counted; every other banner starts its own browser page, so several
     * pages can stack. For example, three names with one blocked leave mBannerCount at 2, and the
     * host waits for two results. If all are blocked the count stays 0 and the host closes at once
     * with onClosed.
     */
    private void showBannerPopup(Bundle recvParams) {
        String[] bannerNames = recvParams.getStringArray(kKEY_BANNERNAMES);
        for (String bannerName : bannerNames) {
            Bundle nBundle = recvParams.getBundle(bannerName);
            MocaaBannerInfo bannerInfo = new MocaaBannerInfo(nBundle);
            String url = bannerInfo.getContent();
            if (checkDoNotOpenOption(url)) {
                continue;
            }
            boolean useDoNotOpenAgain = bannerInfo.getIsCloseCheckbox();
            // The banner type code, compared case-insensitively, decides whether the page uses the
            // image/HTML frame.
            boolean bannerTypeHTML = bannerInfo.getBannerType().equalsIgnoreCase("BNT001");

            Intent intent = new Intent(this, InAppBrowserActivity.class);
            intent.putExtra("kKEY_ACTIVITY_TYPE", InAppBrowserActivity.kACTIVITY_TYPE_VIEW);
            intent.putExtra("kKEY_URL", url);
            // Banner pages always show the bottom frame and the today option; the never-again
            // option follows the banner's close-checkbox flag.
            intent.putExtra("kKEY_AUTH_HEADER", true);
            intent.putExtra("kKEY_USE_TOP_FRAME", false);
            intent.putExtra("kKEY_USE_BOTTOM_FRAME", true);
            intent.putExtra("kKEY_USE_DO_NOT_OPEN_AGAIN", useDoNotOpenAgain);
            intent.putExtra("kKEY_USE_DO_NOT_OPEN_TODAY", true);
            intent.putExtra("kKEY_USE_USE_SCROLL_TOP", false);
            intent.putExtra("kKEY_USE_IMAGE_HTML_FRAME", bannerTypeHTML);

            // The banner id and code go along with the page so that its result intent can carry
            // them back for the close log in onActivityResult.
            intent.putExtra("kIS_BANNER", true);
            intent.putExtra("kBANNER_ID", bannerInfo.getBannerId());
            intent.putExtra("kBANNER_CODE", bannerInfo.getBannerCode());

            mBannerCount++;
            startActivityForResult(intent, REQ_BANNER_ACTIVITY);
        }
        if (mBannerCount <= 0) {
            if (null != sPopupListener) {
                sPopupListener.onClosed();
            }
            finish();
        }
    }

    /**
     * Coupon pages use fixed frame options; the nonce goes both into the URL and into its own
     * extra, and reads as 0 if the caller supplied none.
     */
    private void showCouponPopup(Bundle recvParams) {
        String originUrl = recvParams.getString("kKEY_URL");
        int nonce = recvParams.getInt("kKEY_COUPON_NONCE");
        String couponUrl = makeCouponUrl(originUrl, nonce);

        Intent intent = new Intent(this, InAppBrowserActivity.class);
        intent.putExtra("kKEY_ACTIVITY_TYPE", InAppBrowserActivity.kACTIVITY_TYPE_COUPON);
        intent.putExtra("kKEY_URL", couponUrl);
        intent.putExtra("kKEY_AUTH_HEADER", true);
        intent.putExtra("kKEY_USE_TOP_FRAME", true);
        intent.putExtra("kKEY_USE_BOTTOM_FRAME", false);
        intent.putExtra("kKEY_USE_DO_NOT_OPEN_AGAIN", false);
        intent.putExtra("kKEY_USE_DO_NOT_OPEN_TODAY", false);
        intent.putExtra("kKEY_USE_USE_SCROLL_TOP", true);
        intent.putExtra("kKEY_COUPON_NONCE", nonce);
        intent.putExtra("kKEY_USE_IMAGE_HTML_FRAME", false);

        startActivityForResult(intent, REQ_COUPONTYPE_ACTIVITY);
    }

    /**
     * Frame options are copied from the caller's extras, and any missing boolean reads as false. A
     * blocked URL closes the host at once with onClosed, without opening a page.
     */
    private void showSimplePopup(Bundle recvParams) {
        String url = recvParams.getString("kKEY_URL");

        if (checkDoNotOpenOption(url)) {
            if (null != sPopupListener) {
                sPopupListener.onClosed();
            }
            finish();
            return;
        }

        boolean useTopFrame = recvParams.getBoolean("kKEY_USE_TOP_FRAME");
        boolean useBottomFrame = recvParams.getBoolean("kKEY_USE_BOTTOM_FRAME");
        boolean useDoNotOpenAgain = recvParams.getBoolean("kKEY_USE_DO_NOT_OPEN_AGAIN");
        boolean useDoNotOpenToday = recvParams.getBoolean("kKEY_USE_DO_NOT_OPEN_TODAY");
        boolean useScrollTop = recvParams.getBoolean("kKEY_USE_USE_SCROLL_TOP");

        Intent intent = new Intent(this, InAppBrowserActivity.class);
        intent.putExtra("kKEY_ACTIVITY_TYPE", InAppBrowserActivity.kACTIVITY_TYPE_VIEW);
        intent.putExtra("kKEY_URL", url);
        intent.putExtra("kKEY_AUTH_HEADER", true);
        intent.putExtra("kKEY_USE_TOP_FRAME", useTopFrame);
        intent.putExtra("kKEY_USE_BOTTOM_FRAME", useBottomFrame);
        intent.putExtra("kKEY_USE_DO_NOT_OPEN_AGAIN", useDoNotOpenAgain);
        intent.putExtra("kKEY_USE_DO_NOT_OPEN_TODAY", useDoNotOpenToday);
        intent.putExtra("kKEY_USE_USE_SCROLL_TOP", useScrollTop);
        intent.putExtra("kKEY_USE_IMAGE_HTML_FRAME", false);

        startActivityForResult(intent, REQ_VIEWTYPE_ACTIVITY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For non-coupon results carrying the exception code, a popup listener that also
        // implements PopupResultListener gets an SDK_CONTENTS_EXCEPTION result. The result holds
        // the page's exception extra, or "{}" when that extra is absent.
        boolean isErrResult = (InAppBrowserActivity.kRESULT_CODE_EXCEPTION == resultCode);
        boolean isCouponPopup = (REQ_COUPONTYPE_ACTIVITY == requestCode);

        try {
            boolean isPopupResultListener = false;
            if (!isCouponPopup && null != sPopupListener) {
                isPopupResultListener = (sPopupListener instanceof MocaaListener.PopupResultListener);
            }
            // Nothing is reported unless the result is an error and the listener can take results.
            if (!isErrResult || !isPopupResultListener) {
            } else {
                String stringResult = "{}";
                if (data.hasExtra("exception")) {
                    stringResult = data.getStringExtra("exception");
                }
                MocaaResult result = MocaaResult.resultFromError(MocaaError.SDK_CONTENTS_EXCEPTION, stringResult);
                ((MocaaListener.PopupResultListener) sPopupListener).onResult(result);
            }
        } catch (Exception ex) {
            // 리스너 호출 중 발생한 예외는 무시함.
        }

        // View and coupon results close the host only if the launch type matches; a banner result
        // closes it only when the last open banner returns.
        if (REQ_VIEWTYPE_ACTIVITY == requestCode) {
            if (kTYPE_POPUP == mViewType) {
                finishWithCloseEvent();
            }
        } else if (REQ_BANNER_ACTIVITY == requestCode) {
            mBannerCount--;
            if (null != data) {
                int bannerId = data.getIntExtra("kBANNER_ID", 0);
                // Prefixing "" turns a missing code into the text "null" rather than a null
                // reference.
                String bannerCode = "" + data.getStringExtra("kBANNER_CODE");
                MocaaSDK.writePlatformLogByBannerInfo(this, bannerId, bannerCode, "close", null);
            }
            if (mBannerCount <= 0) {
                finishWithCloseEvent();
            }
        } else if (REQ_COUPONTYPE_ACTIVITY == requestCode) {
            if (kTYPE_COUPON == mViewType) {
                finishWithCouponInfo(resultCode, data);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Bundle recvParams = intent.getExtras();
        // The view type is read on every creation, recreation included, so that onActivityResult
        // can still match results against it.
        mViewType = recvParams.getInt(kKEY_VIEWTYPE);

        // A host recreated from saved state still has its pages open, so it launches none again.
        if (null != savedInstanceState) {
            mBannerCount = savedInstanceState.getInt("mBannerCount");
        } else if (kTYPE_POPUP == mViewType) {
            showSimplePopup(recvParams);
        } else if (kTYPE_BANNER == mViewType) {
            showBannerPopup(recvParams);
        } else if (kTYPE_COUPON == mViewType) {
            showCouponPopup(recvParams);
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate when the host is recreated, so pending banner results are still
        // counted.
        outState.putInt("mBannerCount", mBannerCount);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static listeners when the host finishes keeps them from outliving it and
        // from firing for a later launch that sets none. A host that is only recreated keeps them.
        if (isFinishing()) {
            // These setters are reused with null to drop both static listeners.
            setPopupListener(null);
            setCouponListener(null);
        }
    }
}

/*
 * Groups the callback interfaces through which asynchronous SDK operations report back, each typed
 * to the result class of its operation: MocaaApiResult for raw server calls, MocaaBillingResult
 * for purchases, MocaaCouponResult for coupons, and MocaaResult or MocaaAuthResult elsewhere.
 * Several interfaces pass extra values beside the result, such as user identifiers, a push
 * registration id or a list of unconsumed purchases.
 */
package com.welbelor.mocaa.result;

import com.google.android.gms.games.achievement.Achievement;

import java.util.List;

public class MocaaListener {
	public interface CancelPartnerListener {
		public void onResult(MocaaResult result);
	}

	/**
	 * The check-maintenance, disconnect and logout listeners declare no methods of their own, so
	 * an implementer writes only ApiListener's onResult taking a MocaaApiResult.
	 */
	public interface CheckMaintenanceListener extends ApiListener {
	}

	public interface CouponListener {
		public void onResult(MocaaCouponResult result);

		public void onClosed();
	}

	public interface LoginApiListener {
		public void onResult(MocaaApiResult result, String userNo, String userId);
	}

	public interface ApiListener {
		public void onResult(MocaaApiResult result);
	}

	public interface LoginResultListener {
		public void onResult(MocaaAuthResult result, String userId, String accessToken,
				String userNo);
	}

	public interface DeepLinkListener {
		public void onDeepLinkRequest(int partnerId, String data);
	}

	public interface DisconnectListener extends ApiListener {
	}

	public interface DisconnectResultListener {
		public void onResult(MocaaAuthResult result);
	}

	public interface ForceConsumeAllProductsListener {
		public void onResult(MocaaResult result);
	}

	public interface InitializeListener {
		public void onResult(MocaaResult result, boolean isValidAPK, String cliUrl);
	}

	public interface LoadAchievementsListener {
		/**
		 * Achievement is the Google Play Games services type, so this callback hands over
		 * achievements as that library defines them.
		 */
		public void onResult(MocaaResult result, List<Achievement> achievementList);
	}

	public interface LoadPartnerListener {
		public void onResult(MocaaResult result);
	}

	public interface LogoutListener extends ApiListener {}

	public interface LogoutResultListener {
		public void onResult(MocaaAuthResult result);
	}

	public interface PauseListener {
		public void onResult(MocaaResult result);
	}

	public interface PopupListener {
		public void onClosed();
	}

	/**
	 * Implementers must provide both onClosed, inherited from PopupListener, and onResult.
	 */
	public interface PopupResultListener extends PopupListener {
		public void onResult(MocaaResult result);
	}

	public interface PurchaseListener {
		public void onResult(MocaaBillingResult result);
	}

	public interface PushRegistListener {
		public void onResult(MocaaResult result, String registId);
	}

	public interface ResumeListener {
		public void onResult(MocaaResult result);
	}

	public interface SetBillingStoreListener {
		public void onResult(MocaaResult result);
	}

	public interface UnconsumedListener {
		public void onResult(MocaaResult result, List<MocaaBillingResult> unconsumedList);
	}
}

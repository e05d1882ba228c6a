/*
 * Immutable value for one banner that round-trips through a Bundle. toBundle writes each field
 * under its snake_case key, and the Bundle constructor reads the same keys back. Start and end are
 * stored as epoch milliseconds. The Date objects passed in are kept as they are, not copied, and
 * toBundle needs both to be non-null.
 */
package com.welbelor.mocaa.result;

import android.os.Bundle;

import java.util.Date;

/**
 * One banner of the /contents/banner answer. It travels between activities as a Bundle under the
 * server's own key names, with the dates as epoch milliseconds.
 */
public class MocaaBannerInfo {
	private final int mBannerId;
	private final String mBannerCode;
	private final String mBannerType;
	private final String mBannerName;
	private final String mContent;
	private final String mLink;
	private final Date mStartAt;
	private final Date mEndAt;
	private final boolean mIsCloseCheckbox;
	private final int mPriority;

	public MocaaBannerInfo(int bannerId, String bannerCode, String bannerType, String bannerName, String content,
			String link, Date startAt, Date endAt, boolean isCloseCheckbox, int priority) {
		mBannerId = bannerId;
		mBannerCode = bannerCode;
		mBannerType = bannerType;
		mBannerName = bannerName;
		mContent = content;
		mLink = link;
		mStartAt = startAt;
		mEndAt = endAt;
		mIsCloseCheckbox = isCloseCheckbox;
		mPriority = priority;
	}

	public MocaaBannerInfo(Bundle bundle) {
		// A missing key reads as 0, null or false, so a missing date becomes epoch time 0 rather
		// than null.
		this(bundle.getInt("banner_id"), bundle.getString("banner_code"), bundle.getString("banner_type"),
				bundle.getString("banner_name"), bundle.getString("content"), bundle.getString("link"),
				new Date(bundle.getLong("start_at")), new Date(bundle.getLong("end_at")),
				bundle.getBoolean("is_close_checkbox"), bundle.getInt("priority"));
	}

	public Bundle toBundle() {
		Bundle bundle = new Bundle();
		bundle.putInt("banner_id", mBannerId);
		bundle.putString("banner_code", mBannerCode);
		bundle.putString("banner_type", mBannerType);
		bundle.putString("banner_name", mBannerName);
		bundle.putString("content", mContent);
		bundle.putString("link", mLink);
		// Throws NullPointerException if the banner was built with a null start date; the end date
		// on the next line does the same.
		bundle.putLong("start_at", mStartAt.getTime());
		bundle.putLong("end_at", mEndAt.getTime());
		bundle.putBoolean("is_close_checkbox", mIsCloseCheckbox);
		bundle.putInt("priority", mPriority);
		return bundle;
	}

	public int getBannerId() {
		return mBannerId;
	}

	public String getBannerCode() {
		return mBannerCode;
	}

	public String getBannerType() {
		return mBannerType;
	}

	public String getBannerName() {
		return mBannerName;
	}

	public String getContent() {
		return mContent;
	}

	public boolean getIsCloseCheckbox() {
		return mIsCloseCheckbox;
	}

	public int getPriority() {
		return mPriority;
	}
}

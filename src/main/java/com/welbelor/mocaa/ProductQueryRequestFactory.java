/*
 * Creates a new ProductListApi from the given activity and listener on each call.
 */
package com.welbelor.mocaa;

import android.app.Activity;

import com.welbelor.mocaa.result.MocaaListener;

public class ProductQueryRequestFactory {


	public static ProductListApi makeProductQueryRequest(Activity activity, MocaaListener.ApiListener listener) {
		
		return new ProductListApi(activity, listener);
	}
}

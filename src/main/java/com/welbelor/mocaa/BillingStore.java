/*
 * Abstract billing store: subclasses must implement the one-argument initialize, purchaseItem and
 * getStoreType, and every other method is an empty default. BillingStoreManager forwards its calls
 * here.
 */
package com.welbelor.mocaa;

import android.app.Activity;
import android.content.Intent;

import com.welbelor.mocaa.result.MocaaBillingResult;
import com.welbelor.mocaa.result.MocaaListener;

public abstract class BillingStore {

	/**
	 * public method
	 */
	public abstract void initialize(Activity activity);

	/**
	 * BillingStoreManager.setStoreType calls this two-argument form, not the abstract one, so a
	 * store that needs setup or must report to the listener has to override it.
	 */
	public void initialize(Activity activity, MocaaListener.SetBillingStoreListener listener) {


	}

	public void onDestroy(Activity activity) {

	}

	public void onResume(Activity activity) {

	}

	public void onPause(Activity activity) {

	}

	public void onStart(Activity activity) { 

	}

	public void onStop(Activity activity) { 

	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

	}

	public abstract void purchaseItem(Activity activity, String itemId, String orderId, String params, MocaaListener.PurchaseListener listener);

	public void consumedItem(Activity activity, MocaaBillingResult result, MocaaListener.PurchaseListener listener) {


	}
	public void unconsumedItems(Activity activity, MocaaListener.UnconsumedListener listener) {

	}

	public void forceConsumeAllItems(Activity activity, MocaaListener.ForceConsumeAllProductsListener listener) {

	}

	public abstract String getStoreType();       
}

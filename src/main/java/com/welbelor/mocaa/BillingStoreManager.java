/*
 * Owns at most one BillingStore at a time and forwards activity lifecycle events and purchase
 * calls to it. setStoreType builds the store from a type name and initializes it. The lifecycle
 * forwards are skipped when no store is set, but the purchase-related methods call the store
 * directly, so setStoreType must succeed before any of them is used.
 */
package com.welbelor.mocaa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welbelor.mocaa.result.MocaaBillingResult;
import com.welbelor.mocaa.result.MocaaListener;

public class BillingStoreManager {

	/***
	 * Member 
	 */
	private BillingStore currentStore;
	private final MocaaSdkCore sdkContext;

	/***
	 * Public method
	 */
	public BillingStoreManager(MocaaSdkCore sdkContext) {

		this.sdkContext = sdkContext;
	}

	/**
	 * Does nothing; the store is set up only through setStoreType.
	 */
	public void initialize(Activity activity) {

	}

	public void onDestroy(Activity activity) {

		if(currentStore != null) {

			currentStore.onDestroy(activity);
		}
	}  

	public void onResume(Activity activity) {

		if(currentStore != null) {

			currentStore.onResume(activity);
		}    
	}

	public void onPause(Activity activity) {

		if(currentStore != null) {

			currentStore.onPause(activity);
		}
	}


	public void onStart(Activity activity) {
		
		if(currentStore != null) {
			
			currentStore.onStart(activity);
		}
	}


	public void onStop(Activity activity) {

		if(currentStore != null) {
			
			currentStore.onStop(activity);
		}

	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

		if(currentStore != null) {

			currentStore.onActivityResult(activity, requestCode, resultCode, data);    
		}            
		
	}

	/**
	 * The old store gets onDestroy and is dropped before the new one is built, so if createStore
	 * throws, no store remains set.
	 */
	public void setStoreType(Activity activity, String storeType, MocaaListener.SetBillingStoreListener listener) {

		if(currentStore != null) {

			currentStore.onDestroy(activity);

			currentStore = null;
		}

		currentStore = createStore(storeType);
		currentStore.initialize(activity, listener);
	}

	/**
	 * No null check here: calling this or the three methods below before setStoreType throws
	 * NullPointerException.
	 */
	public void purchaseItem(Activity activity, String itemId, String orderId, String params, MocaaListener.PurchaseListener listener) {

		currentStore.purchaseItem(activity, itemId, orderId, params, listener);	
	}


	public void consumedItem(Activity activity, MocaaBillingResult result, MocaaListener.PurchaseListener listener) {

		currentStore.consumedItem(activity, result, listener);
	}

	public void unconsumedItems(Activity activity, MocaaListener.UnconsumedListener listener) {

		currentStore.unconsumedItems(activity, listener);
	}

	public void forceConsumeAllItems(Activity activity, MocaaListener.ForceConsumeAllProductsListener listener) {

		currentStore.forceConsumeAllItems(activity, listener);
	}

	public BillingStore getCurrentStore() {

		return currentStore;
	}

	/**
	 * private method
	 */
	private BillingStore createStore(String storeType) {

		BillingStore store;
		// Matching is exact and case-sensitive: "playstore" and "onestore" are accepted, and
		// anything else, for example "PlayStore", throws.
		if(storeType.equals("playstore")) {

			store = createPlayStore();        	
		}
		else if(storeType.equals("onestore")) {

			store = createOneStore();        	
		}
		else {

			throw new RuntimeException("Invalid StoreType:"+storeType);  	
		}

		return store;
	}

	private BillingStore createPlayStore() {

		BillingStore store = new GooglePlayBilling();        
		return store;
	}

	private BillingStore createOneStore() {

		ClientConfig config = sdkContext.getConfig();

		Bundle oneStoreData = config.getStoreInfo("onestore");
		// The same message is used whether the "onestore" sub-bundle or its ONESTORE_APP_ID entry
		// is missing.
		if(null==oneStoreData) {

			throw new RuntimeException("Can't find OneStore AppId"); 
		}

		String appId = oneStoreData.getString("ONESTORE_APP_ID");
		if(null==appId) {

			throw new RuntimeException("Can't find OneStore AppId"); 
		}

		String serverMode = config.getServerMode();
		// Only the exact mode "SERVER_LIVE" counts as live; SERVER_ALPHA, SERVER_DEV or any other
		// value makes this true.
		boolean isDevelopmentServer = !serverMode.equals("SERVER_LIVE");

		BillingStore store = new OneStoreBilling(appId, isDevelopmentServer);        
		return store;
	}
}

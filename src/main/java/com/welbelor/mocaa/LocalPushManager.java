/*
 * Schedules, lists, cancels and persists local notifications, which AlarmManager delivers to
 * LpaBroadcastReceiver, and registers the device for cloud messaging. Each push sits in
 * localPushes as a JSON string keyed by the caller's push id. That string holds the request code
 * identifying its PendingIntent and its absolute trigger time, the two fields later calls use to
 * find and prune it. The constructor loads saved pushes from SharedPreferences and then wipes
 * them, so pushes survive a restart only if release writes the map back. Scheduling, listing,
 * cancelling and registration run in AsyncTasks and report to their listeners from onPostExecute.
 */
package com.welbelor.mocaa;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaListener;
import com.welbelor.mocaa.result.MocaaResult;

import java.io.IOException;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocalPushManager {

	private static final String logTag = Logger.ApiModule.MocaaPush.toString();
	/**
	 * Request code for the next scheduled push. It goes up after each use, and on restore it is
	 * raised past every live saved code, so a new alarm does not take over an existing
	 * PendingIntent.
	 */
	private static int nextRequestCode = 8450;

	public static final String SAVED_LOCAL_PUSH = "WZLocalPush";
	public static final String LOCAL_PUSH_IDS = "local_push_ids";
	// Background restore and list tasks share it with the main thread.
	ConcurrentHashMap<String, String> localPushes = null;

	LocalPushManager(Activity activity) {
		localPushes = new ConcurrentHashMap<String, String>();
		try {
			if(isPlayServicesAvailable(activity)) {
				gcm = GoogleCloudMessaging.getInstance(activity);
			}
			
			restoreLocalPushes(activity);
		}
		catch (Exception e) {
			Logger.logError(logTag, e.getLocalizedMessage());
		}
	}
	
	private boolean isPlayServicesAvailable(Activity activity) {
		int statusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
		return statusCode == ConnectionResult.SUCCESS;
	}
	

	/**
	 * FLAG_NO_CREATE only looks up a matching PendingIntent and returns null when none exists.
	 * Matching uses the receiver component and the request code, not the extras, so this tells
	 * whether the alarm for reqCode is still registered.
	 */
	private boolean hasScheduledPush(Activity activity, int reqCode) {
		Intent intent = new Intent(activity.getApplicationContext(), LpaBroadcastReceiver.class);
		return null != PendingIntent.getBroadcast(activity.getApplicationContext(), reqCode, intent, PendingIntent.FLAG_NO_CREATE);
	}
	
	private void restoreLocalPushes(final Activity activity) {
		SharedPreferences prefs = activity.getSharedPreferences(SAVED_LOCAL_PUSH, Context.MODE_PRIVATE);
		// Stored ids whose entry is missing or empty are skipped.
		Set<String> ids = prefs.getStringSet(LOCAL_PUSH_IDS, null);
		if( null != ids ) {
			Iterator<String> iterator = ids.iterator();
			while( iterator.hasNext()) {
				String id = iterator.next();
				String push = prefs.getString(id, "");
				if( !push.isEmpty()) {
					localPushes.put(id, push);
				}
			}
			
			// The saved data is cleared right after loading, so from here on it lives only in
			// memory until saveLocalPushes runs.
			SharedPreferences.Editor editor = prefs.edit();
			editor.clear();
			editor.commit();
			
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					// Loops over a snapshot of the keys, so entries can be removed from the map
					// during the pass.
					String[] ids = localPushes.keySet().toArray(new String[localPushes.keySet().size()]);
					try {
						for (String id : ids) {
							JSONObject push = new JSONObject(localPushes.get(id));
							
							int reqCode = push.optInt("req_code");

							long triggerTimeMillis = push.optLong("trigger_time");
							// Entries whose time has passed, or whose PendingIntent no longer
							// exists, are dropped. Each survivor pushes nextRequestCode above its
							// code; a saved code of 8452 makes the next one 8453. An exception
							// stops the pass and leaves the remaining entries unchecked.
							if( triggerTimeMillis <= System.currentTimeMillis()) {
								localPushes.remove(id);
							} else {
								Intent intent = new Intent(activity.getApplicationContext(), LpaBroadcastReceiver.class);
								if (PendingIntent.getBroadcast(activity.getApplicationContext(),
										reqCode, intent, PendingIntent.FLAG_NO_CREATE) == null) {
									localPushes.remove(id);
								}
								else {
									if( nextRequestCode <= reqCode) {
										nextRequestCode = reqCode + 1;
									}
								}
							}
						}
					} catch (Exception e) {
						// do nothing.
					}
					
					return null;
				}
			}.execute();
		}
	}
	
	/**
	 * Rewrites the preferences from scratch. Each entry whose trigger time is not yet past is
	 * stored under its id, and past ones are removed from the map. The remaining key set is
	 * written last as the index that restoreLocalPushes reads.
	 */
	private void saveLocalPushes(Activity activity) {
		SharedPreferences prefs = activity.getSharedPreferences(SAVED_LOCAL_PUSH, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.clear();
		String[] ids = localPushes.keySet().toArray(new String[localPushes.keySet().size()]);
		
		try {
			for (String id : ids) {
				JSONObject push = new JSONObject(localPushes.get(id));
				long triggerTimeMillis = push.optLong("trigger_time");
				if( triggerTimeMillis < System.currentTimeMillis()) {
					localPushes.remove(id);
				} else {
					editor.putString(id, localPushes.get(id));
				}
			}
		} catch (Exception e) {
			// do nothing.
		}
		
		editor.putStringSet(LOCAL_PUSH_IDS, localPushes.keySet());
		editor.commit();
	}

	public void cancelLocalPushNotification(final Activity activity, final String pushId, final MocaaListener.ApiListener listener) {
		// An unknown id is reported at once as SDK_PUSH_NOT_EXIST on the calling thread, without
		// starting a task.
		if( localPushes.containsKey(pushId) ) {
			new AsyncTask<Void, Void, MocaaApiResult>() {
				@Override
				protected MocaaApiResult doInBackground(Void... params) {
					return runInBackground(params);
				}

				@Override
				protected void onPostExecute(MocaaApiResult result) {
					deliverResult(result);
				}

				protected MocaaApiResult runInBackground(Void... params) {
					try {
						JSONObject push = new JSONObject(localPushes.get(pushId));
						int reqCode = push.optInt("req_code");
						
						// The entry is removed before the alarm lookup, so it is gone from the map
						// even when no PendingIntent is found or cancelling fails.
						localPushes.remove(pushId);
						
						AlarmManager alarmMgr = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
						Intent intent = new Intent(activity.getApplicationContext(), LpaBroadcastReceiver.class);
						PendingIntent future = PendingIntent.getBroadcast(activity.getApplicationContext(), reqCode, intent, 
								PendingIntent.FLAG_NO_CREATE);
						if (future == null) {
							return MocaaApiResult.resultFromErrorCode(MocaaError.SDK_PUSH_NOT_EXIST);
						} else {
							// Cancels both the alarm and the PendingIntent itself, so later
							// FLAG_NO_CREATE lookups for this code return null.
							alarmMgr.cancel(future);
							future.cancel();
						}
					} catch (Exception e) {
						return MocaaApiResult.resultFromErrorCode(MocaaError.SDK_PUSH_CANCEL_FAILED);
					}
					// Code 1 is what every success path in this class returns.
					return MocaaApiResult.resultFromErrorCode(1);
				}

				protected void deliverResult(MocaaApiResult result) {
					listener.onResult(result);
				}
			}.execute();
		} else {
			listener.onResult(MocaaApiResult.resultFromErrorCode(MocaaError.SDK_PUSH_NOT_EXIST));
		}
	}

	public String getRegistrationId() {
		return MocaaSDK.getSdk().getConfig().getDeviceToken();
	}

	public void localPushIDList(final Activity activity, final MocaaListener.ApiListener listener) {
		new AsyncTask<Void, Void, MocaaApiResult>() {
			@Override
			protected MocaaApiResult doInBackground(Void... params) {
				return runInBackground(params);
			}

			@Override
			protected void onPostExecute(MocaaApiResult result) {
				deliverResult(result);
			}

			protected MocaaApiResult runInBackground(Void... params) {
				JSONObject info = new JSONObject();
				JSONArray contents = new JSONArray();
				MocaaApiResult ret = null;
				
				// Builds {"push_ids": [...]} from entries that are still in the future and still
				// scheduled, pruning the rest from the map as it goes. A parse failure returns
				// error -1 with the exception.
				String[] ids = localPushes.keySet().toArray(new String[localPushes.keySet().size()]);
				try {
					for (String id : ids) {
						JSONObject push = new JSONObject(localPushes.get(id));
						int reqCode = push.optInt("req_code");
						
						long triggerTimeMillis = push.optLong("trigger_time");
						
						if( triggerTimeMillis <= System.currentTimeMillis()) {
							localPushes.remove(id);
						} else if( hasScheduledPush(activity, reqCode)) {
							contents.put(id);
						} else {
							localPushes.remove(id);
						}
					}
					info.put("push_ids", contents);
				} catch (Exception e) {
					return MocaaApiResult.resultFromError(-1, e);
				}
				
				ret = MocaaApiResult.resultFromErrorCode(1);
				ret.setResponse(info);
				
				return ret;
			}

			protected void deliverResult(MocaaApiResult result) {
				listener.onResult(result);
			}

		}.execute();
	}

	/**
	 * Set in the constructor when Play Services is available; otherwise it is created on the first
	 * registDevice call.
	 */
	private GoogleCloudMessaging gcm;
	public void registDevice(final Activity activity, final MocaaListener.PushRegistListener listener) {
		// The concatenation turns whatever getSenderId returns into a String, so a null sender id
		// would be sent as the text "null".
		final String senderId = ""+MocaaSDK.getSdk().getConfig().getSenderId();

		new AsyncTask<Void, Void, String>() {
			Exception exception;

			@Override
			protected String doInBackground(Void... params) {
				return runInBackground(params);
			}

			@Override
			protected void onPostExecute(String registration_id) {
				deliverResult(registration_id);
			}

			protected String runInBackground(Void... params) {
				String registerId = "";
				try {
					if(gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(activity);
					}
					// An empty registration id gets exactly one retry. An IOException from either
					// call is kept for deliverResult.
					registerId = gcm.register(senderId);
					if(TextUtils.isEmpty(registerId)) {
						registerId = gcm.register(senderId);
					}
				} catch(IOException updateException) {
					exception = updateException;
				}

				return registerId;
			}

			protected void deliverResult(String registration_id) {
				// An empty id with a stored exception is reported as that exception. An empty id
				// with no exception throws UnknownError on the main thread instead of calling the
				// listener.
				if(!TextUtils.isEmpty(registration_id)) {
					listener.onResult(MocaaResult.Success, registration_id);
				}
				else {
					if (null != exception) {
						listener.onResult(MocaaResult.resultFromException(exception), null);
					}
					else {
						throw new UnknownError("Push Registeration Error");
					}
				}
			}

		}.execute();
	}
	
	/**
	 * Pending pushes are restored next time only if this runs, since the constructor wipes the
	 * saved copy.
	 */
	public void release(final Activity activity) {
		saveLocalPushes(activity);
	}
	
	/**
	 * Drops only the map entry; any alarm already set for it stays scheduled.
	 */
	public void removeLocalPushId( String id ) {
		if(localPushes.containsKey(id))
			localPushes.remove(id);
	}

	public void setLocalPushNotification(
			final Activity activity, 
			final String pushId,
			final String title,
			final String content,
			final int triggerIntervalSecond,
			final String soundFile,
			final MocaaListener.ApiListener callback) {
		new AsyncTask<Void, Void, MocaaApiResult>() {
			@Override
			protected MocaaApiResult doInBackground(Void... params) {
				return runInBackground(params);
			}

			@Override
			protected void onPostExecute(MocaaApiResult result) {
				deliverResult(result);
			}

			protected MocaaApiResult runInBackground(Void... params) {
				MocaaApiResult ret = null;
				try {

					// A push id that is still in the future and still scheduled is refused with
					// SDK_PUSH_PENDING. A stale entry is dropped and replaced.
					if( localPushes.containsKey(pushId)) {
						JSONObject push = new JSONObject(localPushes.get(pushId));
						int reqCode = push.optInt("req_code");
						
						long triggerTimeMillis = push.optLong("trigger_time");
						
						if(triggerTimeMillis >= System.currentTimeMillis() && hasScheduledPush(activity, reqCode)) {
							return MocaaApiResult.resultFromErrorCode(MocaaError.SDK_PUSH_PENDING);
						} else {
							localPushes.remove(pushId);
						}
					}
					
					long triggerTimeMillis = System.currentTimeMillis();
					if( triggerIntervalSecond > 0 ) {
						// Long arithmetic keeps large intervals from overflowing: 3,000,000
						// seconds times 1000 is 3e9, past the int limit of about 2.1e9. A zero or
						// negative interval sets the alarm for the current time.
						triggerTimeMillis += triggerIntervalSecond * 1000L;
					}
					
					Intent intent = new Intent(activity.getApplicationContext(), LpaBroadcastReceiver.class);
					intent.putExtra("push_id", pushId);
					intent.putExtra("title", title);
					intent.putExtra("message", content);
					intent.putExtra("sound", soundFile);

					int reqCode = nextRequestCode++;
					
					// FLAG_CANCEL_CURRENT discards any PendingIntent already holding this code, so
					// the alarm carries the new extras.
					PendingIntent future = PendingIntent.getBroadcast(activity.getApplicationContext(), 
							reqCode,
							intent, 
							PendingIntent.FLAG_CANCEL_CURRENT);
					
					AlarmManager alarmMgr = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
					
			        // setExactAndAllowWhileIdle on API 23 and later lets the alarm fire during
			        // Doze. setExact on API 19 and later keeps exact timing, because plain set
			        // became inexact from that level. Older versions use set.
			        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			            alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTimeMillis, future);
			        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			            alarmMgr.setExact(AlarmManager.RTC_WAKEUP, triggerTimeMillis, future);
			        } else  { 
			            alarmMgr.set(AlarmManager.RTC_WAKEUP, triggerTimeMillis, future);
			        }
			        JSONObject info = new JSONObject();

			        // req_code and trigger_time are the fields the restore, list, cancel and save
			        // paths read back; the other fields describe the notification.
			        info.put("req_code", reqCode);
			        info.put("trigger_time", triggerTimeMillis);
					info.put("push_id", pushId);
					info.put("title", title);
					info.put("content", content);
					info.put("sound_name", soundFile);
			        
			        localPushes.put(pushId, info.toString());
				} catch (Exception e) {
					// Any failure in building or scheduling, including from AlarmManager, becomes
					// SDK_PUSH_REGISTRATION_FAILED with the exception attached.
					return MocaaApiResult.resultFromError(MocaaError.SDK_PUSH_REGISTRATION_FAILED, e);
				}

				ret = MocaaApiResult.resultFromErrorCode(1);
				return ret;
			}

			protected void deliverResult(MocaaApiResult result) {
				callback.onResult(result);
			}

		}.execute();
	}
}

/*
 * Builds and initializes the AuthBase subclass for a LoginProviderType. createAuth picks one of
 * seven type-specific builders. Each builder checks the type again, so calling one directly with
 * the wrong type fails; it then gathers the provider's settings and calls initialize(activity)
 * before returning. The Naver, Welbelor and Welbelor-Global builders read their client id, secret
 * and callback URL from the SDK's ClientConfig, the guest builder uses the cached device UUID, and
 * the Google and Play Games builders take no settings.
 */
package com.welbelor.mocaa;

import android.app.Activity;
import android.os.Bundle;

import com.welbelor.mocaa.client.LoginProviderType;

public class AuthFactory  {

	/**
	 * Any type without a branch here, such as NULL, throws a RuntimeException naming the type, so
	 * a new provider type needs both a branch and a builder.
	 */
	public static AuthBase createAuth(Activity activity, LoginProviderType authType) {

		AuthBase authProvider; 
		if(LoginProviderType.NAVER == authType) {

			authProvider = createNaverAuth(activity, authType);
		}           
		else if(LoginProviderType.FACEBOOK == authType) {

			authProvider = createFacebookAuth(activity, authType);
		}
		else if(LoginProviderType.GOOGLE == authType) {

			authProvider = createGoogleAuth(activity, authType);
		}
		else if(LoginProviderType.WELBELOR == authType) {

			authProvider = createWelbelorAuth(activity, authType);
		}
        else if(LoginProviderType.GUEST == authType) {

            authProvider = createWelbelorGuest(activity, authType);
        }
		else if(LoginProviderType.WELBELOR_GLOBAL == authType) {

			authProvider = createWelbelorGlobalAuth(activity, authType);
		}
		else if(LoginProviderType.GOOGLE_PLAY_GAME_SERVICES == authType) {

			authProvider = createGooglePlayGameServicesAuth(activity, authType);
		} 
		else {

			throw new RuntimeException("Not support 3rdpaty Login:"+authType.toString());
		}

		return authProvider;
	}


	public static AuthBase createFacebookAuth(Activity activity, LoginProviderType authType) {

		if(LoginProviderType.FACEBOOK != authType) {

			throw new RuntimeException("AuthType must be Facebook!");
		}

		AuthBase authProvider = new FacebookAuthProvider();
		authProvider.initialize(activity);

		return authProvider;
	}

	public static AuthBase createGoogleAuth(Activity activity, LoginProviderType authType) {

		if(LoginProviderType.GOOGLE != authType) {

			throw new RuntimeException("AuthType must be Google!");
		}

		// The provider is obtained from AuthForGoogleLogin.getInstance() instead of being
		// constructed, and initialize runs on it again on each call.
		AuthBase authProvider = AuthForGoogleLogin.getInstance();
		authProvider.initialize(activity);

		return authProvider;
	}

	public static AuthBase createNaverAuth(Activity activity, LoginProviderType authType) {

		if(LoginProviderType.NAVER != authType) {

			throw new RuntimeException("AuthType must be Naver!");                  
		}

		ClientConfig config = MocaaSDK.getSdk().getConfig();

		// get3rdPartyAuthInfo returns a copy of the sub-bundle stored under the type's name, or
		// null when the client config has none, which is turned into an exception here.
		Bundle naverAuthData = config.get3rdPartyAuthInfo(LoginProviderType.NAVER);
		if(null == naverAuthData) {

			throw new RuntimeException("Naver Config is empty");
		}

		// Bundle.getString yields null for a missing key, and that null is passed to the provider
		// constructor unchecked; only the absence of the whole sub-bundle throws.
		String clientKey = naverAuthData.getString("NAVER_CLIENT_ID");
		String clientSecret = naverAuthData.getString("NAVER_CLIENT_SECRET");
		String clientName = naverAuthData.getString("NAVER_CLIENT_NAME");
		String callbackUrl = naverAuthData.getString("NAVER_CLIENT_CALLBACK_URL");


		AuthBase authProvider = new NaverAuthProvider(clientKey,
				clientSecret,
				clientName,
				callbackUrl);

		authProvider.initialize(activity);

		return authProvider;
	}

	public static AuthBase createWelbelorAuth(Activity activity, LoginProviderType authType) {

		if(LoginProviderType.WELBELOR != authType) {

			throw new RuntimeException("AuthType must be Welbelor!");
		}

		ClientConfig config = MocaaSDK.getSdk().getConfig();

		Bundle welbelorAuthData = config.get3rdPartyAuthInfo(LoginProviderType.WELBELOR);
		if(null == welbelorAuthData) {

			throw new RuntimeException("Welbelor Config is empty");
		}

		String clientKey = welbelorAuthData.getString("WELBELOR_CLIENT_ID");
		String clientSecret = welbelorAuthData.getString("WELBELOR_CLIENT_SECRET");
		String callbackUrl = welbelorAuthData.getString("WELBELOR_CLIENT_CALLBACK_URL");
		
		AuthBase authProvider = new KoreaAuthProvider(clientKey,
				clientSecret,
				callbackUrl
				);

		authProvider.initialize(activity);

		return authProvider;
	}



	public static AuthBase createWelbelorGlobalAuth(Activity activity, LoginProviderType authType) {

		if(LoginProviderType.WELBELOR_GLOBAL != authType) {

			throw new RuntimeException("AuthType must be Welbelor-Global!");
		}

		ClientConfig config = MocaaSDK.getSdk().getConfig();

		// Same key names as the Welbelor builder, but read from the WELBELOR_GLOBAL sub-bundle, so
		// the two providers can hold different ids and secrets.
		Bundle welbelorAuthData = config.get3rdPartyAuthInfo(LoginProviderType.WELBELOR_GLOBAL);
		if(null == welbelorAuthData) {

			throw new RuntimeException("Welbelor-Global Config is empty");
		}

		String clientKey = welbelorAuthData.getString("WELBELOR_CLIENT_ID");
		String clientSecret = welbelorAuthData.getString("WELBELOR_CLIENT_SECRET");
		String callbackUrl = welbelorAuthData.getString("WELBELOR_CLIENT_CALLBACK_URL");
		
		AuthBase authProvider = new GlobalAuthProvider(clientKey,
				clientSecret,
				callbackUrl
				);

		authProvider.initialize(activity);

		return authProvider;
	}

    public static AuthBase createWelbelorGuest(Activity activity, LoginProviderType authType) {

        if(LoginProviderType.GUEST != authType) {

            throw new RuntimeException("AuthType must be Welbelor-Guest!");
        }

        // The guest key comes from MocaaDevice.getCachedUUID rather than from the client config,
        // so no GUEST sub-bundle is needed.
        String guestIdKey = MocaaDevice.getCachedUUID();
        AuthBase authProvider = new GuestAuthProvider(guestIdKey);
        authProvider.initialize(activity);

        return authProvider;
    }

	public static AuthBase createGooglePlayGameServicesAuth(Activity activity, LoginProviderType authType) {

		if(LoginProviderType.GOOGLE_PLAY_GAME_SERVICES != authType) {

			throw new RuntimeException("AuthType must be Google Play Game Services!");
		}

		// Like the Google builder, this one needs no client config entries.
		AuthBase authProvider = new GooglePlayAuthProvider();     
		authProvider.initialize(activity);

		return authProvider;
	}
}

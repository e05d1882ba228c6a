/*
 * Stand-in for the Facebook SDK (com.facebook:facebook-login), a sign-in service that is not
 * rebuilt here. Called members only. Its login screen is an activity whose result (a user id,
 * name and email, or a cancel) the caller delivers as the user would; the Graph calls answer
 * from the signed-in token.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Answers "/me" with the fields asked for, and "/me/ids_for_business" with the user's one id for
 * this business, from the token it is made with; a missing or expired token gets an error.
 */
public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken token;
    private final String graphPath;
    private final Callback callback;
    private Bundle parameters = new Bundle();
    private HttpMethod httpMethod = HttpMethod.GET;

    private GraphRequest(AccessToken token, String graphPath, Callback callback) {
        this.token = token;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, final GraphJSONObjectCallback callback) {
        return new GraphRequest(token, "/me", new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    public static GraphRequest newGraphPathRequest(AccessToken token, String graphPath, Callback callback) {
        return new GraphRequest(token, graphPath, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void setHttpMethod(HttpMethod httpMethod) {
        this.httpMethod = httpMethod;
    }

    public void executeAsync() {
        // The request runs at once on the calling thread, where the SDK works in the background;
        // only the callback is posted.
        final GraphResponse response = execute();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(response);
            }
        });
    }

    private GraphResponse execute() {
        // A token that is not the current one is refused, unlike the Graph API.
        if (token == null || token.isExpired() || token != AccessToken.getCurrentAccessToken()) {
            return new GraphResponse(null, new FacebookRequestError(190, "Error validating access token"));
        }
        try {
            JSONObject body = new JSONObject();
            if ("/me".equals(graphPath) && httpMethod == HttpMethod.GET) {
                String fields = parameters.getString("fields", "id,name");
                for (String field : fields.split(",")) {
                    String name = field.trim();
                    String value = "id".equals(name) ? token.getUserId() : "name".equals(name) ? token.name
                            : "email".equals(name) ? token.email : null;
                    if (value != null) {
                        body.put(name, value);
                    }
                }
            } else if ("/me/ids_for_business".equals(graphPath) && httpMethod == HttpMethod.GET) {
                String businessId = Long.toUnsignedString(UUID.nameUUIDFromBytes(
                        ("business:" + token.getUserId()).getBytes(StandardCharsets.UTF_8)).getMostSignificantBits() >>> 12);
                body.put("data", new JSONArray().put(new JSONObject().put("id", businessId)));
            } else {
                return new GraphResponse(null, new FacebookRequestError(2500, "Unknown path components: " + graphPath));
            }
            return new GraphResponse(body, null);
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookRequestError(1, e.getMessage()));
        }
    }
}

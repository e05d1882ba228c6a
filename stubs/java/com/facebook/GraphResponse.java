/*
 * Stand-in for the Facebook SDK (com.facebook:facebook-login), a sign-in service that is not
 * rebuilt here. Called members only. Its login screen is an activity whose result (a user id,
 * name and email, or a cancel) the caller delivers as the user would; the Graph calls answer
 * from the signed-in token.
 */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject body;
    private final FacebookRequestError error;

    GraphResponse(JSONObject body, FacebookRequestError error) {
        this.body = body;
        this.error = error;
    }

    public FacebookRequestError getError() {
        return error;
    }

    public JSONObject getJSONObject() {
        return body;
    }

    public String getRawResponse() {
        return body == null ? null : body.toString();
    }
}

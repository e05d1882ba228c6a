/*
 * Stand-in for SK planet's ONE store IAP plugin (com.skplanet.dodo and its helpers), a billing
 * host that is not rebuilt here. Called members only. Every payment answers unpaid (the user's
 * cancel, 9100) unless a test's own call to IapPlugin.setPaidForTest allows it; the purchase
 * history holds what was paid and not yet used up.
 */
package com.skplanet.dodo;

import java.nio.charset.StandardCharsets;

public class IapResponse {
    private final String content;

    public IapResponse(String content) {
        this.content = content;
    }

    public int getContentLength() {
        return content == null ? 0 : content.getBytes(StandardCharsets.UTF_8).length;
    }

    public String getContentToString() {
        return content;
    }
}

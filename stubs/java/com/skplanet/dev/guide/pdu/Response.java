/*
 * Stand-in for SK planet's ONE store IAP plugin (com.skplanet.dodo and its helpers), a billing
 * host that is not rebuilt here. Called members only. Every payment answers unpaid (the user's
 * cancel, 9100) unless a test's own call to IapPlugin.setPaidForTest allows it; the purchase
 * history holds what was paid and not yet used up.
 */
package com.skplanet.dev.guide.pdu;

import java.util.List;

public class Response {
    public Result result;

    public static class Result {
        public String code;
        public String message;
        public String txid;
        public List<Product> product;
    }

    public static class Product {
        public String id;
        public int validity;
        public double price;
    }
}

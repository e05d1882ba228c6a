/*
 * Exercises the SDK's billing calls under Robolectric for both the "playstore" and "onestore"
 * stores: choosing a store, listing products, buying, listing and consuming unconsumed items, and
 * force-consuming all of them. setUp binds the Play Store billing intent to a
 * PlayStoreBillingService object, so Play Store purchases run in-process against it. Both stores
 * start unpaid, so a purchase ends in a user cancel until a test turns paying on. Each private
 * helper starts one asynchronous SDK call, collects its callback into a list and blocks in await
 * until the list fills. Every test calls setStore before anything else, and later calls go to the
 * store set last.
 */
package com.welbelor.mocaa;

import static com.welbelor.mocaa.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.PlayStoreBillingService;
import com.skplanet.dodo.IapPlugin;
import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaBillingResult;
import com.welbelor.mocaa.result.MocaaResult;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private PlatformServer server;
    private Activity activity;
    /**
     * Service object that the bind intent resolves to; tests switch Play Store paying on through
     * it and read the result its purchase screen returns.
     */
    private PlayStoreBillingService playStore;

    @Before
    public void setUp() {
        server = SdkTestSupport.server();
        activity = SdkTestSupport.initializedActivity();
        playStore = new PlayStoreBillingService(activity);
        Intent bind = new Intent(PlayStoreBillingService.ACTION_BIND).setPackage(PlayStoreBillingService.PACKAGE);
        // Robolectric answers a bindService call made with this intent by connecting the caller to
        // playStore under the given component name.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(PlayStoreBillingService.PACKAGE, "com.android.vending.billing.InAppBillingService"), playStore);
        // IapPlugin's paid flag is set through a static call, so it is reset both here and in
        // tearDown, and one test's paid OneStore purchases cannot change another test's result.
        IapPlugin.setPaidForTest(false);
    }

    @After
    public void tearDown() {
        IapPlugin.setPaidForTest(false);
        SdkTestSupport.finish();
    }

    /**
     * Answers the first result the listener receives; the await guarantees the store is set before
     * the test goes on.
     */
    private MocaaResult setStore(String store) {
        List<MocaaResult> results = new ArrayList<>();
        MocaaSDK.setBillingStore(activity, store, results::add);
        await(() -> !results.isEmpty());
        return results.get(0);
    }

    /**
     * Returns the whole callback list and callers take element 0. The purchase-screen step only
     * runs when the SDK started an activity for result: playStore's recorded result code and
     * intent are then passed to onActivityResult under request code 1001, as a host activity would
     * pass them on.
     */
    private List<MocaaBillingResult> purchase(String productId) throws Exception {
        List<MocaaBillingResult> results = new ArrayList<>();
        MocaaSDK.purchaseProduct(activity, productId, "tx-" + productId, "payload-1", results::add);
        if (shadowOf(activity).peekNextStartedActivityForResult() != null) {
            // The Play Store's purchase screen closes; the host activity hands its result on.
            Object[] screen = playStore.purchaseScreenResult();
            MocaaSDK.onActivityResult(activity, 1001, (Integer) screen[0], (Intent) screen[1]);
        }
        await(() -> !results.isEmpty());
        return results;
    }

    /**
     * Keeps only the list handed to the listener and drops its result code.
     */
    private List<MocaaBillingResult> unconsumed() {
        List<List<MocaaBillingResult>> lists = new ArrayList<>();
        MocaaSDK.unconsumedProducts(activity, (result, list) -> lists.add(list));
        await(() -> !lists.isEmpty());
        return lists.get(0);
    }

    private MocaaBillingResult consume(MocaaBillingResult item) {
        List<MocaaBillingResult> results = new ArrayList<>();
        MocaaSDK.consumedProduct(activity, item, results::add);
        await(() -> !results.isEmpty());
        return results.get(0);
    }

    @Test
    public void setBillingStoreSucceedsOnBothStores() {
        assertTrue(setStore("playstore").isSuccess());
        assertTrue(setStore("onestore").isSuccess());
    }

    @Test
    public void productsComeFromTheServer() {
        setStore("playstore");

        MocaaApiResult products = SdkTestSupport.api(listener -> MocaaSDK.getBillingProducts(activity, listener));

        // The products in the SDK response must equal the server's configured playstore list
        // exactly, compared as JSON text.
        assertEquals(server.settings.products.get("playstore").toString(), products.getResponse().optJSONArray("products").toString());
    }

    @Test
    public void unpaidPurchaseReportsTheCancelOnBothStores() throws Exception {
        setStore("playstore");
        // With paying off, both stores answer the user-cancel code.
        assertEquals(MocaaError.SDK_BILLING_PURCHASE_USER_CANCEL, purchase("gem_100").get(0).getResultCode());

        setStore("onestore");
        assertEquals(MocaaError.SDK_BILLING_PURCHASE_USER_CANCEL, purchase("gem_100").get(0).getResultCode());
    }

    @Test
    public void productTheStoreDoesNotSellGetsTheStoresError() throws Exception {
        // gem_999 on Play Store and gem_500 on OneStore are refused by their store: Play Store's
        // code comes back as a number from getStoreErrorCode, while OneStore's appears only inside
        // the error description.
        setStore("playstore");
        MocaaBillingResult play = purchase("gem_999").get(0);
        assertEquals(MocaaError.SDK_BILLING_STORE_ERROR, play.getResultCode());
        assertEquals(4, play.getStoreErrorCode());

        setStore("onestore");
        MocaaBillingResult oneStore = purchase("gem_500").get(0);
        assertEquals(MocaaError.SDK_BILLING_STORE_ERROR, oneStore.getResultCode());
        assertTrue(oneStore.getErrorDescription(), oneStore.getErrorDescription().contains("StoreErrorCode:9002"));
    }

    @Test
    public void paidPlayStorePurchaseIsListedUntilConsumed() throws Exception {
        setStore("playstore");
        // Play Store purchases are made paid through the service object, OneStore purchases
        // through IapPlugin.
        playStore.setPaidForTest(true);

        MocaaBillingResult bought = purchase("gem_500").get(0);

        assertTrue(bought.toResultDescription(), bought.isSuccess());
        assertEquals("tx-gem_500", bought.getTransactionId());
        assertEquals(5_500_000_000L, bought.getPriceAmount());
        // The purchase log reaches the server asynchronously, so the test waits for a
        // /v2/log/platform request before reading its fields.
        await(() -> !server.received("/v2/log/platform").isEmpty());
        JSONObject log = server.received("/v2/log/platform").get(0);
        assertEquals("2001", log.optString("primary_code"));
        assertEquals("gem_500", log.optJSONObject("content").optString("store_product_id"));
        assertEquals(5_500_000_000L, log.optJSONObject("content").optLong("price_amount_micros"));
        // The bought item stays listed until it is consumed; after consuming, a fresh listing must
        // come back empty.
        List<MocaaBillingResult> owned = unconsumed();
        assertEquals(1, owned.size());
        assertTrue(consume(owned.get(0)).isSuccess());
        assertTrue(unconsumed().isEmpty());
    }

    @Test
    public void paidOneStorePurchaseIsListedUntilConsumed() throws Exception {
        setStore("onestore");
        IapPlugin.setPaidForTest(true);

        MocaaBillingResult bought = purchase("gem_100").get(0);

        assertTrue(bought.toResultDescription(), bought.isSuccess());
        List<MocaaBillingResult> owned = unconsumed();
        assertEquals(1, owned.size());
        assertEquals("gem_100", owned.get(0).getProductId());
        assertTrue(consume(owned.get(0)).isSuccess());
        assertTrue(unconsumed().isEmpty());
    }

    @Test
    public void oneStoreLogEntryThatCannotBeReadReportsOnlyTheError() throws Exception {
        setStore("onestore");
        unconsumed();
        // Writes a purchase log whose single entry holds only a product id, which is the entry the
        // test name calls unreadable.
        activity.getSharedPreferences("kNAME_LOCAL_PURCHASE_LOG", 0).edit()
                .putString("kKEY_PURCHASE_LOGS", "[{\"kKEY_PRODUCTID\":\"gem_100\"}]").commit();
        List<MocaaResult> results = new ArrayList<>();

        MocaaSDK.unconsumedProducts(activity, (result, list) -> results.add(result));
        await(() -> !results.isEmpty());
        // Sleeping and then awaiting once more gives a late second callback time to arrive, so the
        // size check proves the listener got exactly one call, the internal-exception error, and
        // no list result.
        Thread.sleep(100);
        await(() -> true);

        assertEquals(1, results.size());
        assertEquals(MocaaError.SDK_INTERNAL_EXCEPTION, results.get(0).getResultCode());
    }

    @Test
    public void forceConsumeAllEmptiesWhatIsOwned() throws Exception {
        setStore("playstore");
        playStore.setPaidForTest(true);
        purchase("gem_100");
        purchase("gem_500");
        // Two paid purchases of different products leave two unconsumed items for
        // forceConsumeAllProducts to clear.
        assertEquals(2, unconsumed().size());

        List<MocaaResult> results = new ArrayList<>();
        MocaaSDK.forceConsumeAllProducts(activity, results::add);
        await(() -> !results.isEmpty());

        assertTrue(results.get(0).isSuccess());
        assertTrue(unconsumed().isEmpty());
    }
}

/*
 * Checks the multi-login partner calls: changePartner, addPartner, overwritePartner,
 * cancelPartner, loadPartner and disconnect. setUp turns on the server's multiLogin setting before
 * initializing, logs in as a guest and keeps that game account number. Facebook sign-in is played
 * by passing a result to onActivityResult. addFacebookOfAnotherAccount creates a conflict with a
 * second account; the overwrite, cancel and load tests then act on that conflict.
 */
package com.welbelor.mocaa;

import static com.welbelor.mocaa.SdkTestSupport.await;
import static com.welbelor.mocaa.SdkTestSupport.listen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.welbelor.mocaa.client.LoginProviderType;
import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class PartnerTest {
    private PlatformServer server;
    private Activity activity;
    /**
     * Game account of the guest login made in setUp; most assertions compare server accounts
     * against it.
     */
    private int guestAccount;

    @Before
    public void setUp() {
        server = SdkTestSupport.server();
        server.settings.multiLogin = true;
        activity = SdkTestSupport.initializedActivity();
        LoginManager.getInstance().logOut();
        SdkTestSupport.LoginOutcome guest = listen(listener -> MocaaSDK.login(activity, LoginProviderType.GUEST, listener));
        await(() -> guest.result != null);
        guestAccount = guest.result.getResponse().optInt("game_account_no");
    }

    @After
    public void tearDown() {
        SdkTestSupport.finish();
    }

    /** The Facebook login screen's answer, as the host activity hands it on. */
    private void facebookSignsIn(String userId) {
        MocaaSDK.onActivityResult(activity, LoginManager.REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra("user_id", userId).putExtra("name", "Hana").putExtra("email", "hana@fb.example"));
    }

    private String facebookPartnerId() {
        // Answers the Facebook user id recorded on the guest account under partner code PTN002;
        // tests join it to "PTN002:" to find the server account for that login.
        return server.account(guestAccount).partners.get("PTN002");
    }

    /** Makes another account that holds Facebook user 777, then asks to add it here: the server answers 90130. */
    private MocaaApiResult addFacebookOfAnotherAccount() {
        // The Facebook login for user 777 runs with multiLogin off, on a freshly initialized
        // activity. The setting is then turned back on and the guest restored through persistLogin
        // before addPartner is called.
        server.settings.multiLogin = false;
        Activity other = SdkTestSupport.initializedActivity();
        SdkTestSupport.LoginOutcome facebook = listen(listener -> MocaaSDK.login(other, LoginProviderType.FACEBOOK, listener));
        MocaaSDK.onActivityResult(other, LoginManager.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("user_id", "777"));
        await(() -> facebook.result != null);

        server.settings.multiLogin = true;
        activity = SdkTestSupport.initializedActivity();
        SdkTestSupport.LoginOutcome guest = listen(listener -> MocaaSDK.persistLogin(activity, listener));
        await(() -> guest.result != null);
        return SdkTestSupport.api(listener -> MocaaSDK.addPartner(activity, LoginProviderType.FACEBOOK, listener));
    }

    @Test
    public void changePartnerMovesTheAccountToTheNewLogin() {
        SdkTestSupport.LoginOutcome change = listen(listener -> MocaaSDK.changePartner(activity, LoginProviderType.FACEBOOK, listener));
        facebookSignsIn("100042");

        await(() -> change.result != null);
        assertEquals(1, change.result.getServerReturnCode());
        // After the change the guest account no longer holds a PTN007 partner, and the Facebook
        // key leads to the guest account.
        assertNull(server.account(guestAccount).partners.get("PTN007"));
        assertEquals(guestAccount, server.accounts.get("PTN002:" + facebookPartnerId()).gameAccountNo);
        assertEquals(LoginProviderType.FACEBOOK, MocaaSDK.getLastLoginProvider());
    }

    @Test
    public void addPartnerLinksBothLoginsAndTheAddedOneReachesTheSameAccount() {
        List<MocaaApiResult> added = new ArrayList<>();
        MocaaSDK.addPartner(activity, LoginProviderType.FACEBOOK, added::add);
        facebookSignsIn("100042");
        await(() -> !added.isEmpty());

        assertEquals(1, added.get(0).getServerReturnCode());
        // Adding keeps the guest login, so the account holds two partners, and a later Facebook
        // login reaches the same account.
        assertEquals(2, server.account(guestAccount).partners.size());
        SdkTestSupport.LoginOutcome login = listen(listener -> MocaaSDK.login(activity, LoginProviderType.FACEBOOK, listener));
        await(() -> login.result != null);
        assertEquals(guestAccount, login.result.getResponse().optInt("game_account_no"));
    }

    @Test
    public void addPartnerThatTheServerKeepsRefusingAnswersTheRefusal() {
        // The server answers every multi-add-partner request as unauthorized; the listener
        // receives 100102 as its result code and no partner is added.
        server.settings.unauthorized.add("/v2/user/multi-add-partner");
        List<MocaaApiResult> added = new ArrayList<>();
        MocaaSDK.addPartner(activity, LoginProviderType.FACEBOOK, added::add);
        facebookSignsIn("100042");
        await(() -> !added.isEmpty());

        assertEquals(100102, added.get(0).getResultCode());
        assertEquals(1, server.account(guestAccount).partners.size());
    }

    @Test
    public void addPartnerHeldByAnotherAccountAnswersLoad() {
        MocaaApiResult added = addFacebookOfAnotherAccount();

        assertEquals(MocaaError.MULTI_LOGIN_AVAILABLE_LOAD, added.getServerReturnCode());
    }

    @Test
    public void overwritePartnerTakesTheLoginOverFromTheOtherAccount() {
        addFacebookOfAnotherAccount();

        MocaaApiResult overwritten = SdkTestSupport.api(listener -> MocaaSDK.overwritePartner(activity, listener));

        assertEquals(1, overwritten.getServerReturnCode());
        // After overwriting, the Facebook key leads to the guest account instead of the other
        // account.
        assertEquals(guestAccount, server.accounts.get("PTN002:" + facebookPartnerId()).gameAccountNo);
    }

    @Test
    public void cancelPartnerReleasesIt() {
        addFacebookOfAnotherAccount();
        List<MocaaResult> cancels = new ArrayList<>();

        MocaaSDK.cancelPartner(activity, cancels::add);
        // The first cancel releases the waiting conflict. The second finds nothing to cancel and
        // answers not-available.
        MocaaSDK.cancelPartner(activity, cancels::add);

        await(() -> cancels.size() == 2);
        assertTrue(cancels.get(0).isSuccess());
        assertEquals(MocaaError.SDK_3RDPARTY_AUTH_NOT_AVAILABLE, cancels.get(1).getResultCode());
    }

    @Test
    public void loadPartnerSwitchesToTheOtherAccount() {
        MocaaApiResult added = addFacebookOfAnotherAccount();
        // The conflict response names the other account, which loadPartner then switches to.
        int otherAccount = added.getResponse().optInt("game_account_no");
        List<MocaaResult> loads = new ArrayList<>();

        MocaaSDK.loadPartner(activity, otherAccount, loads::add);

        await(() -> !loads.isEmpty());
        assertTrue(loads.get(0).isSuccess());
        assertEquals(otherAccount, MocaaSDK.getSdk().getConfig().getLastLoginGameAccountNo());
        // The key built from PTN007 and the device UUID, the form accountOf uses for a guest, must
        // no longer exist on the server after the switch.
        assertNull(server.accounts.get("PTN007:" + MocaaDevice.getCachedUUID()));
    }

    @Test
    public void loadPartnerOfTheCurrentAccountCallsItsListenerOnce() throws InterruptedException {
        addFacebookOfAnotherAccount();
        List<MocaaResult> loads = new ArrayList<>();

        MocaaSDK.loadPartner(activity, guestAccount, loads::add);
        await(() -> !loads.isEmpty());
        // Sleeping and then awaiting once more gives any second callback time to arrive, so the
        // size check proves a single call.
        Thread.sleep(200);
        await(() -> true);

        assertEquals(1, loads.size());
        assertTrue(loads.get(0).isSuccess());
    }

    @Test
    public void disconnectDeletesTheAccount() {
        MocaaApiResult disconnected = SdkTestSupport.api(listener -> MocaaSDK.disconnect(activity, guestAccount, listener));

        assertEquals(1, disconnected.getServerReturnCode());
        // disconnect removes the guest's game account from the server.
        assertNull(server.account(guestAccount));
    }
}

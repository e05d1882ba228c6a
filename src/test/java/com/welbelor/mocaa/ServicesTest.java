/*
 * Runs the SDK's public calls under Robolectric against a PlatformServer from SdkTestSupport, and
 * checks what the server records or what the call hands back, from logs and uploads to Play Games
 * and error wording. setUp gets that server and an initialized activity before each test, and
 * tearDown calls SdkTestSupport.finish after it. api(...) takes a lambda that passes its listener
 * l into one SDK call and yields that call's MocaaApiResult, while await(...) takes a condition to
 * wait on.
 */
package com.welbelor.mocaa;

import static com.welbelor.mocaa.SdkTestSupport.api;
import static com.welbelor.mocaa.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaResult;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    private PlatformServer server;
    private Activity activity;

    @Before
    public void setUp() {
        server = SdkTestSupport.server();
        activity = SdkTestSupport.initializedActivity();
    }

    @After
    public void tearDown() {
        SdkTestSupport.finish();
    }

    @Test
    public void logsReachTheServerWithTheirFields() throws Exception {
        // Expects the three strings as content, primary_code and secondary_code of the first body
        // recorded on /v2/log/game.
        api(l -> MocaaSDK.writeGameLog(activity, "stage", "clear", "7", l));
        JSONObject game = server.received("/v2/log/game").get(0);
        assertEquals("stage", game.getString("content"));
        assertEquals("clear", game.getString("primary_code"));
        assertEquals("7", game.getString("secondary_code"));

        api(l -> MocaaSDK.writePlatformLogByBannerInfo(activity, 3, "BN3", "link", l));
        // Banner fields sit in a nested content object, with id 3 as an int and the event type as
        // given; BN3 is not checked.
        JSONObject banner = server.received("/v2/log/platform").get(0).getJSONObject("content");
        assertEquals(3, banner.getInt("banner_id"));
        assertEquals("link", banner.getString("event_type"));

        // The device log is not the result of an api call here, so the test waits for one to be
        // recorded, then expects it to carry the SDK's own ADID and UUID.
        await(() -> !server.received("/v2/log/device").isEmpty());
        JSONObject device = server.received("/v2/log/device").get(0);
        assertEquals(MocaaSDK.getADID(), device.getString("adid"));
        assertEquals(MocaaSDK.getUUID(), device.getString("uuid"));
    }

    @Test
    public void sessionHeartbeatReachesTheSessionHost() {
        ClientConfig config = MocaaSDK.getSdk().getConfig();

        // As if the last answered call were long ago, however many answers are still arriving.
        await(() -> {
            config.setLastSentSessionTime(0);
            return !server.received("/session/on").isEmpty();
        });

        assertEquals(MocaaSDK.getUUID(), server.received("/session/on").get(0).optString("uuid"));
    }

    @Test
    public void uploadIsKeptByTheServer() {
        MocaaApiResult upload = api(l -> MocaaSDK.uploadBinary(activity, "save.dat", "AAEC", l));

        // Success is return code 1 here, as for the Play Games calls below, and the upload must be
        // kept under its file name with its data string unchanged.
        assertEquals(1, upload.getServerReturnCode());
        assertEquals("AAEC", server.uploads.get("save.dat").optString("data"));
    }

    @Test
    public void deviceInfoIsThisDevices() {
        assertEquals(32, MocaaSDK.getUUID().length());
        assertEquals(36, MocaaSDK.getADID().length());
        assertEquals("us", MocaaSDK.getCountryCode());
        assertEquals("en", MocaaSDK.getLanguageCode());
    }

    @Test
    public void registeredDeepLinkHandlerGetsWhatNotifyDeepLinkIsGiven() {
        List<String> links = new ArrayList<>();
        Map<String, Object> link = new HashMap<>();
        link.put("deep_link", "wmp://deeplink#shop/gems");
        link.put("game_account_no", 1001);
        MocaaSDK.notifyDeepLink(link);

        MocaaSDK.registerDeepLinkHandler(activity, (partnerId, data) -> links.add(partnerId + " " + data));

        assertEquals(List.of("1001 shop/gems"), links);
    }

    @Test
    public void playGamesKeepsAchievementsAndScores() {
        shadowOf(AccountManager.get(activity)).addAccount(new Account("player@gmail.example", "com.google"));
        assertEquals(1, api(l -> MocaaSDK.connectPlayGameService(activity, l)).getServerReturnCode());
        assertTrue(MocaaSDK.isConnectedPlayGameService());

        MocaaSDK.unlockAchievement("first-win");
        MocaaSDK.incrementAchievement("collector", 30);
        MocaaSDK.submitLeaderboardScore("high-score", 4200);
        List<List<Achievement>> loaded = new ArrayList<>();
        MocaaSDK.loadAchievements(activity, (MocaaResult result, List<Achievement> list) -> loaded.add(list));
        await(() -> !loaded.isEmpty());

        // Two achievements are expected in call order, first-win unlocked and then collector at 30
        // steps; the first one's player id then keys the best score 4200 on high-score.
        assertEquals(2, loaded.get(0).size());
        assertEquals(Achievement.STATE_UNLOCKED, loaded.get(0).get(0).getState());
        assertEquals(30, loaded.get(0).get(1).getCurrentSteps());
        String player = loaded.get(0).get(0).getPlayer().getPlayerId();
        assertEquals(Long.valueOf(4200), Games.Leaderboards.getBestScore(player, "high-score"));

        assertEquals(1, api(l -> MocaaSDK.disconnectPlayGameService(activity, l)).getServerReturnCode());
        assertFalse(MocaaSDK.isConnectedPlayGameService());
        assertFalse(server.playGamesSignedIn.contains(player));
    }

    @Test
    public void errorMessagesAreWordedFromTheirCodes() {
        assertEquals("Not initialized", MocaaError.getLocalizedErrorMessage(MocaaError.SDK_NOT_INITIALIZED));
        assertEquals("Multi login available load", MocaaError.getLocalizedErrorMessage(90130));
        // An unmapped code such as 12345 is expected to come back as "Unknown error" with the code
        // in brackets.
        assertEquals("Unknown error (12345)", MocaaError.getLocalizedErrorMessage(12345));
    }
}

/*
 * Tests the account services that KwaiSdk and InnerSdk offer after login: binding, user-info
 * queries with their cache, the white-list uid, friends, the URL test and log upload.
 * LoginTestSupport supplies the game, GameServerStandIn and its account data; setUp seeds two user
 * names and tearDown closes it. Every callback writes into a Heard list. Asynchronous answers are
 * awaited with SdkTestSupport.await on the list size before checking, while synchronous answers
 * are checked right after the call.
 */
package com.kwai.sdk.subbus.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.kwai.sdk.InnerSdk;
import com.kwai.sdk.KwaiSdk;
import com.kwai.sdk.combus.GlobalConfigHelper;
import com.kwai.sdk.combus.util.FileUploadUtil;
import com.kwai.sdk.example.DemoGameActivity;
import com.kwai.sdk.server.AccountRoutes;
import com.kwai.sdk.server.CoreRoutes;
import com.kwai.sdk.subbus.account.login.bean.ResponseUser;
import com.kwai.sdk.test.Heard;
import com.kwai.sdk.test.LoginTestSupport;
import com.kwai.sdk.test.SdkTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AccountServicesTest {

    private LoginTestSupport support;
    private final Heard results = new Heard();

    @Before
    public void setUp() {
        support = new LoginTestSupport();
        // These are the names the server returns; tests change them after login to tell a cached
        // answer from a server answer.
        support.accounts.userNames.put("user-1", "Ann");
        support.accounts.userNames.put("user-2", "Bob");
    }

    @After
    public void tearDown() {
        support.close();
    }

    @Test
    public void bindOneAtATimeAndOnlyOnce() {
        // Before login the bind is answered at once. After login, the second of two back-to-back
        // binds is answered with -10000 before the first gets "bound ks", and a later bind gets
        // ALREADY_BOUND from the server.
        KwaiSdk.bindAccount(results);
        support.login("user-1");
        KwaiSdk.bindAccount(results);
        KwaiSdk.bindAccount(results);
        SdkTestSupport.await("bind", () -> results.size() == 3);
        KwaiSdk.bindAccount(results);
        SdkTestSupport.await("second bind", () -> results.size() == 4);
        assertEquals(List.of("-10009", "-10000", "bound ks", String.valueOf(AccountRoutes.ALREADY_BOUND)), results);
    }

    @Test
    public void queryUserInfoCachedThenFromServer() {
        // The query before login answers -10009. After login, "Ann" comes from the cache despite
        // the rename on the server. updateUser(null) clears the cache, so the next query reaches
        // the server for "Ann B." and caches it again. The fourth query is then answered without
        // an await.
        KwaiSdk.queryUserInfo(results);
        support.login("user-1");
        support.accounts.userNames.put("user-1", "Ann B.");
        KwaiSdk.queryUserInfo(results);
        KwaiAccountManager.getInstance().updateUser(null);
        KwaiSdk.queryUserInfo(results);
        SdkTestSupport.await("server user", () -> results.size() == 3);
        KwaiSdk.queryUserInfo(results);
        assertEquals(List.of("-10009", "Ann", "Ann B.", "Ann B."), results);
    }

    @Test
    public void failedQueryFallsBackToTheCachedUser() {
        // The cache is cleared and the server stopped, so the first query fails with -1000.
        support.login("user-1");
        KwaiAccountManager.getInstance().updateUser(null);
        support.server.stop();
        KwaiSdk.queryUserInfo(results);
        SdkTestSupport.await("failure", () -> results.size() == 1);
        KwaiSdk.queryUserInfo(results);
        // The user center stored a user while the query was on its way.
        KwaiAccountManager.getInstance().updateUser(new Gson().fromJson("{\"user_name\":\"Cached\"}", ResponseUser.class));
        SdkTestSupport.await("fallback", () -> results.size() == 2);
        assertEquals(List.of("-1000", "Cached"), results);
    }

    @Test
    public void sdkQueryUserInfoAlwaysAsksTheServer() {
        support.login("user-1");
        support.accounts.userNames.put("user-1", "Ann B.");
        // The cache still holds "Ann" from login, yet this call returns the server's "Ann B.".
        InnerSdk.sdkQueryUserInfo(results);
        SdkTestSupport.await("server user", () -> !results.isEmpty());
        assertEquals(List.of("Ann B."), results);
    }

    @Test
    public void whiteListCarriesTheUidOnlyWithTransferPermission() {
        // Before login there is no white-list info. After login the uid stays null until the
        // server options for APP_ID set transfer_permission and syncGlobalConfig has fetched them.
        assertNull(KwaiSdk.queryWhiteListInfo());
        support.login("user-1");
        assertNull(KwaiSdk.queryWhiteListInfo().uid);
        Map<String, Object> options = CoreRoutes.defaults();
        options.put("transfer_permission", true);
        support.server.routes(CoreRoutes.class).options.put(DemoGameActivity.APP_ID, options);
        GlobalConfigHelper.syncGlobalConfig(DemoGameActivity.APP_ID);
        SdkTestSupport.await("options", GlobalConfigHelper::isTransferPermission);
        assertEquals("user-1", KwaiSdk.queryWhiteListInfo().uid);
    }

    @Test
    public void friendsFromTheServer() {
        KwaiSdk.getUserFriends(results);
        support.login("user-1");
        support.accounts.friends.put("user-1", Set.of("user-2"));
        KwaiSdk.getUserFriends(results);
        SdkTestSupport.await("friends", () -> results.size() == 2);
        // Friends are formatted as "[name gameId]", with the game id derived by
        // AccountRoutes.gameIdOf from the app id and the friend's user id.
        assertEquals(List.of("-10009", "[Bob " + AccountRoutes.gameIdOf(DemoGameActivity.APP_ID, "user-2") + "]"), results);
    }

    @Test
    public void testUrlReadsAPassport() {
        support.login("user-1");
        // A passport page answers "success", while an unknown path on the same server answers
        // "fail".
        InnerSdk.testUrl(support.server.url("/game/passport"), results);
        SdkTestSupport.await("passport", () -> results.size() == 1);
        InnerSdk.testUrl(support.server.url("/no/such/page"), results);
        SdkTestSupport.await("missing page", () -> results.size() == 2);
        assertEquals(List.of("success", "fail"), results);
    }

    @Test
    public void uploadOfALoggedInUserReachesOnSuccessWithAUrlServingTheFile() throws Exception {
        support.login("user-1");
        File file = File.createTempFile("game", ".log");
        file.deleteOnExit();
        // The content mixes a zero byte, 0xff, CR LF and dashes, so the round trip shows the bytes
        // are stored and served unchanged.
        byte[] content = {'l', 'o', 'g', 0, (byte) 0xff, '\r', '\n', '-', '-'};
        Files.write(file.toPath(), content);
        FileUploadUtil.uploadFile(file, new FileUploadUtil.UploadCallback() {
            @Override
            public void onSuccess(String url) {
                results.add(url);
            }

            @Override
            public void onError(int resultCode, String errorMsg) {
                results.add(String.valueOf(resultCode));
            }
        });
        SdkTestSupport.await("upload", () -> !results.isEmpty());
        // The returned URL must point at the server's /game/log/file endpoint, and reading it must
        // yield the exact uploaded bytes.
        assertTrue(results.get(0), results.get(0).startsWith(support.server.url("/game/log/file?")));
        try (InputStream in = new URL(results.get(0)).openStream()) {
            assertArrayEquals(content, in.readAllBytes());
        }
    }
}

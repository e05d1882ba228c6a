/*
 * Stand-in for the platform's servers, which can't be had here: the API host (MAPI, /v2/...), the
 * session host (SAPI, /session/on), the portal's OAuth and account hosts (KR and global), SSO,
 * Naver's login and profile API, and the web pages that the SDK opens. One small server on
 * com.sun.net.httpserver, HTTPS on 127.0.0.1:443; the JVM reaches it
 * through stubs/server/hosts and a trust store that the build makes. Its state is in memory, and it
 * answers from each request and that state.
 */
package standin;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class PlatformServer {
    private static PlatformServer instance;

    /** The service's own settings: what /contents/start hands out and what the calls accept. */
    public static final class Settings {
        public String clientId = "mocaa-sample-client";
        public String clientSecret = "mocaa-sample-secret";
        public String serviceCode = "SVC0001";
        public int tokenLifetimeSeconds = 3600;
        public int logLevel = 0;
        public boolean multiLogin = false;
        public String gcmSenderId = "804915370115";
        public String pgsClientId = "804915370115-pgs.apps.example";
        public String oneStoreAppId = "OA00712345";
        public boolean maintenanceOpen = false;
        public String maintenanceMessage = "";
        public final JSONArray banners = new JSONArray();
        public final Map<String, JSONArray> products = new LinkedHashMap<>();
        /** API paths (/v2/...) that answer 401 whatever the token. */
        public final Set<String> unauthorized = new LinkedHashSet<>();
        /** Each page's URL in /contents/start: notice, event, cs, faq, coupon, post. */
        public final Map<String, String> pageUrls = new LinkedHashMap<>();

        Settings() {
            for (String page : new String[] {"notice", "event", "cs", "faq", "coupon", "post"}) {
                pageUrls.put(page, PAGES + "/" + page);
            }
            try {
                banners.put(banner(1, "BNT001", "spring-event", 2, true));
                banners.put(banner(2, "BNT002", "new-season", 1, false));
                products.put("playstore", new JSONArray().put(product("gem_100", 1100)).put(product("gem_500", 5500)));
                products.put("onestore", new JSONArray().put(product("gem_100", 1100)));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        private static JSONObject banner(int id, String type, String name, int priority, boolean closeCheckbox) throws JSONException {
            return new JSONObject().put("banner_id", id).put("banner_code", "BN" + id).put("banner_type", type)
                    .put("banner_name", name).put("content", PAGES + "/banner/" + name).put("link", "")
                    .put("is_close_checkbox", closeCheckbox).put("priority", priority);
        }

        private static JSONObject product(String id, int price) throws JSONException {
            return new JSONObject().put("product_id", id).put("price", price).put("currency_code", "KRW");
        }
    }

    public static final String PAGES = "https://page.service.example";

    public volatile Settings settings = new Settings();

    /** What each call sent, by path ("/v2/log/game", "/session/on", ...), oldest first. */
    public final Map<String, List<JSONObject>> received = Collections.synchronizedMap(new LinkedHashMap<String, List<JSONObject>>());
    public final Map<String, Account> accounts = new LinkedHashMap<>();
    public final Map<String, JSONObject> devices = new LinkedHashMap<>();
    public final Map<String, Set<String>> tags = new LinkedHashMap<>();
    public final Map<String, JSONObject> pushSettings = new LinkedHashMap<>();
    public final Map<String, JSONObject> uploads = new LinkedHashMap<>();
    public final Set<String> playGamesSignedIn = new LinkedHashSet<>();

    private final Set<String> mapiTokens = new LinkedHashSet<>();
    private final Map<String, String> portalCodes = new LinkedHashMap<>();
    private final Map<String, String> portalTokens = new LinkedHashMap<>();
    private final Map<String, String> portalRefreshTokens = new LinkedHashMap<>();
    private final Map<String, String> naverTokens = new LinkedHashMap<>();
    private int nextAccountNo = 1001;

    /** A game account and the partner logins linked to it (partner code to partner user id). */
    public static final class Account {
        public final int gameAccountNo;
        public final String pinId;
        public final Map<String, String> partners = new LinkedHashMap<>();

        Account(int gameAccountNo) {
            this.gameAccountNo = gameAccountNo;
            this.pinId = "PIN" + UUID.randomUUID().toString().replace("-", "").substring(0, 12).toUpperCase();
        }
    }

    private PlatformServer() {
    }

    /** Starts the server once per JVM; later calls hand back the running one. */
    public static synchronized PlatformServer start() {
        if (instance == null) {
            PlatformServer server = new PlatformServer();
            try {
                server.listen();
            } catch (Exception e) {
                throw new IllegalStateException("stand-in server can't start", e);
            }
            instance = server;
        }
        return instance;
    }

    /** Forgets every account, device, token and record, and takes the default settings again. */
    public synchronized void reset() {
        received.clear();
        accounts.clear();
        devices.clear();
        tags.clear();
        pushSettings.clear();
        uploads.clear();
        playGamesSignedIn.clear();
        mapiTokens.clear();
        portalCodes.clear();
        portalTokens.clear();
        portalRefreshTokens.clear();
        naverTokens.clear();
        settings = new Settings();
    }

    public List<JSONObject> received(String path) {
        List<JSONObject> list = received.get(path);
        return list == null ? new ArrayList<JSONObject>() : new ArrayList<>(list);
    }

    public synchronized Account account(int gameAccountNo) {
        for (Account account : accounts.values()) {
            if (account.gameAccountNo == gameAccountNo) {
                return account;
            }
        }
        return null;
    }

    private void listen() throws Exception {
        char[] password = System.getProperty("standin.keystore.password", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "target/standin/keystore.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", this::handle);
        https.setExecutor(Executors.newFixedThreadPool(4, daemon()));
        https.start();
    }

    private static java.util.concurrent.ThreadFactory daemon() {
        return runnable -> {
            Thread thread = new Thread(runnable, "stand-in server");
            thread.setDaemon(true);
            return thread;
        };
    }

    // ---------------------------------------------------------------- dispatch

    private static final class Reply {
        int status = 200;
        String contentType = "application/json; charset=utf-8";
        String body = "";
        final Map<String, String> headers = new LinkedHashMap<>();

        static Reply of(int status, String contentType, String body) {
            Reply reply = new Reply();
            reply.status = status;
            reply.contentType = contentType;
            reply.body = body;
            return reply;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceAll(":\\d+$", "");
            String path = exchange.getRequestURI().getPath();
            byte[] body = readAll(exchange.getRequestBody());
            synchronized (this) {
                reply = route(host, path, exchange, new String(body, StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            reply = Reply.of(500, "text/plain", "stand-in server error: " + e);
        }
        Headers headers = exchange.getResponseHeaders();
        headers.set("Content-Type", reply.contentType);
        for (Map.Entry<String, String> header : reply.headers.entrySet()) {
            headers.set(header.getKey(), header.getValue());
        }
        byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    private Reply route(String host, String path, HttpExchange exchange, String body) throws Exception {
        if (host.endsWith("mapi.service.example") && path.equals("/v2/oauth/token")) {
            return mapiToken(form(body));
        }
        if (host.endsWith("mapi.service.example") && path.startsWith("/v2/")) {
            return encrypted(exchange, body, path);
        }
        if (host.endsWith("sapi.service.example") && path.equals("/session/on")) {
            return encrypted(exchange, body, path);
        }
        if (host.endsWith(".portal-kr.example") || host.endsWith(".portal-global.example")) {
            return portal(host.endsWith(".portal-kr.example") ? "kr" : "global", path, exchange, body);
        }
        if (host.endsWith("member.sso.example") && path.equals("/login/MobileOauth")) {
            return sso(exchange.getRequestHeaders().getFirst("Authorization"), form(body));
        }
        if (host.equals("nid.naver.com") || host.equals("apis.naver.com")) {
            return naver(path, exchange, body);
        }
        if (host.equals("page.service.example")) {
            return page(path, exchange.getRequestURI().getRawQuery());
        }
        return Reply.of(404, "text/plain", "no such host or path: " + host + path);
    }

    // ---------------------------------------------------------------- MAPI and SAPI

    private Reply mapiToken(Map<String, String> form) throws JSONException {
        if (!"client_credentials".equals(form.get("grant_type")) || !settings.clientId.equals(form.get("client_id"))
                || !settings.clientSecret.equals(form.get("client_secret"))) {
            return Reply.of(401, "application/json", new JSONObject().put("error", "invalid_client").toString());
        }
        String token = "mt-" + UUID.randomUUID();
        mapiTokens.add(token);
        return Reply.of(200, "application/json", new JSONObject().put("access_token", token)
                .put("refresh_token", "mr-" + UUID.randomUUID()).put("expires_in", settings.tokenLifetimeSeconds)
                .put("token_type", "bearer").toString());
    }

    /** Decrypts the body with the key of the token and UUID that the request carries, answers encrypted. */
    private Reply encrypted(HttpExchange exchange, String body, String path) throws Exception {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String token = authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7) : null;
        if (token == null || !mapiTokens.contains(token) || settings.unauthorized.contains(path)) {
            return Reply.of(401, "text/plain", "");
        }
        String uuid = exchange.getRequestHeaders().getFirst("X-WELBELOR-UUID");
        byte[] key = key(token, uuid == null ? "" : uuid);
        JSONObject request;
        try {
            request = new JSONObject(aes(Cipher.DECRYPT_MODE, key, body));
        } catch (Exception e) {
            return Reply.of(400, "text/plain", "body does not decrypt with this token and UUID");
        }
        List<JSONObject> list = received.get(path);
        if (list == null) {
            list = new ArrayList<>();
            received.put(path, list);
        }
        list.add(request);
        JSONObject answer = api(path, request);
        if (answer == null) {
            return Reply.of(403, "text/plain", "unknown service " + request.optString("service_code"));
        }
        return Reply.of(200, "text/plain", aes(Cipher.ENCRYPT_MODE, key, answer.toString()));
    }

    static byte[] key(String token, String uuid) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(("WELBELOR-MOBILE-PLATFORM" + token + uuid).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString().getBytes(StandardCharsets.US_ASCII);
    }

    static String aes(int mode, byte[] key, String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        if (mode == Cipher.ENCRYPT_MODE) {
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        }
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    private static JSONObject code(int returnCode) throws JSONException {
        return new JSONObject().put("return_code", returnCode);
    }

    private static int number(JSONObject request, String key) {
        return Integer.parseInt(("0" + request.optString(key, "0")).replaceAll("\\D", ""));
    }

    private Account accountOf(String partnerCode, String partnerUserId) {
        return accounts.get(partnerCode + ":" + partnerUserId);
    }

    private void link(Account account, String partnerCode, String partnerUserId) {
        account.partners.put(partnerCode, partnerUserId);
        accounts.put(partnerCode + ":" + partnerUserId, account);
    }

    private void unlink(Account account, String partnerCode) {
        String partnerUserId = account.partners.remove(partnerCode);
        accounts.remove(partnerCode + ":" + partnerUserId);
    }

    private void delete(Account account) {
        for (String partnerCode : new ArrayList<>(account.partners.keySet())) {
            unlink(account, partnerCode);
        }
    }

    /** The answer to one API call, or null for a service that isn't this one. */
    private JSONObject api(String path, JSONObject request) throws JSONException {
        String service = request.has("container") ? request.optString("container") : request.optString("service_code");
        if (!path.startsWith("/v2/log/") && !path.equals("/session/on") && !settings.serviceCode.equals(service)) {
            return null;
        }
        String uuid = request.optString("uuid");
        switch (path) {
            case "/v2/contents/start":
                return startConfig();
            case "/v2/contents/maintenance":
                return code(1).put("is_open", settings.maintenanceOpen).put("message", settings.maintenanceMessage);
            case "/v2/contents/banner":
                return code(1).put("total_count", settings.banners.length()).put("items", settings.banners);
            case "/v2/user/update-gameaccount-token":
                return code(account(number(request, "game_account_no")) != null ? 1 : 90104);
            case "/v2/user/login":
                return login(request);
            case "/v2/user/logout":
                return code(account(number(request, "game_account_no")) != null ? 1 : 90104);
            case "/v2/user/me":
                return me(account(number(request, "game_account_no")));
            case "/v2/user/disconnect": {
                Account account = account(number(request, "game_account_no"));
                if (account == null) {
                    return code(90104);
                }
                delete(account);
                return code(1);
            }
            case "/v2/user/change-partner":
                return changePartner(request);
            case "/v2/user/multi-add-partner":
                return addPartner(request);
            case "/v2/user/multi-overwrite-partner":
                return overwritePartner(request);
            case "/v2/user/disconnect-by-load":
                return disconnectByLoad(request);
            case "/v2/billing/product": {
                JSONArray products = settings.products.get(request.optString("store_type"));
                return products == null ? code(90212) : code(1).put("products", products);
            }
            case "/v2/push/regist-device":
                if (request.optString("device_token").isEmpty() || uuid.isEmpty()) {
                    return code(90401);
                }
                devices.put(uuid, request);
                return code(1);
            case "/v2/push/update-device":
                if (!devices.containsKey(uuid)) {
                    return code(90407);
                }
                devices.get(uuid).put("device_token", request.optString("device_token")).put("params", request.opt("params"));
                return code(1);
            case "/v2/push/delete-device":
                if (request.has("tag")) {
                    boolean found = false;
                    for (Set<String> deviceTags : tags.values()) {
                        found |= deviceTags.remove(request.optString("tag"));
                    }
                    return code(found ? 1 : 90405);
                }
                tags.remove(uuid);
                pushSettings.remove(uuid);
                return code(devices.remove(uuid) != null ? 1 : 90405);
            case "/v2/push/regist-tag": {
                if (!devices.containsKey(uuid) || request.optString("tag").isEmpty()) {
                    return code(90401);
                }
                if (!tags.containsKey(uuid)) {
                    tags.put(uuid, new LinkedHashSet<String>());
                }
                tags.get(uuid).add(request.optString("tag"));
                return code(1);
            }
            case "/v2/push/delete-tag":
                return code(tags.containsKey(uuid) && tags.get(uuid).remove(request.optString("tag")) ? 1 : 90405);
            case "/v2/push/open":
                return code(request.optInt("push_no") > 0 ? 1 : 90402);
            case "/v2/push/set-push-notification": {
                if (request.optString("device_token").isEmpty()) {
                    return code(90403);
                }
                JSONObject setting = new JSONObject();
                for (String key : new String[] {"push_allow", "game_push_allow", "night_push_allow", "custom_push_allow"}) {
                    setting.put(key, request.optBoolean(key));
                }
                pushSettings.put(uuid, setting.put("device_token", request.optString("device_token")));
                return code(1);
            }
            case "/v2/push/update-push-notification": {
                JSONObject setting = pushSettings.get(uuid);
                if (setting == null) {
                    return code(90407);
                }
                setting.put("pin_id", request.optString("pin_id")).put("game_account_no", request.optString("game_account_no"))
                        .put("identity_key", request.optString("identity_key"));
                return code(1);
            }
            case "/v2/push/get-push-notification": {
                JSONObject setting = pushSettings.get(uuid);
                if (setting == null) {
                    return code(90403);
                }
                JSONObject answer = code(1);
                for (String key : new String[] {"push_allow", "game_push_allow", "night_push_allow", "custom_push_allow"}) {
                    answer.put(key, setting.optBoolean(key));
                }
                return answer;
            }
            case "/v2/log/platform":
            case "/v2/log/game":
                return code(request.has("primary_code") && request.has("content") ? 1 : 90102);
            case "/v2/log/device":
            case "/session/on":
                return code(uuid.isEmpty() ? 90102 : 1);
            case "/v2/game/google-play-game-service-sign-in":
                if (request.optString("auth_code").isEmpty() || request.optString("player_id").isEmpty()) {
                    return code(90002);
                }
                playGamesSignedIn.add(request.optString("player_id"));
                return code(1).put("partner_user_id", request.optString("player_id"));
            case "/v2/game/google-play-game-service-sign-out":
                return code(playGamesSignedIn.remove(request.optString("player_id")) ? 1 : 90104);
            case "/v2/file/upload-from-binary": {
                if (request.optString("file_name").isEmpty()) {
                    return code(90102);
                }
                uploads.put(request.optString("file_name"), request);
                return code(1).put("url", PAGES + "/files/" + service + "/" + URLEncoder.encode(request.optString("file_name"), StandardCharsets.UTF_8));
            }
            default:
                return code(90001);
        }
    }

    private JSONObject startConfig() throws JSONException {
        JSONObject answer = code(1).put("log_level", settings.logLevel).put("is_multilogin", settings.multiLogin)
                .put("push_notification", new JSONObject().put("gcm", settings.gcmSenderId))
                .put("welbelor_kr_auth", portalClient("kr"))
                .put("welbelor_global_auth", portalClient("global"))
                .put("naver_auth", new JSONObject().put("client_id", "naver-" + settings.serviceCode)
                        .put("client_secret", "naver-secret").put("client_callback_url", "https://nid.naver.com/callback")
                        .put("client_name", "Mocaa sample"))
                .put("one_store", new JSONObject().put("app_id", settings.oneStoreAppId))
                .put("maintenance", new JSONObject().put("is_open", settings.maintenanceOpen).put("message", settings.maintenanceMessage));
        if (settings.pgsClientId != null) {
            answer.put("google_play_game_service", new JSONObject().put("client_id", settings.pgsClientId));
        }
        JSONObject url = new JSONObject().put("language_code", "ko");
        for (Map.Entry<String, String> page : settings.pageUrls.entrySet()) {
            url.put(page.getKey() + "_url", page.getValue());
        }
        url.put("service_policy_url", new JSONObject().put("ko", PAGES + "/policy/service/ko").put("en", PAGES + "/policy/service/en"));
        url.put("privacy_policy_url", new JSONObject().put("ko", PAGES + "/policy/privacy/ko").put("en", PAGES + "/policy/privacy/en"));
        return answer.put("url", url);
    }

    private JSONObject portalClient(String portal) throws JSONException {
        return new JSONObject().put("client_id", portal + "-" + settings.serviceCode).put("client_secret", portal + "-secret")
                .put("client_callback_url", "mocaa://callback");
    }

    private JSONObject login(JSONObject request) throws JSONException {
        String partnerCode = request.optString("partner_code");
        String partnerUserId = request.optString("partner_user_id");
        if (partnerCode.isEmpty() || partnerUserId.isEmpty()) {
            return code(90002);
        }
        Account account = accountOf(partnerCode, partnerUserId);
        if (account == null) {
            account = new Account(nextAccountNo++);
            link(account, partnerCode, partnerUserId);
        }
        return code(1).put("game_account_no", account.gameAccountNo).put("pin_id", account.pinId);
    }

    private JSONObject me(Account account) throws JSONException {
        if (account == null) {
            return code(90104);
        }
        JSONArray partners = new JSONArray();
        for (Map.Entry<String, String> partner : account.partners.entrySet()) {
            partners.put(new JSONObject().put("partner_code", partner.getKey()).put("partner_user_id", partner.getValue()));
        }
        return code(1).put("game_account_no", account.gameAccountNo).put("pin_id", account.pinId)
                .put("partner_type", account.partners.keySet().iterator().next()).put("partners", partners);
    }

    private JSONObject changePartner(JSONObject request) throws JSONException {
        Account account = accountOf(request.optString("partner_code"), request.optString("partner_user_id"));
        if (account == null) {
            return code(90104);
        }
        String newCode = request.optString("new_partner_code");
        String newId = request.optString("new_partner_user_id");
        if (newCode.isEmpty() || newId.isEmpty()) {
            return code(90002);
        }
        if (accountOf(newCode, newId) != null) {
            return code(90111);
        }
        unlink(account, request.optString("partner_code"));
        link(account, newCode, newId);
        return code(1).put("game_account_no", account.gameAccountNo);
    }

    private JSONObject addPartner(JSONObject request) throws JSONException {
        Account account = account(number(request, "game_account_no"));
        String addCode = request.optString("add_partner_code");
        String addId = request.optString("add_partner_user_id");
        if (account == null || addCode.isEmpty() || addId.isEmpty()) {
            return code(90104);
        }
        if (account.partners.containsKey(addCode)) {
            return code(90132);
        }
        Account other = accountOf(addCode, addId);
        if (other == null) {
            link(account, addCode, addId);
            return code(1);
        }
        // Another account holds that login: when that login is all it has it can be loaded, else merged.
        return code(other.partners.size() == 1 ? 90130 : 90131).put("game_account_no", other.gameAccountNo);
    }

    private JSONObject overwritePartner(JSONObject request) throws JSONException {
        Account account = account(number(request, "game_account_no"));
        String code = request.optString("overwrite_partner_code");
        String id = request.optString("overwrite_partner_user_id");
        if (account == null || code.isEmpty() || id.isEmpty()) {
            return code(90105);
        }
        Account other = accountOf(code, id);
        if (other != null) {
            unlink(other, code);
        }
        if (account.partners.containsKey(code)) {
            unlink(account, code);
        }
        link(account, code, id);
        return code(1).put("game_account_no", account.gameAccountNo);
    }

    private JSONObject disconnectByLoad(JSONObject request) throws JSONException {
        Account account = account(number(request, "game_account_no"));
        String partnerCode = request.optString("partner_code");
        if (account == null || !request.optString("partner_user_id").equals(account.partners.get(partnerCode))) {
            return code(90104);
        }
        unlink(account, partnerCode);
        return code(1);
    }

    // ---------------------------------------------------------------- portal, SSO, Naver

    private Reply portal(String portal, String path, HttpExchange exchange, String body) throws Exception {
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        if (path.equals("/OAuth/Authorize") && "GET".equals(exchange.getRequestMethod())) {
            if (!(portal + "-" + settings.serviceCode).equals(query.get("client_id"))) {
                return Reply.of(400, "text/html", "<html><body>unknown client</body></html>");
            }
            return Reply.of(200, "text/html; charset=utf-8", "<html><body><form method=\"post\" action=\"/OAuth/Authorize\">"
                    + hidden("client_id", query) + hidden("redirect_uri", query) + hidden("state", query)
                    + "<input name=\"user\"><button type=\"submit\">Sign in</button></form>"
                    + "<a href=\"" + query.get("redirect_uri") + "?error=access_denied\">Cancel</a></body></html>");
        }
        if (path.equals("/OAuth/Authorize")) {
            Map<String, String> signIn = form(body);
            if (signIn.get("user") == null || signIn.get("user").isEmpty()) {
                return Reply.of(400, "text/html", "<html><body>no user</body></html>");
            }
            String code = UUID.randomUUID().toString().replace("-", "");
            portalCodes.put(code, portal + ":" + signIn.get("user"));
            Reply reply = Reply.of(302, "text/html", "");
            reply.headers.put("Location", signIn.get("redirect_uri") + "?code=" + code + "&state="
                    + URLEncoder.encode(String.valueOf(signIn.get("state")), StandardCharsets.UTF_8));
            return reply;
        }
        if (path.equals("/OAuth/Token")) {
            Map<String, String> form = form(body);
            if (!(portal + "-" + settings.serviceCode).equals(form.get("client_id")) || !(portal + "-secret").equals(form.get("client_secret"))) {
                return Reply.of(200, "application/json", new JSONObject().put("error", "invalid_client").toString());
            }
            String user = "authorization_code".equals(form.get("grant_type")) ? portalCodes.remove(form.get("code"))
                    : "refresh_token".equals(form.get("grant_type")) ? portalRefreshTokens.remove(form.get("refresh_token")) : null;
            if (user == null || !user.startsWith(portal + ":")) {
                return Reply.of(400, "application/json", new JSONObject().put("error", "invalid_grant").toString());
            }
            String access = portal + "-at-" + UUID.randomUUID();
            String refresh = portal + "-rt-" + UUID.randomUUID();
            portalTokens.put(access, user);
            portalRefreshTokens.put(refresh, user);
            return Reply.of(200, "application/json", new JSONObject().put("access_token", access).put("refresh_token", refresh)
                    .put("expires_in", settings.tokenLifetimeSeconds).toString());
        }
        if (path.equals("/Account/GetInfo")) {
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            String user = authorization == null ? null : portalTokens.get(authorization.replaceFirst("^Bearer ", ""));
            if (user == null || !user.startsWith(portal + ":")) {
                return Reply.of(401, "application/json", new JSONObject().put("error", "invalid_token").toString());
            }
            String name = user.substring(portal.length() + 1);
            return Reply.of(200, "application/json", new JSONObject().put("account_no", portalAccountNo(user))
                    .put("email", name + "@" + portal + ".portal.example").put("nickname", name).toString());
        }
        return Reply.of(404, "text/plain", "no such portal path " + path);
    }

    private static String hidden(String name, Map<String, String> values) {
        return "<input type=\"hidden\" name=\"" + name + "\" value=\"" + String.valueOf(values.get(name)).replace("\"", "&quot;") + "\">";
    }

    /** A portal user's account number: stable for the user, different on each portal. */
    private static String portalAccountNo(String user) {
        return String.valueOf(10000 + (user.hashCode() & 0x7fffffff) % 90000);
    }

    private Reply sso(String authorization, Map<String, String> form) {
        String user = authorization == null ? null : portalTokens.get(authorization);
        if (user == null || !user.startsWith("kr:") || !"PRC001".equals(form.get("providerCode"))) {
            return Reply.of(401, "text/plain", "not signed in");
        }
        String cookie = UUID.randomUUID().toString().replace("-", "");
        Reply reply = Reply.of(200, "text/plain", "ok");
        reply.headers.put("Set-Cookie", "WMSSO=" + cookie + "; Path=/");
        return reply;
    }

    private Reply naver(String path, HttpExchange exchange, String body) throws Exception {
        // This stub hands out an access token straight from its sign-in form, with no client id
        // check. Naver's real authorize step checks the client and answers with a code, which its
        // /oauth2.0/token endpoint then exchanges for tokens; this stub serves no token endpoint.
        if (path.equals("/oauth2.0/authorize")) {
            Map<String, String> signIn = form(body);
            if (signIn.get("user") == null || signIn.get("user").isEmpty()) {
                return Reply.of(200, "text/html; charset=utf-8", "<html><body><form method=\"post\" action=\"/oauth2.0/authorize\">"
                        + "<input name=\"user\"><button type=\"submit\">Sign in</button></form></body></html>");
            }
            String access = "naver-at-" + UUID.randomUUID();
            naverTokens.put(access, signIn.get("user"));
            Reply reply = Reply.of(302, "text/html", "");
            reply.headers.put("Location", "naverlogin://result?access_token=" + access + "&refresh_token=naver-rt-" + UUID.randomUUID());
            return reply;
        }
        if (path.equals("/nidlogin/nid/getUserProfile.xml")) {
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            String user = authorization == null ? null : naverTokens.get(authorization.replaceFirst("^Bearer ", ""));
            if (user == null) {
                return Reply.of(200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><data><result>"
                        + "<resultcode>024</resultcode><message>Authentication failed</message></result></data>");
            }
            return Reply.of(200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><data><result>"
                    + "<resultcode>00</resultcode></result><response><id>" + (user.hashCode() & 0x7fffffff) + "</id><email>"
                    + user + "@naver.example</email><nickname>" + user + "</nickname></response></data>");
        }
        return Reply.of(404, "text/plain", "no such Naver path " + path);
    }

    // ---------------------------------------------------------------- web pages

    private Reply page(String path, String rawQuery) throws JSONException {
        String title = path.replaceAll("^/+", "").replace('/', ' ');
        String extra = "";
        if (path.equals("/coupon")) {
            Map<String, String> query = form(rawQuery);
            JSONObject coupon = new JSONObject().put("return_code", 1).put("nonce", query.get("nonce"));
            extra = "<a id=\"use\" href=\"wmp://Coupon#" + URLEncoder.encode(coupon.toString(), StandardCharsets.UTF_8) + "\">Use coupon</a>";
        }
        return Reply.of(200, "text/html; charset=utf-8", "<html><head><title>" + title + "</title></head><body><h1>" + title
                + "</h1>" + extra + "</body></html>");
    }

    // ---------------------------------------------------------------- helpers

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static Map<String, String> form(String text) {
        Map<String, String> values = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return values;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            values.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return values;
    }
}

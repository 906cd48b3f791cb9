// Stand-in for the SDK's backend (the game's sign-in, account and payment server behind
// https://api.example/ and https://api.sdk-host.example/). Plain Java (com.sun.net.httpserver and
// Gson), in memory; it answers every path the SDK calls, with results computed from the requests.
package com.example.backend;

import com.android.billingclient.api.PlayStoreStandIn;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Every reply is HTTP 200 with {"code":200,"msg":"success","data":...}; a refused request has
 * another code and a message. Unknown paths answer HTTP 404.
 */
public class StubBackendServer {

    /** A verification code sent to an address. */
    public static class Mail {
        public final String email;
        public final String code;

        Mail(String email, String code) {
            this.email = email;
            this.code = code;
        }
    }

    /** One user. platforms maps a platform type ("GUEST", "EMAIL", "GOOGLE", ...) to its account id there. */
    private static class Account {
        String id;
        String name;
        String passwordHash;
        final Map<String, String> platforms = new LinkedHashMap<>();
        String agreementIds;

        boolean isGuest() {
            return platforms.size() == 1 && platforms.containsKey("GUEST");
        }
    }

    private static class Order {
        String id;
        String paySecret;
        String productId;
        String uid;
        boolean paid;
    }

    private static class Reply {
        final int code;
        final String msg;
        final Object data;
        String authorization;

        Reply(int code, String msg, Object data) {
            this.code = code;
            this.msg = msg;
            this.data = data;
        }
    }

    private static final Gson GSON = new Gson();
    private static final List<String> AGREEMENTS = Arrays.asList("terms", "privacy");

    private final HttpServer server;
    private final ExecutorService executor;
    private final SecureRandom random = new SecureRandom();

    /** "TYPE:platform id" → account. */
    private final Map<String, Account> platformAccounts = new HashMap<>();
    /** session token → account. */
    private final Map<String, Account> sessions = new HashMap<>();
    /**
     * Verification codes exist only in memory here. sendVerificationCode records each code in
     * outbox rather than mailing it, and getOutbox and lastCode read it back from there.
     */
    private final Map<String, String> pendingCodes = new HashMap<>();
    private final List<Mail> outbox = new ArrayList<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final List<String> heartbeats = new ArrayList<>();
    /**
     * Users, sessions, codes and orders are held only while this process runs. A new server
     * forgets them all and starts again at user id 100001 and order counter 1.
     */
    private int nextUserId = 100001;
    private int nextOrderId = 1;
    private boolean guestPayBlocked;

    private StubBackendServer(HttpServer server) {
        this.server = server;
        this.executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /**
     * Starts on 127.0.0.1; port 0 takes a free port (see getPort).
     */
    public static StubBackendServer start(int port) throws IOException {
        HttpServer httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        StubBackendServer backend = new StubBackendServer(httpServer);
        httpServer.start();
        return backend;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubBackendServer backend = start(port);
        System.out.println("Stub backend listening on http://127.0.0.1:" + backend.getPort() + "/");
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** When set, guests are refused orders with 6003. */
    public synchronized void setGuestPayBlocked(boolean blocked) {
        guestPayBlocked = blocked;
    }

    /** Renames the user, as a profile change on the server would. */
    public synchronized void setUserName(String userId, String name) {
        for (Account account : platformAccounts.values()) {
            if (account.id.equals(userId)) {
                account.name = name;
            }
        }
    }

    /** Every verification code sent, oldest first. */
    public synchronized List<Mail> getOutbox() {
        return new ArrayList<>(outbox);
    }

    /** The last code sent to the address, or null. */
    public synchronized String lastCode(String email) {
        for (int i = outbox.size() - 1; i >= 0; i--) {
            if (outbox.get(i).email.equals(email)) {
                return outbox.get(i).code;
            }
        }
        return null;
    }

    public synchronized boolean isOrderPaid(String orderId) {
        Order order = orders.get(orderId);
        return order != null && order.paid;
    }

    /** The user id of each heartbeat received. */
    public synchronized List<String> getHeartbeats() {
        return new ArrayList<>(heartbeats);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/agreement/")) {
                String name = path.substring("/agreement/".length());
                if (AGREEMENTS.contains(name)) {
                    // This stub serves the agreement pages itself, and each page holds only a
                    // heading with the name from the path: /agreement/terms gives a page whose h1
                    // is terms.
                    send(exchange, 200, "text/html; charset=utf-8", "<html><body><h1>" + name + "</h1></body></html>");
                } else {
                    send(exchange, 404, "text/plain; charset=utf-8", "not found");
                }
                return;
            }
            JsonObject body;
            try {
                JsonElement element = JsonParser.parseString(readBody(exchange.getRequestBody()));
                body = element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
            } catch (RuntimeException e) {
                body = new JsonObject();
            }
            Reply reply;
            synchronized (this) {
                reply = route(path, body, exchange.getRequestHeaders().getFirst("Authorization"),
                        exchange.getRequestHeaders().getFirst("paySecret"));
            }
            if (reply == null) {
                send(exchange, 404, "application/json; charset=utf-8", "{\"code\":404,\"msg\":\"unknown path " + path + "\"}");
                return;
            }
            JsonObject json = new JsonObject();
            json.addProperty("code", reply.code);
            json.addProperty("msg", reply.msg);
            if (reply.data != null) {
                json.add("data", GSON.toJsonTree(reply.data));
            }
            if (reply.authorization != null) {
                exchange.getResponseHeaders().set("Authorization", reply.authorization);
            }
            send(exchange, 200, "application/json; charset=utf-8", json.toString());
        } finally {
            exchange.close();
        }
    }

    private Reply route(String path, JsonObject body, String token, String paySecret) {
        switch (path) {
            case "/auth/v2/mail/sendVerificationCode":
                return sendVerificationCode(body);
            case "/auth/v2/mail/register":
                return emailRegister(body);
            case "/auth/v2/mail/login":
                return emailLogin(body);
            case "/auth/v2/mail/resetPwd":
                return emailResetPwd(body);
            case "/auth/v2/login":
                return login(body);
            case "/auth/v2/logout":
                return logout(token);
            case "/auth/v2/user/info":
                return userInfo(token);
            case "/auth/v2/user/bindList":
                return bindList(token);
            case "/auth/v2/user/bind":
                return bind(token, body);
            case "/auth/v2/user/unbind":
                return unbind(token, body);
            case "/auth/v2/agreement/channel":
                return channelAgreements();
            case "/auth/v2/agreement/checked":
                return agreementChecked(token, body);
            case "/auth/v2/heartbeat":
                return heartbeat(token);
            case "/payment/v3/createOrder":
                return createOrder(token, body);
            case "/payment/v3/acknowledgeGoogleOrderItem":
                return acknowledge(paySecret, body);
            case "/log/v1/upload":
                return collect(body, "logs");
            case "/log/v1/analytics":
                return collect(body, "events");
            default:
                return null;
        }
    }

    // ---- email ----

    private Reply sendVerificationCode(JsonObject body) {
        String email = text(body, "email");
        if (email.isEmpty()) {
            return error(4001, "email is missing");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        pendingCodes.put(email, code);
        outbox.add(new Mail(email, code));
        return ok(null);
    }

    /**
     * The code must be the last one sent to the address; it is used up by a successful check.
     */
    private boolean takeCode(String email, String code) {
        if (!code.isEmpty() && code.equals(pendingCodes.get(email))) {
            pendingCodes.remove(email);
            return true;
        }
        return false;
    }

    private Reply emailRegister(JsonObject body) {
        String email = text(body, "email");
        String password = text(body, "password");
        if (email.isEmpty() || password.isEmpty()) {
            return error(4001, "email or password is missing");
        }
        if (platformAccounts.containsKey(key("EMAIL", email))) {
            return error(4003, "This email is already registered");
        }
        if (!takeCode(email, text(body, "verificationCode"))) {
            return error(4002, "The verification code is wrong");
        }
        Account account = newAccount(email);
        account.passwordHash = password;
        link(account, "EMAIL", email);
        return ok(null);
    }

    private Reply emailLogin(JsonObject body) {
        Account account = platformAccounts.get(key("EMAIL", text(body, "email")));
        if (account == null) {
            return error(4005, "This email is not registered");
        }
        if (!text(body, "password").equals(account.passwordHash)) {
            return error(4004, "The email or password is wrong");
        }
        return session(account);
    }

    private Reply emailResetPwd(JsonObject body) {
        String email = text(body, "email");
        Account account = platformAccounts.get(key("EMAIL", email));
        if (account == null) {
            return error(4005, "This email is not registered");
        }
        if (text(body, "password").isEmpty()) {
            return error(4001, "password is missing");
        }
        if (!takeCode(email, text(body, "verificationCode"))) {
            return error(4002, "The verification code is wrong");
        }
        account.passwordHash = text(body, "password");
        return ok(null);
    }

    // ---- accounts ----

    /**
     * loginType TOKEN: the session token in accessToken; GUEST: the guest id; AUTHORIZATION: the
     * platform token of platformType, whose value stands for the platform account id. A guest id or
     * platform account seen for the first time gets a new user.
     */
    private Reply login(JsonObject body) {
        String loginType = text(body, "loginType");
        String accessToken = text(body, "accessToken");
        if ("TOKEN".equals(loginType)) {
            Account account = sessions.get(accessToken);
            if (account == null) {
                return error(4011, "Your login has expired, please log in again");
            }
            Reply reply = ok(userInfo(account));
            reply.authorization = accessToken;
            return reply;
        }
        String platformType;
        if ("GUEST".equals(loginType)) {
            platformType = "GUEST";
        } else if ("AUTHORIZATION".equals(loginType)) {
            platformType = text(body, "platformType");
            if (platformType.isEmpty() || "GUEST".equals(platformType) || "EMAIL".equals(platformType)) {
                return error(4001, "platformType is not a sign-in platform: " + platformType);
            }
        } else {
            return error(4001, "unknown loginType: " + loginType);
        }
        if (accessToken.isEmpty()) {
            return error(4001, "accessToken is missing");
        }
        // No platform is asked to check accessToken. Its text alone picks the account, so the same
        // string always signs in the same user, and any new non-empty string creates one.
        Account account = platformAccounts.get(key(platformType, accessToken));
        if (account == null) {
            String name = "GUEST".equals(platformType)
                    ? "Guest" + String.valueOf(nextUserId).substring(2)
                    : platformType.charAt(0) + platformType.substring(1).toLowerCase() + " user " + nextUserId;
            account = newAccount(name);
            link(account, platformType, accessToken);
        }
        return session(account);
    }

    private Reply logout(String token) {
        if (sessions.remove(token == null ? "" : token) == null) {
            return expired();
        }
        return ok(null);
    }

    private Reply userInfo(String token) {
        Account account = sessions.get(token == null ? "" : token);
        return account == null ? expired() : ok(userInfo(account));
    }

    private Reply bindList(String token) {
        Account account = sessions.get(token == null ? "" : token);
        return account == null ? expired() : ok(new ArrayList<>(account.platforms.keySet()));
    }

    /**
     * 4006 when the platform account belongs to another user, 4009 when this user has that
     * platform already.
     */
    private Reply bind(String token, JsonObject body) {
        Account account = sessions.get(token == null ? "" : token);
        if (account == null) {
            return expired();
        }
        String platformType = text(body, "platformType");
        String accessToken = text(body, "accessToken");
        if (platformType.isEmpty() || accessToken.isEmpty()) {
            return error(4001, "platformType or accessToken is missing");
        }
        Account owner = platformAccounts.get(key(platformType, accessToken));
        if (owner != null && owner != account) {
            return error(4006, "This " + platformType + " account is already bound to another user");
        }
        if (account.platforms.containsKey(platformType)) {
            return error(4009, "You have already bound a " + platformType + " account");
        }
        link(account, platformType, accessToken);
        return ok(new ArrayList<>(account.platforms.keySet()));
    }

    /**
     * The last platform of a user cannot be removed: the user could not log in any more.
     */
    private Reply unbind(String token, JsonObject body) {
        Account account = sessions.get(token == null ? "" : token);
        if (account == null) {
            return expired();
        }
        String platformType = text(body, "platformType");
        String platformId = account.platforms.get(platformType);
        if (platformId == null) {
            return error(4010, "No " + platformType + " account is bound");
        }
        if (account.platforms.size() == 1) {
            return error(4012, "The only sign-in method of an account cannot be unbound");
        }
        account.platforms.remove(platformType);
        platformAccounts.remove(key(platformType, platformId));
        return ok(new ArrayList<>(account.platforms.keySet()));
    }

    private Reply channelAgreements() {
        List<Map<String, String>> list = new ArrayList<>();
        String[] names = {"Terms of Service", "Privacy Policy"};
        for (int i = 0; i < AGREEMENTS.size(); i++) {
            Map<String, String> agreement = new LinkedHashMap<>();
            agreement.put("id", String.valueOf(i + 1));
            agreement.put("name", names[i]);
            agreement.put("url", "http://127.0.0.1:" + getPort() + "/agreement/" + AGREEMENTS.get(i));
            list.add(agreement);
        }
        return ok(list);
    }

    private Reply agreementChecked(String token, JsonObject body) {
        Account account = sessions.get(token == null ? "" : token);
        if (account == null) {
            return expired();
        }
        account.agreementIds = text(body, "agreementIds");
        return ok(null);
    }

    private Reply heartbeat(String token) {
        Account account = sessions.get(token == null ? "" : token);
        if (account == null) {
            return expired();
        }
        heartbeats.add(account.id);
        return ok(null);
    }

    // ---- payment ----

    private Reply createOrder(String token, JsonObject body) {
        Account account = sessions.get(token == null ? "" : token);
        if (account == null) {
            return expired();
        }
        String productId = text(body, "productId");
        if (productId.isEmpty()) {
            return error(4001, "productId is missing");
        }
        if (guestPayBlocked && account.isGuest()) {
            return error(6003, "Guest accounts cannot pay, please bind an account first");
        }
        Order order = new Order();
        order.id = "ORD" + System.currentTimeMillis() + String.format("%04d", nextOrderId++);
        order.paySecret = randomHex(16);
        order.productId = productId;
        order.uid = account.id;
        orders.put(order.id, order);
        Map<String, String> data = new LinkedHashMap<>();
        data.put("id", order.id);
        data.put("paySecret", order.paySecret);
        return ok(data);
    }

    /**
     * The order is found by the paySecret header; "s" must decrypt with that order's secret to
     * {orderId, productId, type, productToken, appId, channelType} naming the same order and product,
     * and the store must hold productToken as a paid, unconsumed purchase of that product.
     */
    private Reply acknowledge(String paySecret, JsonObject body) {
        Order order = null;
        for (Order o : orders.values()) {
            if (o.paySecret.equals(paySecret)) {
                order = o;
            }
        }
        if (order == null) {
            return error(6001, "Order not found");
        }
        JsonObject params;
        try {
            params = JsonParser.parseString(decrypt(order.paySecret, text(body, "s"))).getAsJsonObject();
        } catch (GeneralSecurityException | RuntimeException e) {
            return error(6002, "The payment data cannot be read");
        }
        if (!order.id.equals(text(params, "orderId")) || !order.productId.equals(text(params, "productId"))) {
            return error(6004, "The payment does not match the order");
        }
        // In this stub the purchase is looked up in the in-process PlayStoreStandIn rather than
        // with Google Play. The type, appId and channelType fields from the decrypted data are
        // never compared.
        if (!PlayStoreStandIn.isPaidUnconsumed(text(params, "productToken"), order.productId)) {
            return error(6005, "The store has no paid purchase of this product for this token");
        }
        order.paid = true;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("success", true);
        data.put("orderId", order.id);
        data.put("productId", order.productId);
        return ok(data);
    }

    /**
     * The reverse of the SDK's AES256EncryptorUtils.encode: Base64 of a 16-byte IV followed by
     * AES-256-CBC cipher text, the key being the SHA-256 of the secret.
     */
    private static String decrypt(String secret, String encoded) throws GeneralSecurityException {
        byte[] all = Base64.getDecoder().decode(encoded);
        byte[] key = MessageDigest.getInstance("SHA-256").digest(secret.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(all, 0, 16));
        return new String(cipher.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
    }

    // ---- uploads ----

    /** Takes a batch of log entries or analytic events; the stand-in keeps none of them. */
    private Reply collect(JsonObject body, String field) {
        JsonElement items = body.get(field);
        if (items == null || !items.isJsonArray()) {
            return error(4001, field + " is missing");
        }
        return ok(null);
    }

    // ---- helpers ----

    private Account newAccount(String name) {
        Account account = new Account();
        account.id = String.valueOf(nextUserId++);
        account.name = name;
        return account;
    }

    private void link(Account account, String platformType, String platformId) {
        account.platforms.put(platformType, platformId);
        platformAccounts.put(key(platformType, platformId), account);
    }

    /**
     * A new session token, sent back in the "Authorization" header.
     */
    private Reply session(Account account) {
        String token = randomHex(24);
        sessions.put(token, account);
        Reply reply = ok(userInfo(account));
        reply.authorization = token;
        return reply;
    }

    private static Map<String, Object> userInfo(Account account) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("id", account.id);
        info.put("name", account.name);
        info.put("isGuest", account.isGuest());
        return info;
    }

    private static String key(String platformType, String platformId) {
        return platformType + ":" + platformId;
    }

    private String randomHex(int bytes) {
        byte[] buffer = new byte[bytes];
        random.nextBytes(buffer);
        StringBuilder builder = new StringBuilder();
        for (byte b : buffer) {
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }

    private static String text(JsonObject body, String name) {
        JsonElement element = body.get(name);
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    private static Reply ok(Object data) {
        return new Reply(200, "success", data);
    }

    private static Reply error(int code, String msg) {
        return new Reply(code, msg, null);
    }

    private static Reply expired() {
        return error(4011, "Your login has expired, please log in again");
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String contentType, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

/*
 * Stand-in for the app's servers, run on loopback by tests and the start command: the account
 * server (/dtls/...; real work on users kept in memory), a licence server that always refuses,
 * and a billing stand-in (GetRSA.php, ccavResponseHandler.php) that answers unpaid unless a
 * test's own call marks an order paid.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;

/**
 * Every request enters handle, which logs its path, reads the body, rejects non-POST methods and
 * then dispatches by path. Account paths go through account, which reads and changes the users
 * map. The test-facing methods (addUser, deviceIdOf, passwordMatches, setPaid, requests) share
 * that same state with the handler threads. One RSA key pair per instance links the endpoints:
 * GetRSA.php hands out its public half, and decrypt uses its private half. Call start before
 * anything reaches the port, and stop to release it.
 */
public final class StandInServer {

    /**
     * Device id meaning no device is bound; orNew maps null or empty ids to it, and logout resets
     * a user to it.
     */
    private static final String NEW_DEVICE = "NEW";

    /**
     * Password and deviceId are volatile because resetPwd, updateDevId and logout change them in
     * place, while test code reads them through deviceIdOf and passwordMatches.
     */
    private static final class User {
        final String id;
        final String name;
        final String email;
        final String contact;
        volatile String password;
        volatile String deviceId;

        User(String id, String name, String email, String contact, String password, String deviceId) {
            this.id = id;
            this.name = name;
            this.email = email;
            this.contact = contact;
            this.password = password;
            this.deviceId = deviceId;
        }
    }

    private final HttpServer server;
    private final KeyPair keyPair;
    /**
     * Keyed by key(email), so lookups ignore case and surrounding spaces.
     */
    private final Map<String, User> users = new ConcurrentHashMap<>();
    private final Set<String> paidOrders = ConcurrentHashMap.newKeySet();
    /**
     * Every path is added before the method check, so rejected and unknown requests are listed
     * too.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * Ids start at "1". createUser takes an id before its putIfAbsent, so a create refused with
     * EMAIL_EXISTS still uses up a number.
     */
    private final AtomicInteger nextUserId = new AtomicInteger(1);

    private StandInServer(int port) throws IOException, GeneralSecurityException {
        // A fresh 2048-bit key per instance, so text encrypted with one server's public key cannot
        // be decrypted by another instance.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keyPair = generator.generateKeyPair();
        // Binds to loopback only; a backlog of 0 lets the system choose its default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1:{@code port} with its own RSA key pair and no users. */
    public static StandInServer start(int port) {
        try {
            StandInServer standIn = new StandInServer(port);
            standIn.server.start();
            return standIn;
        } catch (IOException | GeneralSecurityException e) {
            // Checked failures, such as the port already being in use, become an unchecked
            // exception.
            throw new IllegalStateException("Cannot start stand-in server on port " + port, e);
        }
    }

    public void stop() {
        // A delay of 0 stops at once, without waiting for exchanges still in progress.
        server.stop(0);
    }

    /** Adds (or replaces) a user; {@code deviceId} "NEW" (or null) means no device is bound. */
    public void addUser(String name, String email, String contact, String password, String deviceId) {
        // put replaces any user with the same normalized email, and the replacement gets a new id.
        String key = key(email);
        users.put(key, new User(String.valueOf(nextUserId.getAndIncrement()), name, key, contact,
                password, orNew(deviceId)));
    }

    public String deviceIdOf(String email) {
        User user = users.get(key(email));
        return user == null ? null : user.deviceId;
    }

    public boolean passwordMatches(String email, String password) {
        User user = users.get(key(email));
        // A user whose password is null matches no password, not even null.
        return user != null && user.password != null && user.password.equals(password);
    }

    /** Marks an order paid, so ccavResponseHandler.php answers OKAY for it. */
    public void setPaid(String orderId) {
        paidOrders.add(orderId);
    }

    /** Decrypts the app's Base64 (line breaks allowed) ciphertext with this server's private key. */
    public String decrypt(String base64CipherText) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
            // The MIME decoder skips line breaks, so wrapped Base64 decodes the same as a single
            // line.
            byte[] plain = cipher.doFinal(Base64.getMimeDecoder().decode(base64CipherText));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("Cannot decrypt: " + e, e);
        }
    }

    /** Paths received so far, in order. */
    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    private static String key(String email) {
        return email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
    }

    private static String orNew(String deviceId) {
        return deviceId == null || deviceId.isEmpty() ? NEW_DEVICE : deviceId;
    }

    private void handle(HttpExchange exchange) throws IOException {
        // Closing the exchange ends it even when a handler throws.
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            requests.add(path);
            byte[] raw = exchange.getRequestBody().readAllBytes();
            String body = new String(raw, StandardCharsets.UTF_8);
            // The check applies to every path, so a GET to an unknown path gets 405, not 404.
            if (!"POST".equals(exchange.getRequestMethod())) {
                sendJson(exchange, 405, status("METHOD_NOT_ALLOWED"));
                return;
            }
            switch (path) {
                case "/dtls/createUser":
                case "/dtls/login":
                case "/dtls/updateDevId":
                case "/dtls/resetPwd":
                case "/dtls/logout":
                    // Unparsable text and valid JSON that is not an object, such as an array, both
                    // end here as null.
                    JsonObject json;
                    try {
                        JsonElement parsed = JsonParser.parseString(body);
                        json = parsed.isJsonObject() ? parsed.getAsJsonObject() : null;
                    } catch (RuntimeException e) {
                        json = null;
                    }
                    if (json == null) {
                        sendJson(exchange, 400, status("BAD_REQUEST"));
                    } else {
                        account(exchange, path, json);
                    }
                    break;
                case "/dtls/getLicenses":
                case "/dtls/uploadLicenses":
                    // Both licence paths answer the same way whatever the body holds.
                    sendJson(exchange, 400, status("REFUSED"));
                    break;
                case "/GetRSA.php": {
                    // The body is form-encoded, not JSON. A blank order_id still gets HTTP 200,
                    // but with an error text instead of the key.
                    String orderId = form(body).get("order_id");
                    String answer = orderId == null || orderId.trim().isEmpty()
                            ? "!ERROR!Invalid order id"
                            : Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded());
                    send(exchange, 200, "text/plain; charset=utf-8", answer);
                    break;
                }
                case "/ccavResponseHandler.php": {
                    // A missing order_id is treated as "". Order "42" answers trackingId "TRK42",
                    // with OKAY only after setPaid("42").
                    String orderId = form(body).getOrDefault("order_id", "");
                    JsonObject answer = status(paidOrders.contains(orderId) ? "OKAY" : "FAIL");
                    answer.addProperty("orderId", orderId);
                    answer.addProperty("trackingId", "TRK" + orderId);
                    sendJson(exchange, 200, answer);
                    break;
                }
                default:
                    // Reached only by POSTs to paths not listed above.
                    sendJson(exchange, 404, status("NOT_FOUND"));
            }
        }
    }

    private void account(HttpExchange exchange, String path, JsonObject body) throws IOException {
        // A missing userEmail, or one made only of spaces, gives "", which matches no user unless
        // addUser was called with a null email.
        String email = key(text(body, "userEmail"));
        User user = users.get(email);
        String password = text(body, "password");
        switch (path) {
            case "/dtls/createUser": {
                if (email.isEmpty()) {
                    sendJson(exchange, 400, status("BAD_REQUEST"));
                    return;
                }
                User created = new User(String.valueOf(nextUserId.getAndIncrement()),
                        text(body, "name"), email, text(body, "contact"), password,
                        orNew(text(body, "deviceId")));
                // putIfAbsent is atomic, so of two simultaneous creates for one email, one
                // succeeds and the other gets 409.
                if (users.putIfAbsent(email, created) != null) {
                    sendJson(exchange, 409, status("EMAIL_EXISTS"));
                } else {
                    sendJson(exchange, 200, withUser(created));
                }
                return;
            }
            case "/dtls/login":
                // An unknown email and a wrong password get the same answer, with HTTP 200 in both
                // cases.
                if (user == null || user.password == null || !user.password.equals(password)) {
                    sendJson(exchange, 200, status("EMAIL_MISMATCH"));
                } else {
                    sendJson(exchange, 200, withUser(user));
                }
                return;
            default:
                break;
        }
        // The remaining paths (updateDevId, resetPwd, logout) need only an existing user.
        if (user == null) {
            sendJson(exchange, 200, status("EMAIL_MISMATCH"));
            return;
        }
        if (path.equals("/dtls/updateDevId")) {
            user.deviceId = orNew(text(body, "deviceId"));
        } else if (path.equals("/dtls/resetPwd")) {
            // A body without a password field stores null, after which login and passwordMatches
            // fail for that user.
            user.password = password;
        } else {
            user.deviceId = NEW_DEVICE;
        }
        sendJson(exchange, 200, status("OKAY"));
    }

    private static String text(JsonObject json, String name) {
        JsonElement value = json.get(name);
        // An absent field and a JSON null both give null. A number comes back as its text, so 5
        // gives "5".
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static JsonObject status(String status) {
        JsonObject json = new JsonObject();
        json.addProperty("status", status);
        return json;
    }

    /**
     * Produces {"status":"OKAY","data":{...}}; the password is never included.
     */
    private static JsonObject withUser(User user) {
        JsonObject data = new JsonObject();
        data.addProperty("id", user.id);
        data.addProperty("name", user.name);
        data.addProperty("email", user.email);
        data.addProperty("contact", user.contact);
        data.addProperty("deviceId", user.deviceId);
        JsonObject json = status("OKAY");
        json.add("data", data);
        return json;
    }

    /**
     * For example, "order_id=a%2Bb&x" gives order_id "a+b" and x "". A repeated name keeps its
     * last value, and a literal + decodes to a space.
     */
    private static Map<String, String> form(String body) {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            try {
                // URLDecoder throws IllegalArgumentException on a bad escape such as "%zz", which
                // the catch below handles.
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                params.put(name, value);
            } catch (IllegalArgumentException e) {
                // A malformed pair is skipped, as if it were not sent
            }
        }
        return params;
    }

    private static void sendJson(HttpExchange exchange, int code, JsonObject json) throws IOException {
        send(exchange, code, "application/json; charset=utf-8", json.toString());
    }

    private static void send(HttpExchange exchange, int code, String type, String text) throws IOException {
        // The length comes from the UTF-8 bytes, not the character count, so the declared length
        // stays right for non-ASCII text.
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        // Headers must go out with the exact length before the body is written.
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

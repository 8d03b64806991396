// Stand-in for the app's backend, which can't be had here: a small working HTTP server on this
// machine for the five URLs of com.valmevo.config.AppConfig. It knows the users in
// stubs/backend/users.json and keeps what it is sent in memory, for as long as it runs.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.valmevo.config.AppConfig;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

public class KycBackend {
    /** The fields a KYC update must carry, by parameter name, and where the profile keeps them. */
    private static final String[][] KYC_FIELDS = {
            {AppConfig.AADHAAR_NUMBER, "aadhaarNumber"}, {AppConfig.PANCARD_NO, "panCard"},
            {AppConfig.EMAIL, "email"}, {AppConfig.MOBILE, null}, {AppConfig.NAME, "firstName"},
            {AppConfig.Gender, "gender"}, {AppConfig.AddressFull, "address"}, {AppConfig.City, "city"},
            {AppConfig.Pincode, "pincode"}, {AppConfig.DateOfBirth, "dob"}};

    private final HttpServer server;
    private final JsonObject data;
    /** The reference keys that the status check issued, each with its outlet and WADH. */
    private final Map<String, String[]> issued = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextOutlet = 10001;

    /** Starts a server at AppConfig.BASE_URL's port with the users of dataFile. */
    public static KycBackend start(Path dataFile) throws IOException {
        return new KycBackend(dataFile);
    }

    private KycBackend(Path dataFile) throws IOException {
        data = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("localhost", URI.create(AppConfig.BASE_URL).getPort()), 0);
        route(AppConfig.VERIFYTOKE_URL, this::verifyToken);
        route(AppConfig.IPAYKYC_V2, this::updateKyc);
        route(AppConfig.GET_DEVICE_LIST_PAY_SPRINT, this::deviceList);
        route(AppConfig.EKYC_BIO_STATUS_CHECK, this::statusCheck);
        route(AppConfig.EKYC_BIOMETRICKYC, this::biometricKyc);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** What the server keeps of a user: the profile, with the details the app has sent. */
    public synchronized JsonObject profile(String userName) {
        for (JsonElement user : data.getAsJsonArray("users")) {
            if (text(user.getAsJsonObject(), "userName").equals(userName)) {
                return user.getAsJsonObject().getAsJsonObject("profile");
            }
        }
        return null;
    }

    private void route(String url, Function<Map<String, String>, JsonObject> handler) {
        server.createContext(URI.create(url).getPath(), exchange -> {
            JsonObject reply;
            synchronized (this) {
                reply = handler.apply(params(exchange));
            }
            byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.getResponseHeaders().set("Connection", "close");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    /** The query's parameters and the body's: a form, or a JSON object. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) {
            for (Map.Entry<String, JsonElement> field : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                params.put(field.getKey(), field.getValue().getAsString());
            }
            body = "";
        }
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static JsonObject reply(String statuscode, String status) {
        JsonObject reply = new JsonObject();
        reply.addProperty("statuscode", statuscode);
        reply.addProperty("status", status);
        return reply;
    }

    /** A TXN reply that carries value under key. */
    private static JsonObject reply(String status, String key, JsonElement value) {
        JsonObject reply = reply("TXN", status);
        reply.add(key, value);
        return reply;
    }

    private static String text(JsonObject object, String key) {
        return object.has(key) ? object.get(key).getAsString() : "";
    }

    /** The user whose API token the request carries, or null. */
    private JsonObject user(Map<String, String> params) {
        for (JsonElement user : data.getAsJsonArray("users")) {
            if (text(user.getAsJsonObject(), "apiToken").equals(params.get(AppConfig.API_TOKEN))) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject unknownUser() {
        return reply("ERR", "Unknown user or token");
    }

    private JsonObject verifyToken(Map<String, String> params) {
        JsonObject user = user(params);
        if (user == null || !text(user, "userName").equals(params.get(AppConfig.USER_NAME))) {
            return unknownUser();
        }
        JsonObject reply = user.getAsJsonObject("profile").deepCopy();
        reply.addProperty("statuscode", "TXN");
        reply.addProperty("status", "Token verified");
        return reply;
    }

    private JsonObject updateKyc(Map<String, String> params) {
        JsonObject user = user(params);
        if (user == null) {
            return unknownUser();
        }
        for (String[] field : KYC_FIELDS) {
            if (params.getOrDefault(field[0], "").isEmpty()) {
                return reply("ERR", "Missing " + field[0]);
            }
        }
        JsonObject profile = user.getAsJsonObject("profile");
        for (String[] field : KYC_FIELDS) {
            if (field[1] != null) {
                profile.addProperty(field[1], params.get(field[0]));
            }
        }
        // The form sends the date of birth as yyyy-MM-dd; the profile keeps dd-MM-yyyy.
        String[] dob = params.get(AppConfig.DateOfBirth).split("-");
        profile.addProperty("dob", dob.length == 3 ? dob[2] + "-" + dob[1] + "-" + dob[0] : dob[0]);
        profile.addProperty("bankAccountNumber", params.getOrDefault(AppConfig.BANKACCOUNT_NO, ""));
        profile.addProperty("ifscode", params.getOrDefault(AppConfig.BANKIFSC, ""));
        profile.addProperty("latlong", params.getOrDefault(AppConfig.LATLONG, ""));
        if (text(profile, "ipayoutletid").isEmpty()) {
            profile.addProperty("ipayoutletid", String.valueOf(nextOutlet++));
        }
        JsonObject outlet = new JsonObject();
        outlet.addProperty("outletId", text(profile, "ipayoutletid"));
        return reply("KYC details saved", "data", outlet);
    }

    private JsonObject deviceList(Map<String, String> params) {
        if (user(params) == null) {
            return unknownUser();
        }
        return reply("Devices", "aepsdevicelist", data.getAsJsonArray("devices").deepCopy());
    }

    private JsonObject statusCheck(Map<String, String> params) {
        JsonObject user = user(params);
        if (user == null) {
            return unknownUser();
        }
        JsonObject profile = user.getAsJsonObject("profile");
        String outletId = text(profile, "ipayoutletid");
        if (outletId.isEmpty() || !outletId.equals(params.get(AppConfig.OUTLETID))) {
            return reply("ERR", "Unknown outlet");
        }
        JsonObject status = new JsonObject();
        status.addProperty("outletId", outletId);
        if (profile.has("ekycDone")) {
            status.addProperty("action", "NO-ACTION-REQUIRED");
            return reply("Biometric eKYC is already done", "data", status);
        }
        byte[] wadh = new byte[32];
        random.nextBytes(wadh);
        String referenceKey = UUID.randomUUID().toString();
        String[] issue = {outletId, Base64.getEncoder().encodeToString(wadh)};
        issued.put(referenceKey, issue);
        status.addProperty("action", "ACTION-REQUIRED");
        status.addProperty("referenceKey", referenceKey);
        status.addProperty("pidOptionWadh", issue[1]);
        return reply("Biometric eKYC is required", "data", status);
    }

    private JsonObject biometricKyc(Map<String, String> params) {
        JsonObject user = user(params);
        if (user == null) {
            return unknownUser();
        }
        JsonObject profile = user.getAsJsonObject("profile");
        String[] issue = issued.get(params.getOrDefault(AppConfig.REFERENCEKEY, ""));
        String outletId = params.getOrDefault(AppConfig.OUTLETID, "");
        if (issue == null || !issue[0].equals(text(profile, "ipayoutletid"))
                || !outletId.equals(issue[0])) {
            return reply("ERR", "Unknown reference key");
        }
        if (!text(profile, "aadhaarNumber").equals(params.get(AppConfig.AADHAAR_NUMBER))) {
            return reply("ERR", "Aadhaar number does not match the outlet's");
        }
        if (!params.getOrDefault(AppConfig.CAPTUREDATA, "").contains(issue[1])) {
            return reply("ERR", "Capture data does not carry the WADH");
        }
        issued.remove(params.get(AppConfig.REFERENCEKEY));
        profile.addProperty("ekycDone", true);
        return reply("SUCCESS", "Biometric eKYC done");
    }
}

/*
 * A stand-in for the company web API (pbx.example, sip-directory.example, registry.example): one small
 * HTTPS server with state, for tests and the start script. It issues and checks SMS codes, returns the
 * account on login, serves the extension directory and the PBX console info from a data file, stores the
 * DND and forwarding flags that console updates send, records push tokens and serves the privacy page.
 */
package webapi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class WebApiStub {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String PRIVACY_PAGE = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
            + "<title>Privacy Policy</title></head><body><h1>Privacy Policy</h1>"
            + "<p>The app sends your mobile number to receive a verification code, and your device model "
            + "and push token to deliver calls. Call records stay on your device.</p></body></html>\n";

    private static HttpsServer server;
    /** The data file: accounts by telephone, directory and console settings by account id. */
    private static JsonObject data;
    /** Console settings per account id, changed by /pbx/data. */
    private static JsonObject console;
    /** The SMS code last issued per telephone. */
    private static final Map<String, String> codes = new HashMap<>();
    private static final List<String> tokens = new ArrayList<>();

    private WebApiStub() {
    }

    /** Starts the server once; later calls do nothing. */
    public static synchronized void start() {
        if (server != null) return;
        try {
            load();
            String storeFile = System.getProperty("webapi.keystore");
            if (storeFile == null) throw new IllegalStateException("system property webapi.keystore is not set");
            char[] pass = System.getProperty("webapi.storepass", "changeit").toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(storeFile)) {
                keys.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, pass);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);

            int port = Integer.getInteger("webapi.port", 443);
            HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.createContext("/", WebApiStub::handle);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "webapi-worker");
                t.setDaemon(true);
                return t;
            }));
            // The server's dispatcher thread takes the daemon flag of the thread that starts it.
            Thread starter = new Thread(s::start, "webapi-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
            System.out.println("webapi: listening on https://127.0.0.1:" + port);
        } catch (Exception e) {
            throw new IllegalStateException("web API stand-in failed to start: " + e.getMessage(), e);
        }
    }

    /** The SMS code last sent to this telephone (international form), or null if none is pending. */
    public static synchronized String issuedCode(String telephone) {
        return codes.get(telephone);
    }

    /** Push tokens registered so far, oldest first. */
    public static synchronized List<String> registeredTokens() {
        return new ArrayList<>(tokens);
    }

    /** Reloads the data file, so stored flags return to their first values; forgets codes and tokens. */
    public static synchronized void reset() {
        codes.clear();
        tokens.clear();
        load();
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.currentThread().join();
    }

    private static void load() {
        String file = System.getProperty("webapi.data", "stubs/webapi/directory.json");
        try (Reader in = Files.newBufferedReader(Paths.get(file), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("cannot read web API data file " + file, e);
        }
        console = data.getAsJsonObject("console").deepCopy();
    }

    private static void handle(HttpExchange ex) {
        try (ex) {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = ex.getRequestURI().getPath();
            String type = "application/json; charset=utf-8";
            int status = 200;
            String reply;
            synchronized (WebApiStub.class) {
                switch (path) {
                    case "/ipx/sms": reply = sms(form(body)); break;
                    case "/ipx/auth": reply = auth(form(body)); break;
                    case "/ipx/exten": reply = exten(form(body)); break;
                    case "/pbx/info": reply = info(JsonParser.parseString(body).getAsJsonObject()); break;
                    case "/pbx/data": reply = update(JsonParser.parseString(body).getAsJsonObject()); break;
                    case "/api/reg": reply = register(form(body)); break;
                    case "/privacy.html": reply = PRIVACY_PAGE; type = "text/html; charset=utf-8"; break;
                    default: reply = "not found\n"; type = "text/plain; charset=utf-8"; status = 404;
                }
            }
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, out.length);
            ex.getResponseBody().write(out);
        } catch (Exception e) {
            System.out.println("webapi: " + ex.getRequestURI() + " failed: " + e);
        }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return fields;
    }

    private static String error(String message) {
        return reply("c", "1", "e", message);
    }

    private static String reply(String... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) map.put(pairs[i], pairs[i + 1]);
        return GSON.toJson(map);
    }

    private static JsonObject account(String telephone) {
        JsonObject accounts = data.getAsJsonObject("accounts");
        return telephone != null && accounts.has(telephone) ? accounts.getAsJsonObject(telephone) : null;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** Issues a fresh 6-digit code for a known telephone and "sends" it as a log line. */
    private static String sms(Map<String, String> f) {
        String telephone = f.get("d");
        if (account(telephone) == null) return error("Mobile number not registered");
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        codes.put(telephone, code);
        System.out.println("webapi: SMS to " + telephone + ": code " + code);
        return reply("c", "0", "e", "");
    }

    /** Accepts only the code issued to this telephone, once, and returns its account. */
    private static String auth(Map<String, String> f) {
        String telephone = f.get("u");
        JsonObject acc = account(telephone);
        if (acc == null) return error("Mobile number not registered");
        String code = codes.get(telephone);
        if (code == null || !code.equals(f.get("p"))) return error("Wrong verification code");
        codes.remove(telephone);

        JsonObject detail = new JsonObject();
        detail.addProperty("f1", str(acc, "f1"));
        detail.addProperty("f2", str(acc, "f2"));
        detail.addProperty("f3", str(acc, "f3"));
        detail.addProperty("f9", str(acc, "fullName"));
        JsonArray details = new JsonArray();
        details.add(detail);

        JsonObject out = new JsonObject();
        out.addProperty("c", "0");
        out.addProperty("e", "");
        out.addProperty("a", str(acc, "accountId"));
        out.addProperty("n", str(acc, "company"));
        out.addProperty("s", str(acc, "subscriber"));
        out.addProperty("l", str(acc, "location"));
        out.addProperty("u", str(acc, "sipUser"));
        out.addProperty("x", str(acc, "exten"));
        out.addProperty("t", str(acc, "extenType"));
        out.addProperty("k", str(acc, "sipHost"));
        out.addProperty("p", str(acc, "sipPort"));
        out.add("details", details);
        return GSON.toJson(out);
    }

    /** The extension directory of an account, details as a JSON array. */
    private static String exten(Map<String, String> f) {
        String accountId = f.get("a");
        JsonObject directory = data.getAsJsonObject("directory");
        if (accountId == null || !directory.has(accountId)) return error("Unknown account");
        JsonObject out = new JsonObject();
        out.addProperty("c", "0");
        out.addProperty("e", "");
        out.add("details", directory.get(accountId));
        return GSON.toJson(out);
    }

    private static JsonObject consoleOf(JsonObject body) {
        String accountId = body.has("a") && !body.get("a").isJsonNull() ? body.get("a").getAsString() : "";
        return console.has(accountId) ? console.getAsJsonObject(accountId) : null;
    }

    private static JsonObject detail(String t, String... fieldsAndValues) {
        JsonObject d = new JsonObject();
        d.addProperty("t", t);
        for (int i = 0; i < fieldsAndValues.length; i += 2) d.addProperty(fieldsAndValues[i], fieldsAndValues[i + 1]);
        return d;
    }

    /** Console info: ring mode and flags, forwarding, forward extensions, SIP servers; details as text. */
    private static String info(JsonObject body) {
        JsonObject c = consoleOf(body);
        if (c == null) return error("Unknown account");
        JsonArray details = new JsonArray();
        details.add(detail("info", "f1", str(c, "ringMode"), "f2", str(c, "dnd"), "f5", str(c, "fw_flag")));
        details.add(detail("forward", "f1", str(c, "fw_flag1"), "f3", str(c, "fw_flag2"),
                "f8", str(c, "fw_num2"), "f9", str(c, "fw_num3")));
        for (JsonElement e : c.getAsJsonArray("forward_extens")) {
            JsonObject x = e.getAsJsonObject();
            details.add(detail("exten", "f4", str(x, "contact"), "f5", str(x, "trunk"), "f6", str(x, "status"),
                    "f7", str(x, "name"), "f8", str(x, "number"), "f9", str(x, "device")));
        }
        JsonObject servers = detail("kamailio");
        JsonArray hosts = c.getAsJsonArray("kamailio");
        for (int i = 0; i < hosts.size() && i < 9; i++) servers.addProperty("f" + (i + 1), hosts.get(i).getAsString());
        details.add(servers);
        return reply("c", "0", "w", "info", "e", "w=1", "details", GSON.toJson(details));
    }

    /** Console update: stores dnd_flag (f1 "pbx_exten") or fw_flag (f1 "subscriber") for the account. */
    private static String update(JsonObject body) {
        JsonObject c = consoleOf(body);
        if (c == null) return error("Unknown account");
        JsonArray details = body.has("details") ? body.getAsJsonArray("details") : new JsonArray();
        if (details.size() == 0) return error("No update given");
        for (JsonElement e : details) {
            JsonObject d = e.getAsJsonObject();
            String[] change = str(d, "f2").split("\\|", 2);
            String value = change.length == 2 ? change[1] : "";
            boolean known = str(d, "t").equals("update") && (value.equals("0") || value.equals("1"))
                    && (str(d, "f1") + ":" + change[0]).matches("pbx_exten:dnd_flag|subscriber:fw_flag");
            if (!known) return error("Unsupported update " + str(d, "f1") + " " + str(d, "f2"));
        }
        for (JsonElement e : details) {
            String[] change = str(e.getAsJsonObject(), "f2").split("\\|", 2);
            c.addProperty(change[0].equals("dnd_flag") ? "dnd" : "fw_flag", change[1]);
        }
        return reply("c", "0", "w", "data", "e", "w=1|" + details.size());
    }

    /** Records a push token. */
    private static String register(Map<String, String> f) {
        String token = f.get("t");
        if (token == null || token.isEmpty()) return error("Missing token");
        tokens.add(token);
        System.out.println("webapi: push token registered for " + f.get("d") + " (" + f.get("p") + ")");
        return reply("c", "0", "e", "");
    }
}

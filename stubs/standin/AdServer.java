// Stand-in for the ad server, used by the tests and the example only; not shipped.
package standin;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/** Answers from the data it is given plus the state the requests make. */
public class AdServer implements HttpHandler {
    private static final int DOING = 1, DONE = 2;

    /** State of one offer: DOING or DONE, and when that was set. */
    private static final class OfferState {
        final int state; final long time;
        OfferState(int state, long time) { this.state = state; this.time = time; }
    }

    private final Set<String> developerKeys = new HashSet<String>();
    private final List<JsonObject> offers = new ArrayList<JsonObject>();
    private final JsonArray products = new JsonArray();
    private final Map<String, Integer> awardCodes = new HashMap<String, Integer>();
    private final List<JsonObject> messages = new ArrayList<JsonObject>();
    private int coins;
    private final Set<String> tokens = new HashSet<String>();
    private final Set<String> pendingGuids = new HashSet<String>();
    private final Map<String, OfferState> offerStates = new HashMap<String, OfferState>();
    private final Map<String, Boolean> bought = new HashMap<String, Boolean>(); // sku -> consumed
    private final Set<String> usedCodes = new HashSet<String>();
    private final List<String> reports = new ArrayList<String>();
    private final List<String> log = new ArrayList<String>();
    private HttpsServer server;
    private ExecutorService executor;

    private AdServer(JsonObject data) {
        if (data.has("developerKeys"))
            for (JsonElement e : data.getAsJsonArray("developerKeys")) developerKeys.add(e.getAsString());
        if (data.has("coins")) coins = data.get("coins").getAsInt();
        if (data.has("offers"))
            for (JsonElement e : data.getAsJsonArray("offers")) offers.add(e.getAsJsonObject());
        if (data.has("products")) products.addAll(data.getAsJsonArray("products"));
        if (data.has("awardCodes"))
            for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("awardCodes").entrySet())
                awardCodes.put(e.getKey(), e.getValue().getAsInt());
        if (data.has("messages"))
            for (JsonElement e : data.getAsJsonArray("messages")) messages.add(e.getAsJsonObject());
    }

    public static AdServer start(String dataJson) {
        JsonElement parsed = dataJson == null || dataJson.trim().isEmpty()
                ? new JsonObject() : JsonParser.parseString(dataJson);
        AdServer s = new AdServer(parsed.getAsJsonObject());
        try {
            int port = Integer.parseInt(System.getProperty("standin.port", "443"));
            SSLContext ssl = sslContext();
            // HttpServer exposes no reuse-address switch; the JDK's implementation sets SO_REUSEADDR
            // itself, and stop() releases the socket so the next test can bind.
            s.server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            s.server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.server.createContext("/", s);
            s.executor = Executors.newFixedThreadPool(4);
            s.server.setExecutor(s.executor);
            s.server.start();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("cannot start the stand-in server: " + e, e);
        }
        return s;
    }

    /** The TLS context of the self-signed certificate named by standin.keystore and standin.password. */
    public static SSLContext sslContext() throws Exception {
        char[] password = System.getProperty("standin.password", "").toCharArray();
        String keystore = System.getProperty("standin.keystore");
        if (keystore == null) throw new IllegalStateException("system property standin.keystore is not set");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(keystore);
        try { ks.load(in, password); } finally { in.close(); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    public static AdServer startFromFile(String path) {
        try {
            return start(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + path, e);
        }
    }

    public void stop() {
        if (server != null) server.stop(0);
        if (executor != null) executor.shutdownNow();
    }

    public synchronized int coins() { return coins; }
    public synchronized List<String> received() { return new ArrayList<String>(log); }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            String rawQuery = ex.getRequestURI().getRawQuery();
            String body = readBody(ex.getRequestBody());
            log.add(method + " " + ex.getRequestURI().getRawPath() + (rawQuery != null ? "?" + rawQuery : "")
                    + (body.isEmpty() ? "" : " " + body));
            String[] seg = path.substring(1).split("/"); // "/a/b/" -> [a, b]
            boolean post = "POST".equals(method), get = "GET".equals(method);

            if (post && path.equals("/api/token/initiate/")) {
                String guid = UUID.randomUUID().toString();
                pendingGuids.add(guid);
                JsonObject r = new JsonObject();
                r.addProperty("guid", guid);
                r.addProperty("serverDate", System.currentTimeMillis());
                send(ex, 200, r); return;
            }
            if (post && path.equals("/api/token/")) {
                Map<String, String> form = parseForm(body);
                if (!pendingGuids.contains(form.get("guid")) || !developerKeys.contains(form.get("developerKey"))) {
                    send(ex, 418, null); return;
                }
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.add(token);
                JsonObject r = new JsonObject();
                r.addProperty("currentKey", token);
                r.addProperty("validityDate", String.valueOf(System.currentTimeMillis() + 24L * 3600 * 1000));
                send(ex, 200, r); return;
            }
            if (!tokens.contains(ex.getRequestHeaders().getFirst("developer-key"))) {
                send(ex, 418, null); return;
            }
            if (post && path.equals("/api/v1/suggestions/")) {
                String device = ex.getRequestHeaders().getFirst("device-imei");
                suggestions(ex, body, device != null && device.endsWith("direct"));
            } else if (post && seg.length == 5 && path.startsWith("/api/v1/suggestions/") && seg[4].equals("status")) {
                JsonObject offer = offer(seg[3]);
                if (offer == null) { send(ex, 404, null); return; }
                OfferState st = offerStates.get(seg[3]);
                if ("2".equals(parseForm(body).get("newState")) && (st == null || st.state != DONE))
                    offerStates.put(seg[3], new OfferState(DOING, System.currentTimeMillis()));
                sendText(ex, 200, "True");
            } else if (get && seg.length == 5 && path.startsWith("/api/v1/suggestions/history/")) {
                history(ex, Long.parseLong(seg[4]), parseForm(rawQuery == null ? "" : rawQuery).get("doingSuggestions"));
            } else if (post && seg.length == 5 && path.startsWith("/api/v1/profiles/useaward/")) {
                String code = seg[4];
                Integer amount = awardCodes.get(code);
                if (code.isEmpty() || amount == null || usedCodes.contains(code)) { send(ex, 404, null); return; }
                usedCodes.add(code);
                coins += amount;
                JsonObject r = new JsonObject();
                r.addProperty("awardedCoinAmount", amount);
                send(ex, 200, r);
            } else if (seg.length == 6 && path.startsWith("/api/v1/profiles/product/") && seg[5].equals("purchase")) {
                String sku = seg[4];
                if (post) {
                    JsonObject product = product(sku);
                    if (product == null) { send(ex, 404, null); return; }
                    int price = product.has("price") ? product.get("price").getAsInt() : 0;
                    if (coins < price) { send(ex, 402, null); return; }
                    coins -= price;
                    bought.put(sku, Boolean.FALSE);
                    sendText(ex, 200, "True");
                } else if (get) {
                    if (Boolean.FALSE.equals(bought.get(sku))) sendText(ex, 200, "True");
                    else send(ex, 404, null);
                } else send(ex, 404, null);
            } else if (post && path.equals("/api/v1/profiles/product/consume/")) {
                String sku = parseForm(body).get("sku");
                if (!Boolean.FALSE.equals(bought.get(sku))) { send(ex, 404, null); return; }
                bought.put(sku, Boolean.TRUE);
                sendText(ex, 200, "True");
            } else if (post && path.equals("/api/v1/support/reportmissing/")) {
                reportMissing(ex, parseForm(body).get("suggestionId"));
            } else if (get && seg.length == 5 && path.startsWith("/api/v1/support/messages/")) {
                supportMessages(ex, Long.parseLong(seg[4]));
            } else {
                send(ex, 404, null);
            }
        } catch (NumberFormatException | IllegalStateException | ClassCastException
                | UnsupportedOperationException | JsonParseException e) {
            send(ex, 400, null);
        } catch (RuntimeException e) {
            send(ex, 500, null);
        } finally {
            ex.close();
        }
    }

    /** A direct ad's award goes to the game (awardedCoin), not to the user's coins. */
    private void suggestions(HttpExchange ex, String body, boolean direct) throws IOException {
        JsonObject req = body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        List<String> done = new ArrayList<String>();
        JsonElement ds = req.get("doneSuggestions");
        if (ds != null && ds.isJsonArray()) for (JsonElement e : ds.getAsJsonArray()) done.add(e.getAsString());
        else if (ds != null && ds.isJsonPrimitive()) for (String id : ds.getAsString().split(",")) done.add(id.trim());
        int awarded = 0;
        for (String id : done) {
            OfferState st = offerStates.get(id);
            JsonObject offer = offer(id);
            if (st == null || st.state != DOING || offer == null) continue;
            offerStates.put(id, new OfferState(DONE, System.currentTimeMillis()));
            int award = awardCoin(offer);
            if (!direct) coins += award;
            awarded += award;
        }
        Integer type = has(req, "type") ? Integer.valueOf(req.get("type").getAsInt()) : null;
        Integer minimum = has(req, "minimumAward") ? Integer.valueOf(req.get("minimumAward").getAsInt()) : null;
        JsonArray list = new JsonArray();
        for (JsonObject offer : offers) {
            OfferState st = offerStates.get(idOf(offer));
            if (st != null && st.state == DONE) continue;
            if (type != null && !(has(offer, "type") && offer.get("type").getAsInt() == type)) continue;
            if (minimum != null && awardCoin(offer) < minimum) continue;
            list.add(offer);
        }
        JsonObject r = new JsonObject();
        r.addProperty("userTapCoinAmount", coins);
        r.add("availableProductItems", products);
        r.add("suggestions", list);
        r.addProperty("awardedCoin", awarded);
        send(ex, 200, r);
    }

    private void history(HttpExchange ex, long since, String doing) throws IOException {
        Set<String> listed = new HashSet<String>();
        if (doing != null) for (String id : doing.split(",")) if (!id.trim().isEmpty()) listed.add(id.trim());
        JsonArray items = new JsonArray();
        for (JsonObject offer : offers) {
            String id = idOf(offer);
            OfferState st = offerStates.get(id);
            if ((st != null && st.time >= since) || listed.contains(id)) {
                JsonObject item = new JsonObject();
                item.addProperty("suggestionId", id);
                item.add("title", offer.has("title") ? offer.get("title") : new JsonPrimitive(""));
                items.add(item);
            }
        }
        JsonObject r = new JsonObject();
        r.add("suggestionHistory", items);
        send(ex, 200, r);
    }

    private void reportMissing(HttpExchange ex, String id) throws IOException {
        JsonObject r = new JsonObject();
        String title = "others";
        if (id != null && !id.isEmpty()) {
            JsonObject offer = offer(id);
            if (offer == null) {
                r.addProperty("IsSuccessful", false);
                r.addProperty("errorCode", 404);
                r.addProperty("message", "Unknown offer");
                send(ex, 200, r);
                return;
            }
            title = offer.has("title") ? offer.get("title").getAsString() : "";
        }
        reports.add(id == null || id.isEmpty() ? "others" : id);
        r.addProperty("IsSuccessful", true);
        r.addProperty("errorCode", 0);
        r.addProperty("message", "Report " + reports.size() + " received: " + title);
        send(ex, 200, r);
    }

    private void supportMessages(HttpExchange ex, long since) throws IOException {
        JsonArray list = new JsonArray();
        long newest = since;
        for (JsonObject m : messages) {
            long date = has(m, "date") ? m.get("date").getAsLong() : 0;
            if (date > since) { list.add(m); newest = Math.max(newest, date); }
        }
        JsonObject r = new JsonObject();
        r.add("messages", list);
        r.addProperty("newCheckDate", newest);
        send(ex, 200, r);
    }

    private JsonObject offer(String id) {
        for (JsonObject o : offers) if (id != null && id.equals(idOf(o))) return o;
        return null;
    }

    private JsonObject product(String sku) {
        for (JsonElement p : products)
            if (p.isJsonObject() && has(p.getAsJsonObject(), "sku") && p.getAsJsonObject().get("sku").getAsString().equals(sku))
                return p.getAsJsonObject();
        return null;
    }

    private static String idOf(JsonObject o) { return has(o, "suggestionId") ? o.get("suggestionId").getAsString() : null; }
    private static int awardCoin(JsonObject o) { return has(o, "awardCoin") ? o.get("awardCoin").getAsInt() : 0; }
    private static boolean has(JsonObject o, String key) { return o.has(key) && !o.get(key).isJsonNull(); }

    private static Map<String, String> parseForm(String s) throws UnsupportedEncodingException {
        Map<String, String> form = new LinkedHashMap<String, String>();
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return form;
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int code, JsonObject json) throws IOException {
        write(ex, code, json == null ? "" : json.toString(), "application/json; charset=utf-8");
    }

    private static void sendText(HttpExchange ex, int code, String text) throws IOException {
        write(ex, code, text, "text/plain; charset=utf-8");
    }

    private static void write(HttpExchange ex, int code, String body, String type) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > 0) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) { OutputStream out = ex.getResponseBody(); out.write(bytes); out.close(); }
    }
}

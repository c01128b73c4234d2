// Backend replacement (stand-in) for the app's REST server: in-memory, for local runs and tests.
// Serves the REST calls the app uses under /api and the image repository
// under /images, on localhost:8765 (-Dbackend.port). Data files: stubs/server/data (-Dbackend.data),
// settings and catalogue overridable with -Dbackend.settings / -Dbackend.catalogue.
package backend;

import com.google.gson.*;
import com.sun.net.httpserver.*;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.*;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;

import static java.nio.charset.StandardCharsets.*;

public class BackendServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final String[] CLIENT_PROPS = {"adjustmentVideoMaximumSizeMB", "adjustmentVideoQuality",
            "appHomePageImage1Path", "appHomePageImage2Path", "appHomePageImage3Path", "appHomePageImage4Path",
            "appHomePageImage5Path", "appMinVersionAndroid", "customerServiceContactNumber", "dbVersion",
            "smsVerificationEnabled", "storeIsClosedMessage", "storeIsClosedTitle", "vatMerchantNumber", "vatRate"};
    static final String[] FEATURES = {"fabrics", "buttons", "collarTypes", "cuffTypes", "fitTypes", "kaabTypes",
            "lengthTypes", "stitchTypes", "placketTypes", "sidePocketTypes", "frontPocketTypes"};
    static final String[] DEMOGRAPHICS = {"firstName", "lastName", "mobileNumber", "address", "street", "district",
            "postalCode", "city", "region", "country", "latitude", "longitude"};
    static final String[] PHOTOS = {"front_spread", "frontSpreadImageUrl", "front", "frontImageUrl", "side", "sideImageUrl"};
    static final long DAY = 86_400_000L, CODE_TTL = 10 * 60_000L;
    static final int MAX_TRIES = 5;

    private static BackendServer instance;

    private final Random rnd = new SecureRandom();
    private final Path dataDir = findDataDir();
    private HttpServer http;
    private ExecutorService pool;
    private JsonObject settings, catalogue;
    private JsonArray shippingRates, broadcasts;
    private final Map<String, String> users = new HashMap<>(), tokens = new HashMap<>();
    private final Map<String, TreeMap<Long, JsonObject>> db = new HashMap<>();
    private final Map<String, Long> seq = new HashMap<>();
    private final Map<Long, JsonObject> codes = new HashMap<>();
    private final Map<Long, JsonArray> personal = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private String lastSms;
    private int lastCode;

    private BackendServer() { reset(); }

    // ---------------------------------------------------------------- public Java API

    /** The single instance of this JVM (created, with data loaded, but not listening until start()). */
    public static synchronized BackendServer get() {
        if (instance == null) instance = new BackendServer();
        return instance;
    }

    /** Starts listening (idempotent) on localhost:{backend.port, default 8765}; /api and /images. */
    public static synchronized BackendServer start() {
        BackendServer s = get();
        if (s.http == null) {
            try {
                s.http = HttpServer.create(new InetSocketAddress(System.getProperty("backend.host", "localhost"), port()), 50);
            } catch (IOException e) { throw new IllegalStateException("cannot listen on port " + port(), e); }
            s.pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend"); t.setDaemon(true); return t; });
            s.http.setExecutor(s.pool);
            s.http.createContext("/api", s::api);
            s.http.createContext("/images", s::image);
            s.http.start();
            log("listening on http://localhost:" + port() + "/api (images under /images), data " + s.dataDir);
        }
        return s;
    }

    /** Stops listening (state is kept; start() again resumes). */
    public static synchronized void stop() {
        if (instance != null && instance.http != null) {
            instance.http.stop(0);
            instance.pool.shutdownNow();
            instance.http = null;
        }
    }

    public static int port() { return Integer.getInteger("backend.port", 8765); }

    public static void main(String[] args) throws InterruptedException {
        start();
        new CountDownLatch(1).await();
    }

    /** Clears all state (users, tokens, records, uploads, codes, messages) and reloads the data files
     *  (settings/catalogue from -Dbackend.settings/-Dbackend.catalogue or the defaults). */
    public synchronized void reset() {
        users.clear(); tokens.clear(); db.clear(); seq.clear(); codes.clear(); personal.clear(); files.clear();
        lastSms = null; lastCode = 0;
        loadSettings(System.getProperty("backend.settings", dataDir.resolve("settings.json").toString()));
        loadCatalogue(System.getProperty("backend.catalogue", dataDir.resolve("catalogue.json").toString()));
        shippingRates = read(dataDir.resolve("shipping-rates.json").toString()).getAsJsonArray();
        broadcasts = read(dataDir.resolve("messages.json").toString()).getAsJsonArray();
    }

    /** Replaces the settings (client properties plus daysToDeliver etc.) with the JSON file at path. */
    public synchronized void loadSettings(String path) { settings = read(path).getAsJsonObject(); }

    /** Replaces the catalogue with the JSON file at path; all 11 feature arrays must be present. */
    public synchronized void loadCatalogue(String path) {
        JsonObject c = read(path).getAsJsonObject();
        for (String k : FEATURES)
            if (!(c.get(k) instanceof JsonArray)) throw new IllegalArgumentException(path + ": '" + k + "' must be an array");
        catalogue = c;
    }

    /** Live settings object (e.g. settings().addProperty("smsVerificationEnabled", false)). */
    public synchronized JsonObject settings() { return settings; }

    public synchronized JsonObject catalogue() { return catalogue; }

    /** Text of the last verification SMS "sent" (null if none). */
    public synchronized String lastSms() { return lastSms; }

    public synchronized int lastVerificationCode() { return lastCode; }

    /** Adds a personal (notification) message for a customer, returned by GET /messages?customerId=. */
    public synchronized void addMessage(long customerId, String title, String body) {
        personal.computeIfAbsent(customerId, k -> new JsonArray()).add(message(title, body));
    }

    public synchronized void addBroadcastMessage(String title, String body) { broadcasts.add(message(title, body)); }

    /** Sets an order's status (an Order.Status constant name), e.g. to move it on as the back office would. */
    public synchronized void setOrderStatus(long orderId, String status) {
        JsonObject o = need("orders", orderId);
        o.addProperty("status", status);
        touch(o);
    }

    /** Marks a measurement subject's measurements as delivered (the app then offers to reuse them). */
    public synchronized void setMeasurementsDelivered(long imagesId, boolean delivered) {
        touch(need("images", imagesId)).addProperty("measurementsDelivered", delivered);
    }

    /** A copy of a stored record; table is customers, carts, cartItems, cameras, images, orders or orderItems. */
    public synchronized JsonObject record(String table, long id) {
        JsonObject o = rows(table).get(id);
        return o == null ? null : o.deepCopy();
    }

    /** All records of a table, in id order (copies). */
    public synchronized List<JsonObject> records(String table) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : rows(table).values()) l.add(o.deepCopy());
        return l;
    }

    /** Bytes of an upload, by its image-repository path (e.g. Images.frontImageUrl), or null. */
    public synchronized byte[] uploadedFile(String path) { return files.get(path); }

    // ---------------------------------------------------------------- HTTP plumbing

    record Res(int code, byte[] body, String type) {}

    static class HttpError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        HttpError(int code, String msg) { super(msg); this.code = code; }
    }

    static Res json(JsonElement e) { return new Res(200, GSON.toJson(e).getBytes(UTF_8), "application/json; charset=utf-8"); }

    static Res status(int code) { return new Res(code, null, null); }

    private void api(HttpExchange ex) throws IOException {
        String m = ex.getRequestMethod(), p = ex.getRequestURI().getPath().substring(4).replaceAll("/+$", "");
        Res r;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            synchronized (this) { r = route(m, p, q, ex.getRequestHeaders(), body); }
        } catch (HttpError e) {
            r = error(e.code, e.getMessage());
        } catch (JsonParseException | IllegalStateException | UnsupportedOperationException | NumberFormatException e) {
            r = error(400, "bad request: " + e);
        } catch (RuntimeException e) {
            e.printStackTrace();
            r = error(500, e.toString());
        }
        log(m + " /api" + p + (ex.getRequestURI().getRawQuery() == null ? "" : "?" + ex.getRequestURI().getRawQuery()) + " -> " + r.code);
        send(ex, r);
    }

    static Res error(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("error", msg);
        return new Res(code, GSON.toJson(o).getBytes(UTF_8), "application/json; charset=utf-8");
    }

    static void send(HttpExchange ex, Res r) throws IOException {
        if (r.type != null) ex.getResponseHeaders().set("Content-Type", r.type);
        if (r.body == null || r.body.length == 0 || ex.getRequestMethod().equals("HEAD")) ex.sendResponseHeaders(r.code, -1);
        else {
            ex.sendResponseHeaders(r.code, r.body.length);
            ex.getResponseBody().write(r.body);
        }
        ex.close();
    }

    /** Query values are URL-decoded; a '+' is kept literally (the client appends raw values). */
    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            q.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
        }
        return q;
    }

    static String dec(String s) {
        try { return URLDecoder.decode(s.replace("+", "%2B"), UTF_8); } catch (IllegalArgumentException e) { return s; }
    }

    private Matcher routeMatch;

    private boolean is(String key, String regex) { return (routeMatch = Pattern.compile(regex).matcher(key)).matches(); }

    private long pathId(int group) { return Long.parseLong(routeMatch.group(group)); }

    // ---------------------------------------------------------------- routes

    private Res route(String m, String p, Map<String, String> q, Headers h, byte[] raw) {
        String k = m + " " + p;
        if (k.equals("GET /clientproperties")) return clientProperties("true".equalsIgnoreCase(q.get("newUser")));
        if (k.equals("POST /authenticate")) return authenticate(obj(raw));
        String user = h.getFirst("username"), token = h.getFirst("token");
        if (user == null || token == null || !user.equals(tokens.get(token))) return error(401, "missing or invalid username/token");

        if (k.equals("GET /thobefeatures")) return json(catalogue);
        if (k.equals("GET /cameras")) {
            for (JsonObject c : rows("cameras").values())
                if (Objects.equals(s(c, "manufacturer"), q.get("manufacturer")) && Objects.equals(s(c, "model"), q.get("model")))
                    return json(c);
            return status(404);
        }
        if (k.equals("POST /cameras")) return json(createCamera(obj(raw)));
        if (k.equals("POST /customers")) return json(createCustomer(obj(raw)));
        if (k.equals("GET /customers")) return json(customersByMobile(q.get("mobileNumber")));
        if (is(k, "PUT /customers/(\\d+)/(fcmToken|adjustDeviceId|demographics|mobileNumber|active)")) {
            patchCustomer(need("customers", pathId(1)), routeMatch.group(2), obj(raw));
            return status(204);
        }
        if (k.equals("POST /requestverification")) return json(requestVerification(obj(raw)));
        if (k.equals("POST /verify")) return json(verify(obj(raw)));
        if (is(k, "POST /customers/(\\d+)/shoppingcarts")) return json(createCart(pathId(1), obj(raw)));
        if (is(k, "POST /customers/(\\d+)/shoppingcarts/(\\d+)/shoppingcartitems")) return json(createCartItem(pathId(1), pathId(2), obj(raw)));
        if (is(k, "PUT /shoppingcartitems/(\\d+)/quantity")) {
            int n = obj(raw).get("quantity").getAsInt();
            if (n < 1) throw new HttpError(400, "quantity must be at least 1");
            touch(need("cartItems", pathId(1))).addProperty("quantity", n);
            return status(204);
        }
        if (is(k, "DELETE /shoppingcartitems/(\\d+)")) return status(rows("cartItems").remove(pathId(1)) == null ? 404 : 204);
        if (is(k, "POST /customers/(\\d+)/cameras/(\\d+)/images")) return json(createImages(pathId(1), pathId(2), obj(raw)));
        if (is(k, "POST /customers/(\\d+)/images/(\\d+)/(front_spread|front|side|sampleThobeAdjustmentVideo)"))
            return json(upload(pathId(1), pathId(2), routeMatch.group(3), h.getFirst("Content-Type"), raw));
        if (is(k, "PUT /images/(\\d+)/uploaded")) {
            JsonObject im = need("images", pathId(1));
            boolean all = true;
            for (int i = 1; i < PHOTOS.length; i += 2) all &= s(im, PHOTOS[i]) != null;
            boolean up = b(obj(raw), "uploaded") && all;
            touch(im).addProperty("uploaded", up);
            if (up) im.addProperty("uploadedOn", now());
            return status(204);
        }
        if (is(k, "GET /customers/(\\d+)/images/subjects")) return json(subjects(pathId(1)));
        if (k.equals("POST /preliminaryinvoices")) return json(invoice(obj(raw)));
        if (k.equals("POST /ordercomposites/orders")) return json(createOrder(obj(raw)));
        if (k.equals("GET /orders")) {
            long cid = num(q.get("customerId"));
            JsonArray a = new JsonArray();
            for (JsonObject o : rows("orders").values()) if (id(o.get("customer")) == cid) a.add(o);
            return json(a);
        }
        if (is(k, "GET /customers/(\\d+)/orders/(\\d+)/orderitems")) {
            JsonArray a = new JsonArray();
            JsonObject o = rows("orders").get(pathId(2));
            if (o != null && id(o.get("customer")) == pathId(1))
                for (JsonObject it : rows("orderItems").values()) if (id(it.get("order")) == pathId(2)) a.add(it);
            return json(a);
        }
        if (is(k, "PUT /orders/(\\d+)/electronicPaymentAmount")) {
            JsonObject o = touch(need("orders", pathId(1)));
            double amount = d(obj(raw), "electronicPaymentAmount");
            o.addProperty("electronicPaymentAmount", amount);
            o.addProperty("paid", amount > 0);
            if (amount > 0) o.addProperty("paymentId", "EP-" + o.get("id").getAsLong() + "-" + now());
            return status(204);
        }
        if (k.equals("GET /messages")) {
            JsonObject r = new JsonObject();
            // each list newest first, as an inbox shows them
            r.add("broadcastMessages", newestFirst(broadcasts));
            r.add("notificationMessages", newestFirst(personal.getOrDefault(num(q.get("customerId")), new JsonArray())));
            return json(r);
        }
        return error(404, "no such endpoint: " + k);
    }

    // ---------------------------------------------------------------- auth and client properties

    private Res clientProperties(boolean newUser) {
        JsonObject r = new JsonObject();
        for (String f : CLIENT_PROPS) if (settings.has(f)) r.add(f, settings.get(f));
        if (newUser) {
            String u = "app-" + hex(4), pw = hex(12);
            users.put(u, pw);
            r.addProperty("username", u);
            r.addProperty("password", pw);
        }
        return json(r);
    }

    private Res authenticate(JsonObject req) {
        String u = s(req, "username"), pw = s(req, "password");
        if (u == null || pw == null || !pw.equals(users.get(u))) return error(401, "wrong username or password");
        String token = hex(24);
        tokens.put(token, u);
        JsonObject r = new JsonObject();
        r.addProperty("token", token);
        return json(r);
    }

    // ---------------------------------------------------------------- customers, verification

    private JsonObject createCustomer(JsonObject c) {
        for (String f : new String[]{"firstName", "lastName", "address"}) if (s(c, f) == null) c.addProperty(f, "TBD");
        if (s(c, "mobileNumber") == null) c.addProperty("mobileNumber", "000000000000");
        c.addProperty("active", true);
        c.addProperty("mobileNumberVerified", false);
        return add("customers", c);
    }

    private JsonArray customersByMobile(String mobile) {
        boolean sms = !settings.has("smsVerificationEnabled") || settings.get("smsVerificationEnabled").getAsBoolean();
        JsonArray a = new JsonArray();
        for (JsonObject c : rows("customers").values())
            if (mobile != null && mobile.equals(s(c, "mobileNumber")) && b(c, "active") && (!sms || b(c, "mobileNumberVerified")))
                a.add(c);
        return a;
    }

    private void patchCustomer(JsonObject c, String attr, JsonObject body) {
        String oldMobile = s(c, "mobileNumber");
        for (String f : attr.equals("demographics") ? DEMOGRAPHICS : new String[]{attr})
            if (body.has(f)) c.add(f, body.get(f));
        if (!Objects.equals(oldMobile, s(c, "mobileNumber"))) {
            c.addProperty("mobileNumberVerified", false);
            codes.remove(id(c));
        }
        touch(c);
    }

    private JsonObject requestVerification(JsonObject req) {
        JsonObject c = need("customers", id(req.get("customer")));
        String mobile = s(c, "mobileNumber");
        if (mobile == null || !mobile.matches("9665\\d{8}")) throw new HttpError(400, "customer has no valid mobile number");
        int code = 1000 + rnd.nextInt(9000);
        JsonObject pending = new JsonObject();
        pending.addProperty("code", code);
        pending.addProperty("mobileNumber", mobile);
        pending.addProperty("expires", now() + CODE_TTL);
        pending.addProperty("tries", 0);
        codes.put(id(c), pending);
        String hash = s(req, "appsHash");
        lastCode = code;
        lastSms = "<#> Your Evlevio verification code is '" + code + "'" + (hash == null ? "" : "\n" + hash);
        log("SMS to +" + mobile + ": " + lastSms.replace("\n", " "));
        JsonObject r = new JsonObject();
        r.addProperty("mobileNumber", mobile);
        r.addProperty("expiresOn", now() + CODE_TTL);
        return r;
    }

    private JsonObject verify(JsonObject req) {
        JsonObject c = need("customers", id(req.get("customer")));
        JsonObject pending = codes.get(id(c));
        if (pending == null) throw new HttpError(404, "no verification requested");
        if (now() > l(pending, "expires")) { codes.remove(id(c)); throw new HttpError(410, "code expired"); }
        if (!Objects.equals(s(pending, "mobileNumber"), s(c, "mobileNumber"))) throw new HttpError(409, "mobile number changed");
        if (!req.has("code") || req.get("code").getAsInt() != pending.get("code").getAsInt()) {
            int tries = pending.get("tries").getAsInt() + 1;
            pending.addProperty("tries", tries);
            if (tries >= MAX_TRIES) codes.remove(id(c));
            throw new HttpError(tries >= MAX_TRIES ? 429 : 400, "wrong code");
        }
        codes.remove(id(c));
        touch(c).addProperty("mobileNumberVerified", true);
        return c;
    }

    // ---------------------------------------------------------------- cameras, images, uploads

    private JsonObject createCamera(JsonObject cam) {
        if (s(cam, "manufacturer") == null || s(cam, "model") == null) throw new HttpError(400, "manufacturer and model required");
        for (JsonObject c : rows("cameras").values())
            if (s(cam, "manufacturer").equals(s(c, "manufacturer")) && s(cam, "model").equals(s(c, "model"))) return c;
        return add("cameras", cam);
    }

    private JsonObject createImages(long cid, long camId, JsonObject im) {
        JsonObject c = need("customers", cid), cam = rows("cameras").get(camId);
        if (s(im, "measurementMethod") == null) throw new HttpError(400, "measurementMethod required");
        im.add("customer", c.deepCopy());
        if (cam != null) im.add("camera", cam.deepCopy());
        for (String f : new String[]{"uploaded", "locked", "processedForMeasurements", "invalidForProcessing", "measurementsDelivered"})
            im.addProperty(f, false);
        for (int i = 1; i < PHOTOS.length; i += 2) im.remove(PHOTOS[i]);
        return add("images", im);
    }

    private JsonObject upload(long cid, long iid, String kind, String ctype, byte[] raw) {
        JsonObject im = need("images", iid);
        if (id(im.get("customer")) != cid) throw new HttpError(404, "images " + iid + " is not customer " + cid + "'s");
        byte[] file = Multipart.filePart(ctype, raw);
        if (file == null) throw new HttpError(400, "no multipart part named 'file'");
        boolean video = kind.equals("sampleThobeAdjustmentVideo");
        String path = "/uploads/customers/" + cid + "/images/" + iid + "/" + (video ? "sample_thobe_adjustments_video.mp4" : kind + ".jpg");
        files.put(path, file);
        String field = video ? "sampleThobeAdjustmentVideoUrl" : PHOTOS[Arrays.asList(PHOTOS).indexOf(kind) + 1];
        touch(im).addProperty(field, path);
        return im;
    }

    private JsonArray subjects(long cid) {
        Map<String, JsonObject> latest = new LinkedHashMap<>();
        for (JsonObject im : rows("images").values()) {
            String name = s(im, "subjectName");
            if (id(im.get("customer")) == cid && name != null && !b(im, "invalidForProcessing")
                    && (b(im, "uploaded") || !"images".equals(s(im, "measurementMethod")))) {
                latest.remove(name);
                latest.put(name, im);
            }
        }
        JsonArray a = new JsonArray();
        latest.values().forEach(a::add);
        return a;
    }

    // ---------------------------------------------------------------- carts, invoice, orders

    private JsonObject createCart(long cid, JsonObject cart) {
        cart.add("customer", need("customers", cid).deepCopy());
        cart.addProperty("totalAmount", 0.0);
        return add("carts", cart);
    }

    private JsonObject createCartItem(long cid, long cartId, JsonObject it) {
        JsonObject cart = need("carts", cartId);
        if (id(cart.get("customer")) != cid) throw new HttpError(404, "cart " + cartId + " is not customer " + cid + "'s");
        it.addProperty("price", fabricPrice(it));
        if (!it.has("quantity") || it.get("quantity").getAsInt() < 1) it.addProperty("quantity", 1);
        it.add("customer", need("customers", cid).deepCopy());
        it.add("shoppingCart", cart.deepCopy());
        return add("cartItems", it);
    }

    /** The catalogue fabric's thobePrice, by the item's fabric id. */
    private double fabricPrice(JsonObject item) {
        long fid = id(item.get("fabric"));
        for (JsonElement f : catalogue.getAsJsonArray("fabrics"))
            if (f.getAsJsonObject().get("id").getAsLong() == fid) return d(f.getAsJsonObject(), "thobePrice");
        throw new HttpError(400, "unknown fabric " + fid);
    }

    private List<JsonObject> cartItems(long cartId) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject it : rows("cartItems").values()) if (id(it.get("shoppingCart")) == cartId) l.add(it);
        return l;
    }

    private JsonObject shippingRate(String country, String city) {
        for (String[] key : new String[][]{{country, city}, {country, "Other"}, {"Other", "Other"}})
            for (JsonElement e : shippingRates) {
                JsonObject r = e.getAsJsonObject();
                if (key[0] != null && key[0].equalsIgnoreCase(s(r, "country")) && key[1] != null && key[1].equalsIgnoreCase(s(r, "city")))
                    return r;
            }
        return new JsonObject();
    }

    private JsonObject invoice(JsonObject composite) {
        JsonObject cart = composite.getAsJsonObject("shoppingCart");
        JsonObject stored = rows("carts").get(id(cart));
        List<JsonObject> items = new ArrayList<>();
        if (stored != null) items = cartItems(id(stored));
        else if (composite.get("shoppingCartItems") instanceof JsonArray a) for (JsonElement e : a) items.add(e.getAsJsonObject());
        double subtotal = 0;
        int n = 0;
        for (JsonObject it : items) {
            int qty = Math.max(1, it.has("quantity") ? it.get("quantity").getAsInt() : 1);
            subtotal += fabricPrice(it) * qty;
            n += qty;
        }
        JsonObject c = rows("customers").get(id(stored != null ? stored.get("customer") : cart.get("customer")));
        if (c == null) throw new HttpError(404, "unknown customer");
        JsonObject rate = shippingRate(s(c, "country"), s(c, "city") == null ? "Other" : s(c, "city"));
        double vatRate = d(settings, "vatRate"), discount = 0, shipping = n == 0 ? 0 : d(rate, "rate");
        double vat = r2((subtotal - discount + shipping) * vatRate);
        JsonObject r = new JsonObject();
        r.addProperty("subTotalAmount", r2(subtotal));
        r.addProperty("discountAmount", discount);
        r.addProperty("discountAmountFromCustomerCredit", 0.0);
        r.addProperty("discountAmountFromPromotion", 0.0);
        r.addProperty("shippingAmount", r2(shipping));
        r.addProperty("vatRate", vatRate);
        r.addProperty("vatAmount", vat);
        r.addProperty("vatMerchantNumber", s(settings, "vatMerchantNumber"));
        r.addProperty("totalAmount", r2(subtotal - discount + shipping + vat));
        r.addProperty("daysToDeliver", rate.has("daysToDeliver") ? rate.get("daysToDeliver").getAsInt() : (int) l(settings, "daysToDeliver"));
        r.addProperty("daysToPickUpSampleThobe", (int) l(settings, "daysToPickUpSampleThobe"));
        return r;
    }

    private JsonObject createOrder(JsonObject composite) {
        JsonObject ord = composite.getAsJsonObject("order");
        JsonArray items = composite.get("orderItems") instanceof JsonArray a ? a : new JsonArray();
        if (ord == null || items.isEmpty()) throw new HttpError(400, "order and orderItems required");
        JsonObject c = need("customers", id(ord.get("customer")));
        JsonObject im = ord.get("images") instanceof JsonObject o ? o : null;
        if (im == null) throw new HttpError(400, "order.images (the measurement subject) required");
        JsonObject storedIm = rows("images").get(id(im));
        if (storedIm != null) im = storedIm.deepCopy();
        else if (!im.has("createdOn")) im.addProperty("createdOn", now());
        ord.add("images", im);
        ord.add("customer", c.deepCopy());
        String method = s(im, "measurementMethod");
        ord.addProperty("status", s(settings, method == null || method.equals("images") ? "orderStatusImages" : "orderStatusSampleThobe"));
        ord.addProperty("paid", false);
        ord.addProperty("electronicPaymentAmount", 0.0);
        ord.remove("paymentId");
        ord.remove("actualDeliveryDate");
        ord.addProperty("numberOfItems", items.size());
        if (!ord.has("targetDeliveryDate")) ord.addProperty("targetDeliveryDate", now() + l(settings, "daysToDeliver") * DAY);
        add("orders", ord);
        JsonObject ref = new JsonObject();
        for (String f : new String[]{"id", "status", "createdOn"}) ref.add(f, ord.get(f));
        for (JsonElement e : items) {
            JsonObject it = e.getAsJsonObject();
            if (d(it, "price") <= 0) it.addProperty("price", fabricPrice(it));
            it.add("order", ref.deepCopy());
            it.add("customer", c.deepCopy());
            add("orderItems", it);
        }
        rows("cartItems").values().removeIf(it -> id(it.get("customer")) == id(c));
        return ord;
    }

    // ---------------------------------------------------------------- image repository

    private void image(HttpExchange ex) throws IOException {
        String p = ex.getRequestURI().getPath().substring("/images".length());
        byte[] b;
        synchronized (this) { b = files.get(p); }
        String type = p.endsWith(".mp4") ? "video/mp4" : p.endsWith(".jpg") || p.endsWith(".jpeg") ? "image/jpeg" : "image/png";
        if (b == null) {
            Path f = file(p);
            if (f == null && p.startsWith("/images/")) f = file(p.substring(7));
            if (f == null) { f = dataDir.resolve("images/default.png"); type = "image/png"; }
            b = Files.readAllBytes(f);
        }
        send(ex, new Res(200, b, type));
    }

    private Path file(String p) {
        Path base = dataDir.resolve("images").toAbsolutePath().normalize(), f = base.resolve(p.replaceFirst("^/+", "")).normalize();
        return f.startsWith(base) && Files.isRegularFile(f) ? f : null;
    }

    // ---------------------------------------------------------------- helpers

    private TreeMap<Long, JsonObject> rows(String table) { return db.computeIfAbsent(table, k -> new TreeMap<>()); }

    private JsonObject add(String table, JsonObject o) {
        long id = seq.merge(table, 1L, Long::sum);
        o.addProperty("id", id);
        o.addProperty("createdOn", now());
        o.addProperty("updatedOn", now());
        rows(table).put(id, o);
        return o;
    }

    private JsonObject need(String table, long id) {
        JsonObject o = rows(table).get(id);
        if (o == null) throw new HttpError(404, "unknown " + table + " id " + id);
        return o;
    }

    static JsonObject touch(JsonObject o) { o.addProperty("updatedOn", now()); return o; }

    static JsonArray newestFirst(JsonArray messages) {
        List<JsonElement> sorted = new ArrayList<>(messages.asList());
        sorted.sort(Comparator.comparingLong((JsonElement m) -> m.getAsJsonObject().get("createdOn").getAsLong()).reversed());
        JsonArray r = new JsonArray();
        sorted.forEach(r::add);
        return r;
    }

    static JsonObject message(String title, String body) {
        JsonObject m = new JsonObject();
        m.addProperty("createdOn", now());
        m.addProperty("messageTitle", title);
        m.addProperty("messageBody", body);
        return m;
    }

    static JsonObject obj(byte[] raw) {
        JsonElement e = JsonParser.parseString(new String(raw, UTF_8));
        if (!e.isJsonObject()) throw new HttpError(400, "JSON object expected");
        return e.getAsJsonObject();
    }

    static JsonElement read(String path) {
        try { return JsonParser.parseString(Files.readString(Path.of(path), UTF_8)); }
        catch (IOException e) { throw new IllegalArgumentException("cannot read " + path, e); }
    }

    static long id(JsonElement o) { return o instanceof JsonObject j ? l(j, "id") : 0; }

    static String s(JsonObject o, String k) { JsonElement e = o.get(k); return e == null || e.isJsonNull() ? null : e.getAsString(); }

    static long l(JsonObject o, String k) { JsonElement e = o.get(k); return e == null || e.isJsonNull() ? 0 : e.getAsLong(); }

    static double d(JsonObject o, String k) { JsonElement e = o.get(k); return e == null || e.isJsonNull() ? 0 : e.getAsDouble(); }

    static boolean b(JsonObject o, String k) { JsonElement e = o.get(k); return e != null && !e.isJsonNull() && e.getAsBoolean(); }

    static long num(String s) {
        try { return s == null ? -1 : Long.parseLong(s.trim()); } catch (NumberFormatException e) { return -1; }
    }

    static double r2(double v) { return Math.round(v * 100) / 100.0; }

    static long now() { return System.currentTimeMillis(); }

    private String hex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) sb.append(String.format("%02x", rnd.nextInt(256)));
        return sb.toString();
    }

    static void log(String s) { System.out.println("[backend] " + s); }

    static Path findDataDir() {
        String p = System.getProperty("backend.data");
        if (p != null) return Path.of(p);
        Path here = Path.of("").toAbsolutePath();
        for (Path d = here; d != null; d = d.getParent())
            if (Files.isDirectory(d.resolve("stubs/server/data"))) return d.resolve("stubs/server/data");
        return here.resolve("stubs/server/data");
    }
}

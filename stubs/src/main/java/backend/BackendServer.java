/*
 * Stand-in for the app's backend services: the agent API (users/agent, admin agents, agent
 * search), the analytics service (agent_data, listing_data), the property, listing, suburb,
 * address-search, resolution and branch services, the sale service (claims, unclaims, created
 * sales), the user-valuation upload, the user-actions collector, the image service (under
 * /images/) and the sign-in service (/oauth/token) the Lock stand-in calls. One JVM HTTP server on
 * 127.0.0.1 (plain com.sun.net.httpserver and Gson) answers every path from one data file
 * (stubs/backend-data.json); claims, sales and valuations are kept in memory.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Loads the data file once into a JSON tree and serves every request through one synchronized
 * handler, so claims, created sales and valuations change that tree in place and stay only until
 * the process ends. The handler tries the routes in list order, taking the first whose method
 * matches and whose pattern matches the end of the path. A token handed out by the sign-in route
 * maps to its user, and calls that act for an agent or upload a valuation need it. Errors become
 * 401, 403, 404 or 400 answers, and any other exception becomes 500. The test hooks can make
 * agents premium, revoke all tokens or drop every request unanswered.
 */
public class BackendServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String UUID = "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}";

    private final JsonObject world;
    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final byte[] secret = new byte[32];
    /** Access token -> user of the data file. */
    private final Map<String, JsonObject> tokens = new HashMap<>();
    private final Set<String> premiumAgents = new HashSet<>();
    /** While set, requests are dropped unanswered, as when the network is down. */
    private boolean unreachable;

    /** Dispatch is by path only (every base URL points here); any prefix may stand before a pattern. */
    private final List<Route> routes = Arrays.asList(
            new Route("GET", "images/.*", this::image),
            new Route("POST", "oauth/token", this::signIn),
            new Route("GET", "v1/users/agent", this::currentAgent),
            new Route("GET", "v1/admin/agents/([^/]+)", (r, m) -> obj("agent", agentJson(adminOrAnonymous(r, m.group(1))))),
            new Route("GET", "v1/agents/search", this::searchAgents),
            new Route("GET", "agents/([^/]+)/agent_data", (r, m) -> obj("AgentResult", viewCounts(r, m.group(1), false))),
            new Route("GET", "agents/([^/]+)/listing_data", (r, m) -> obj("ListingResult", viewCounts(r, m.group(1), true))),
            new Route("GET", "agents/([^/]+)/listings/cards", this::agentListings),
            new Route("GET", "agents/([^/]+)/sales", this::agentSales),
            new Route("GET", "typeahead/search", this::typeahead),
            new Route("GET", "neighbouring_suburbs/([^/]*)", this::neighbours),
            new Route("GET", "fs/suburbs/([^/]+)", (r, m) -> obj("suburb", suburbSummary(byId("suburbs", m.group(1))))),
            new Route("GET", "fs/nzLocalities/point", this::localities),
            new Route("GET", "fs/suburbCitySearch", this::searchSuburbs),
            new Route("GET", "map/items", this::mapItems),
            new Route("GET", "suburbs/([^/]+)/cards", this::suburbCards),
            new Route("GET", "property", this::resolveProperty),
            new Route("GET", "cards", this::cardsByIds),
            new Route("GET", "property/([^/]+)/detail", this::propertyDetail),
            new Route("GET", "properties/([^/]+)/timeline", this::timeline),
            new Route("GET", "listing/([^/]+)/detail", this::listingDetail),
            new Route("GET", "v1/branches/search", this::searchBranches),
            new Route("POST", "property_sales/([^/]+)/claim", this::claim),
            new Route("POST", "property_sales/([^/]+)/unclaim", this::unclaim),
            new Route("POST", "properties/sales", this::createSale),
            new Route("POST", "v1/properties/([^/]+)/user_valuations/?", this::valuation, true),
            new Route("POST", "(" + UUID + ")", this::userActions));

    private BackendServer(int port, File dataFile) throws IOException {
        try (Reader in = new InputStreamReader(new FileInputStream(dataFile), UTF_8)) {
            world = new JsonParser().parse(in).getAsJsonObject();
        }
        world.add("valuations", new JsonArray());
        random.nextBytes(secret);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on 127.0.0.1; port 0 takes any free port. */
    public static BackendServer start(int port, File dataFile) throws IOException {
        return new BackendServer(port, dataFile);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Test hook: only a test's own call makes an agent premium; the server never does by itself. */
    public synchronized void makePremium(String agentId) {
        premiumAgents.add(str(byId("agents", agentId), "id"));
    }

    /** Test hook: no agent is premium any more. */
    public synchronized void resetPremium() {
        premiumAgents.clear();
    }

    /** Test hook: every access token handed out so far is refused with 401 from now on. */
    public synchronized void revokeTokens() {
        tokens.clear();
    }

    /** Test hook: from now on, every request is dropped unanswered (true) or answered (false). */
    public synchronized void setUnreachable(boolean unreachable) {
        this.unreachable = unreachable;
    }

    /** Args: port (0 = any free port), data file. Prints the URL and serves until killed. */
    public static void main(String[] args) throws Exception {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                new File(args.length > 1 ? args[1] : "stubs/backend-data.json"));
        System.out.println(backend.getUrl());
        Thread.currentThread().join();
    }

    // ---- dispatch ----

    private interface Handler {
        Object answer(Request request, Matcher match) throws Exception;
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final Handler handler;
        /** Errors go as {"error":{"message":...}}, as the valuation caller parses them; else as plain text. */
        final boolean jsonErrors;

        Route(String method, String path, Handler handler) {
            this(method, path, handler, false);
        }

        Route(String method, String path, Handler handler, boolean jsonErrors) {
            this.method = method;
            this.path = Pattern.compile("(?:/.*)?/" + path);
            this.handler = handler;
            this.jsonErrors = jsonErrors;
        }
    }

    /** An error answer: plain text, or the given JSON body. */
    private static final class Failure extends RuntimeException {
        final int status;
        final JsonElement body;

        Failure(int status, String message, JsonElement body) {
            super(message);
            this.status = status;
            this.body = body;
        }
    }

    private static Failure fail(int status, String message) {
        return new Failure(status, message, null);
    }

    private final class Request {
        final HttpExchange exchange;
        final Map<String, String> query;
        final String body;
        /** The signed-in user, or null when the request carries no Authorization. */
        final JsonObject user;

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            this.query = parseForm(exchange.getRequestURI().getRawQuery());
            this.body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            this.user = authorization == null ? null : tokens.get(authorization.replaceFirst("(?i)^Bearer\\s+", ""));
            if (authorization != null && user == null) {
                throw fail(401, "Unknown or expired access token");
            }
        }

        String q(String name) {
            return query.get(name);
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        if (unreachable) {
            exchange.close();
            return;
        }
        String path = exchange.getRequestURI().getPath();
        Route route = null;
        Matcher match = null;
        for (int i = 0; i < routes.size() && route == null; i++) {
            match = routes.get(i).path.matcher(path);
            route = routes.get(i).method.equals(exchange.getRequestMethod()) && match.matches() ? routes.get(i) : null;
        }
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            if (route == null) {
                throw fail(404, "No endpoint " + exchange.getRequestMethod() + " " + path);
            }
            Object answer = route.handler.answer(new Request(exchange), match);
            type = answer instanceof byte[] ? "image/png" : type;
            out = answer instanceof byte[] ? (byte[]) answer : GSON.toJson((JsonElement) answer).getBytes(UTF_8);
        } catch (Failure failure) {
            status = failure.status;
            JsonElement body = failure.body != null ? failure.body
                    : route != null && route.jsonErrors ? obj("error", obj("message", failure.getMessage())) : null;
            type = body != null ? type : "text/plain; charset=utf-8";
            out = (body != null ? GSON.toJson(body) : failure.getMessage()).getBytes(UTF_8);
        } catch (Exception e) {
            status = 500;
            type = "text/plain; charset=utf-8";
            out = e.toString().getBytes(UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(out);
        }
    }

    // ---- sign-in and agents ----

    /** Auth0-style password grant (JSON or form body); other fields are ignored. */
    private Object signIn(Request r, Matcher m) throws Exception {
        Map<String, String> form = form(r);
        JsonObject user = null;
        for (JsonObject candidate : list("users")) {
            if (str(candidate, "email").equalsIgnoreCase(form.getOrDefault("username", ""))
                    && str(candidate, "password").equals(form.get("password"))) {
                user = candidate;
            }
        }
        if (user == null) {
            throw new Failure(403, "Wrong email or password.",
                    obj("error", "invalid_grant", "error_description", "Wrong email or password."));
        }
        byte[] tokenBytes = new byte[24];
        random.nextBytes(tokenBytes);
        String accessToken = Base64.getUrlEncoder().withoutPadding().encodeToString(tokenBytes);
        tokens.put(accessToken, user);
        long now = Instant.now().getEpochSecond();
        JsonObject claims = obj("iss", getUrl() + "/", "sub", "auth0|" + str(user, "email"),
                "aud", form.getOrDefault("client_id", "agent-app"), "iat", now, "exp", now + 86400,
                "email", str(user, "email"), "https://selvevan.co.nz/roles", user.get("roles"),
                "https://selvevan.co.nz/user_metadata", obj("first_name", str(user, "first_name"), "last_name", str(user, "last_name")));
        return obj("id_token", jwt(claims), "access_token", accessToken, "token_type", "Bearer",
                "expires_in", 86400, "scope", "openid profile email");
    }

    /** header.payload.signature, base64url without padding, signed with this server's own secret. */
    private String jwt(JsonObject claims) throws Exception {
        Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
        String content = base64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(UTF_8)) + "."
                + base64.encodeToString(GSON.toJson(claims).getBytes(UTF_8));
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret, "HmacSHA256"));
        return content + "." + base64.encodeToString(mac.doFinal(content.getBytes(UTF_8)));
    }

    private Object currentAgent(Request r, Matcher m) {
        if (r.user == null) {
            throw fail(401, "Authorization required");
        }
        if (!r.user.has("agent_id")) {
            throw fail(404, "No agent profile for " + str(r.user, "email"));
        }
        return obj("agent", agentJson(str(r.user, "agent_id")));
    }

    private Object searchAgents(Request r, Matcher m) {
        adminOrAnonymous(r, null);
        JsonArray agents = new JsonArray();
        for (JsonObject agent : list("agents")) {
            if (norm(str(agent, "name")).contains(norm(r.q("search_term"))) && agents.size() < limit(r, 25)) {
                agents.add(obj("id", agent.get("id"), "name", agent.get("name")));
            }
        }
        return obj("agents", agents);
    }

    /** The agent with its branch names; role "premium_agent" only after a test's makePremium. */
    private JsonObject agentJson(String agentId) {
        JsonObject agent = byId("agents", agentId).deepCopy();
        if (premiumAgents.contains(agentId)) {
            agent.addProperty("role", "premium_agent");
        }
        JsonObject branch = find("branches", "id", str(agent, "branch_id"));
        if (branch != null) {
            agent.add("branch_brand_name", branch.get("name"));
            agent.add("branch_legal_name", branch.get("legal_name"));
        }
        return agent;
    }

    // ---- analytics and listings ----

    /**
     * Sums one agent's view events (or its listings') per day, week (dated its Monday) or month
     * (dated its 1st) from start up to end, end excluded: the app's range loaders send the day
     * after a range's last day. A range whose end is not after its start covers its start day.
     */
    private JsonArray viewCounts(Request r, String agentId, boolean listingViews) {
        byId("agents", agentId);
        LocalDate start = day(r.q("start"), "start");
        LocalDate end = day(r.q("end"), "end");
        String granularity = String.valueOf(r.q("granularity"));
        if (!Arrays.asList("day", "week", "month").contains(granularity)) {
            throw fail(400, "granularity must be day, week or month");
        }
        end = end.isAfter(start) ? end : start.plusDays(1);
        Map<String, JsonObject> buckets = new TreeMap<>();
        for (JsonObject series : list("views")) {
            String action = str(series, "action");
            String listingId = str(series, "listing_id");
            String owner = listingId.isEmpty() ? str(series, "agent_id") : str(byId("listings", listingId), "agent_id");
            JsonArray counts = series.getAsJsonArray("countsByDaysAgo");
            for (int daysAgo = 0; owner.equals(agentId) && listingViews == action.equals("listing_view") && daysAgo < counts.size(); daysAgo++) {
                LocalDate date = LocalDate.now().minusDays(daysAgo);
                int count = counts.get(daysAgo).getAsInt();
                if (count == 0 || date.isBefore(start) || !date.isBefore(end)) {
                    continue;
                }
                LocalDate bucket = granularity.equals("day") ? date : granularity.equals("month") ? date.withDayOfMonth(1)
                        : date.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
                JsonObject row = buckets.computeIfAbsent(bucket + " " + action + " " + listingId, key -> listingViews
                        ? obj("Date", bucket.toString(), "Action", action, "Count", 0, "ListingID", listingId)
                        : obj("Date", bucket.toString(), "Action", action, "Count", 0));
                row.addProperty("Count", row.get("Count").getAsInt() + count);
            }
        }
        JsonArray rows = new JsonArray();
        buckets.values().forEach(rows::add);
        return rows;
    }

    private Object agentListings(Request r, Matcher m) {
        byId("agents", m.group(1));
        JsonArray cards = new JsonArray();
        for (JsonObject listing : list("listings")) {
            if (str(listing, "agent_id").equals(m.group(1))) {
                JsonObject property = byId("properties", str(listing, "property_id"));
                cards.add(listingFields(obj("id", listing.get("id"), "property_id", property.get("id"),
                        "property_details", propertyDetails(property, imageUrl(property))), listing));
            }
        }
        return obj("cards", cards);
    }

    private Object agentSales(Request r, Matcher m) {
        byId("agents", m.group(1));
        JsonArray sales = new JsonArray();
        for (JsonObject sale : list("sales")) {
            if (saleAgent(sale, m.group(1)) != null) {
                sales.add(obj("id", sale.get("id")));
            }
        }
        return obj("sales", sales);
    }

    private Object listingDetail(Request r, Matcher m) {
        JsonObject listing = byId("listings", m.group(1));
        JsonObject property = byId("properties", str(listing, "property_id"));
        JsonObject detail = property.getAsJsonObject("detail");
        JsonObject answer = listingFields(listing.deepCopy(), listing);
        answer.remove("listedDaysAgo");
        answer.remove("featuredDaysAgo");
        for (String key : Arrays.asList("num_bedrooms", "num_bathrooms", "num_car_spaces")) {
            answer.add(key, detail.get(key));
        }
        answer.addProperty("cover_image_url", imageUrl(property));
        answer.add("image_urls", GSON.toJsonTree(Arrays.asList(imageUrl(property))));
        return obj("listing", answer);
    }

    /** Adds display_price, price, date and (when featured) featured_at of a listing to a card. */
    private static JsonObject listingFields(JsonObject card, JsonObject listing) {
        card.add("display_price", listing.get("display_price"));
        card.add("price", listing.get("price"));
        card.addProperty("date", LocalDate.now().minusDays(listing.get("listedDaysAgo").getAsInt()).toString());
        if (listing.has("featuredDaysAgo")) {
            card.addProperty("featured_at", LocalDate.now().minusDays(listing.get("featuredDaysAgo").getAsInt()).toString());
        }
        return card;
    }

    // ---- address search, suburbs and cards ----

    private Object typeahead(Request r, Matcher m) {
        String text = norm(r.q("Address"));
        JsonArray results = new JsonArray();
        for (JsonObject property : list("properties")) {
            if (!text.isEmpty() && norm(str(property, "address")).contains(text) && results.size() < 10) {
                results.add(obj("Title", property.get("address"), "Lat", property.get("lat"), "Long", property.get("long")));
            }
        }
        return obj("Results", results);
    }

    private Object neighbours(Request r, Matcher m) {
        // The app sends an empty id when its suburb search found nothing.
        return m.group(1).isEmpty() ? new JsonArray() : byId("suburbs", m.group(1)).get("neighbours");
    }

    /** The suburb nearest the point, within 10 km. */
    private Object localities(Request r, Matcher m) {
        JsonObject nearest = nearest(list("suburbs"), num(r, "lat", null), num(r, "lon", null), 10);
        JsonArray localities = new JsonArray();
        if (nearest != null) {
            localities.add(suburbSummary(nearest));
        }
        return obj("localities", localities);
    }

    /** Suburbs whose name holds the term or is held in it (the app may send address text). */
    private Object searchSuburbs(Request r, Matcher m) {
        String term = norm(r.q("term"));
        JsonArray found = new JsonArray();
        for (JsonObject suburb : list("suburbs")) {
            String name = norm(str(suburb, "name"));
            if (!term.isEmpty() && (name.contains(term) || term.contains(name))) {
                found.add(suburbSummary(suburb));
            }
        }
        return obj("search", found);
    }

    private static JsonObject suburbSummary(JsonObject suburb) {
        return obj("id", suburb.get("id"), "name", suburb.get("name"));
    }

    /** Cards inside the box between the two corners, whichever of them has the lower latitude. */
    private Object mapItems(Request r, Matcher m) {
        double lat1 = num(r, "nw_lat", null), lat2 = num(r, "se_lat", null);
        double long1 = num(r, "nw_long", null), long2 = num(r, "se_long", null);
        JsonArray cards = new JsonArray();
        for (JsonObject property : list("properties")) {
            double lat = property.get("lat").getAsDouble(), lng = property.get("long").getAsDouble();
            if (lat >= Math.min(lat1, lat2) && lat <= Math.max(lat1, lat2) && lng >= Math.min(long1, long2)
                    && lng <= Math.max(long1, long2) && cards.size() < limit(r, 5)) {
                cards.add(card(property));
            }
        }
        return obj("cards", cards);
    }

    private Object suburbCards(Request r, Matcher m) {
        byId("suburbs", m.group(1));
        JsonArray cards = new JsonArray();
        for (JsonObject property : list("properties")) {
            if (str(property, "suburb_id").equals(m.group(1)) && cards.size() < limit(r, 5)) {
                cards.add(card(property));
            }
        }
        return obj("cards", cards);
    }

    /** The property at the address (full or display form), else the one within 50 m of lat/long; "" for none. */
    private Object resolveProperty(Request r, Matcher m) {
        String address = norm(r.q("address"));
        JsonObject found = null;
        for (JsonObject property : list("properties")) {
            if (!address.isEmpty() && (address.equals(norm(str(property, "address"))) || address.equals(norm(str(property, "display_address"))))) {
                found = property;
            }
        }
        double lat = num(r, "lat", 0.0), lng = num(r, "long", 0.0);
        if (found == null && (lat != 0 || lng != 0)) {
            found = nearest(list("properties"), lat, lng, 0.05);
        }
        return obj("property_id", found == null ? "" : str(found, "id"));
    }

    private Object cardsByIds(Request r, Matcher m) {
        JsonArray cards = new JsonArray();
        for (String id : String.valueOf(r.q("property_ids")).split(",")) {
            JsonObject property = find("properties", "id", id.trim());
            if (property != null) {
                cards.add(card(property));
            }
        }
        if (cards.size() == 0) {
            throw fail(404, "No property with id " + r.q("property_ids"));
        }
        return obj("cards", cards);
    }

    /** A property card; state is 1 while the property has a listing, else 0. */
    private JsonObject card(JsonObject property) {
        String id = str(property, "id");
        JsonObject listing = find("listings", "property_id", id);
        JsonObject card = obj("item_id", listing != null ? str(listing, "id") : id, "property_id", id,
                "listing_id", listing != null ? str(listing, "id") : "", "state", listing != null ? 1 : 0,
                "sales_count", salesOf(id).size(), "property_details", propertyDetails(property, ""),
                "display_price", "", "price", 0, "date", "");
        return listing != null ? listingFields(card, listing) : card;
    }

    private static JsonObject propertyDetails(JsonObject property, String coverImageUrl) {
        JsonObject detail = property.getAsJsonObject("detail");
        return obj("address", property.get("address"), "display_address", property.get("display_address"),
                "num_bedrooms", detail.get("num_bedrooms"), "num_bathrooms", detail.get("num_bathrooms"),
                "cover_image_url", coverImageUrl, "google_street_view_url", "");
    }

    private String imageUrl(JsonObject property) {
        return getUrl() + "/images/property?operation=fill&width=600&height=450&property_id=" + str(property, "id");
    }

    /** A plain PNG of the asked size, coloured by the query. */
    private Object image(Request r, Matcher m) throws IOException {
        int width = (int) Math.max(1, Math.min(1200, num(r, "width", 600.0)));
        int height = (int) Math.max(1, Math.min(1200, num(r, "height", 450.0)));
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int colour = String.valueOf(r.exchange.getRequestURI().getQuery()).hashCode() & 0x7f7f7f | 0x404040;
        Arrays.fill(((DataBufferInt) image.getRaster().getDataBuffer()).getData(), colour);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    // ---- property detail and timeline ----

    private Object propertyDetail(Request r, Matcher m) {
        JsonObject property = byId("properties", m.group(1));
        JsonObject detail = property.getAsJsonObject("detail").deepCopy();
        double estimate = detail.get("estimated_value").getAsDouble();
        for (Map.Entry<String, JsonElement> field : obj("property_id", property.get("id"),
                "suburb_id", str(property, "suburb_id"), "city_id", str(property, "city_id"),
                "improvement_value", detail.get("capital_value").getAsDouble() - detail.get("land_value").getAsDouble(),
                "claimed", salesOf(str(property, "id")).stream().anyMatch(sale -> sale.getAsJsonArray("agents").size() > 0),
                "user_events", detail.has("user_events") ? detail.get("user_events") : new JsonArray(),
                "display_estimated_value_short", shortMoney(estimate),
                "display_estimated_lower_value_short", shortMoney(estimate * 0.92),
                "display_estimated_upper_value_short", shortMoney(estimate * 1.08)).entrySet()) {
            detail.add(field.getKey(), field.getValue());
        }
        return obj("property", detail);
    }

    /** "1.96M" or "850K", without the dollar sign the app adds. */
    private static String shortMoney(double value) {
        return value >= 1e6
                ? new BigDecimal(value / 1e6).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString() + "M"
                : Math.round(value / 1e3) + "K";
    }

    /** The property's sales (price 0 where it may not be shown) and timeline valuations, newest first. */
    private Object timeline(Request r, Matcher m) {
        String propertyId = str(byId("properties", m.group(1)), "id");
        List<JsonObject> events = new ArrayList<>();
        for (JsonObject sale : salesOf(propertyId)) {
            JsonArray saleAgents = new JsonArray();
            for (JsonElement entry : sale.getAsJsonArray("agents")) {
                saleAgents.add(obj("agent", agentJson(str(entry.getAsJsonObject(), "agent_id")), "role", entry.getAsJsonObject().get("role")));
            }
            double price = sale.get("can_display_price").getAsBoolean() ? sale.get("price").getAsDouble() : 0;
            events.add(obj("key", "property_sale", "date", sale.get("date"), "data",
                    obj("id", sale.get("id"), "price", price, "sale_type", sale.get("sale_type"), "sale_agents", saleAgents)));
        }
        for (JsonObject valuation : list("valuations")) {
            if (str(valuation, "property_id").equals(propertyId) && valuation.get("show_on_timeline").getAsBoolean()) {
                JsonObject data = valuation.deepCopy();
                data.addProperty("price", (valuation.get("low_value").getAsInt() + valuation.get("high_value").getAsInt()) / 2.0);
                events.add(obj("key", "valuation", "date", valuation.get("date"), "data", data));
            }
        }
        events.sort(Comparator.comparing((JsonObject event) -> str(event, "date")).reversed());
        return obj("events", GSON.toJsonTree(events));
    }

    // ---- branches, claims, sales, valuations, user actions ----

    private Object searchBranches(Request r, Matcher m) {
        String term = norm(r.q("search_term"));
        JsonArray branches = new JsonArray();
        for (JsonObject branch : list("branches")) {
            if ((norm(str(branch, "name")).contains(term) || norm(str(branch, "legal_name")).contains(term)) && branches.size() < limit(r, 25)) {
                branches.add(branch);
            }
        }
        return obj("branches", branches);
    }

    /** Adds the agent to the sale with agent_status as its role; success false when already there. */
    private Object claim(Request r, Matcher m) {
        JsonObject sale = byId("sales", m.group(1));
        String agentId = actingAgent(r, r.q("agent_id"));
        int role = (int) num(r, "agent_status", null);
        if (role < 0 || role > 2) {
            throw fail(400, "agent_status must be 0, 1 or 2");
        }
        if (saleAgent(sale, agentId) != null) {
            return obj("success", false);
        }
        sale.getAsJsonArray("agents").add(obj("agent_id", agentId, "role", role, "branch_id", r.q("branch_id")));
        return obj("success", true);
    }

    /** Removes the agent from the sale; an agent-made (ASR) sale left without agents is deleted. */
    private Object unclaim(Request r, Matcher m) {
        JsonObject sale = byId("sales", m.group(1));
        JsonObject entry = saleAgent(sale, actingAgent(r, r.q("agent_id")));
        if (entry == null) {
            return obj("success", false);
        }
        sale.getAsJsonArray("agents").remove(entry);
        if (str(sale, "sale_type").equals("ASR") && sale.getAsJsonArray("agents").size() == 0) {
            world.getAsJsonArray("sales").remove(sale);
        }
        return obj("success", true);
    }

    /** A sale the agent made (ClaimRequest JSON), sale type ASR; invalid fields answer {"error":"API_ERROR"}. */
    private Object createSale(Request r, Matcher m) {
        JsonObject request;
        JsonObject property;
        int role;
        try {
            request = new JsonParser().parse(r.body).getAsJsonObject();
            property = find("properties", "id", str(request, "property_id"));
            role = request.get("agent_role").getAsInt();
            day(str(request, "sale_date"), "sale_date");
            if (property == null || request.get("price").getAsDouble() <= 0 || role < 0 || role > 2) {
                return obj("error", "API_ERROR");
            }
        } catch (RuntimeException e) {
            return obj("error", "API_ERROR");
        }
        String agentId = actingAgent(r, str(request, "agent_id"));
        int id = 0;
        for (JsonObject sale : list("sales")) {
            id = Math.max(id, sale.get("id").getAsInt());
        }
        JsonArray agents = new JsonArray();
        agents.add(obj("agent_id", agentId, "role", role, "branch_id", str(request, "branch_id")));
        world.getAsJsonArray("sales").add(obj("id", id + 1, "property_id", property.get("id"),
                "date", str(request, "sale_date"), "price", request.get("price"), "sale_type", "ASR",
                "can_display_price", !request.has("can_display_price") || request.get("can_display_price").getAsBoolean(),
                "agents", agents));
        return new JsonObject();
    }

    /** Multipart low_value, high_value, type (agent|valuer), show_on_timeline, date (yyyy-MM-dd). */
    private Object valuation(Request r, Matcher m) {
        if (r.user == null) {
            throw fail(401, "Authorization required");
        }
        JsonObject property = byId("properties", m.group(1));
        Map<String, String> form = form(r);
        int low;
        int high;
        try {
            low = Integer.parseInt(form.getOrDefault("low_value", ""));
            high = Integer.parseInt(form.getOrDefault("high_value", ""));
        } catch (NumberFormatException e) {
            throw fail(400, "low_value and high_value must be whole numbers");
        }
        if (low <= 0 || high < low) {
            throw fail(400, "The high value must not be below the low value");
        }
        if (!Arrays.asList("agent", "valuer").contains(form.get("type"))) {
            throw fail(400, "type must be agent or valuer");
        }
        world.getAsJsonArray("valuations").add(obj("id", list("valuations").size() + 1, "property_id", property.get("id"),
                "email", str(r.user, "email"), "low_value", low, "high_value", high, "type", form.get("type"),
                "show_on_timeline", Boolean.parseBoolean(form.get("show_on_timeline")), "date", day(form.get("date"), "date").toString()));
        return obj("success", true);
    }

    /** Prints each posted action on its own line. */
    private Object userActions(Request r, Matcher m) {
        for (JsonElement action : new JsonParser().parse(r.body).getAsJsonObject().getAsJsonArray("user_actions")) {
            System.out.println("user_action " + m.group(1) + " " + GSON.toJson(action));
        }
        return new JsonObject();
    }

    // ---- helpers ----

    /** Admin-only calls: a signed-in user must be an admin; calls without Authorization are served. */
    private static String adminOrAnonymous(Request r, String value) {
        if (r.user != null && !isAdmin(r.user)) {
            throw fail(403, "Admin role required");
        }
        return value;
    }

    private static boolean isAdmin(JsonObject user) {
        return user.getAsJsonArray("roles").contains(new JsonPrimitive("admin"));
    }

    /** The signed-in user may act for its own agent; an admin for any agent. */
    private String actingAgent(Request r, String agentId) {
        if (r.user == null) {
            throw fail(401, "Authorization required");
        }
        byId("agents", agentId);
        if (!isAdmin(r.user) && !agentId.equals(str(r.user, "agent_id"))) {
            throw fail(403, "Not allowed to act for agent " + agentId);
        }
        return agentId;
    }

    private List<JsonObject> salesOf(String propertyId) {
        return list("sales").stream().filter(sale -> str(sale, "property_id").equals(propertyId)).collect(Collectors.toList());
    }

    private static JsonObject saleAgent(JsonObject sale, String agentId) {
        return find(sale.getAsJsonArray("agents"), "agent_id", agentId);
    }

    private static JsonObject nearest(List<JsonObject> places, double lat, double lng, double maxKm) {
        JsonObject nearest = null;
        for (JsonObject place : places) {
            double dLat = place.get("lat").getAsDouble() - lat;
            double dLong = (place.get("long").getAsDouble() - lng) * Math.cos(Math.toRadians(lat));
            double km = 111.2 * Math.sqrt(dLat * dLat + dLong * dLong);
            if (km <= maxKm) {
                maxKm = km;
                nearest = place;
            }
        }
        return nearest;
    }

    private List<JsonObject> list(String name) {
        List<JsonObject> items = new ArrayList<>();
        world.getAsJsonArray(name).forEach(item -> items.add(item.getAsJsonObject()));
        return items;
    }

    private JsonObject find(String name, String key, String value) {
        return find(world.getAsJsonArray(name), key, value);
    }

    private static JsonObject find(JsonArray items, String key, String value) {
        for (JsonElement item : items) {
            if (str(item.getAsJsonObject(), key).equals(value)) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject byId(String name, String id) {
        JsonObject item = find(name, "id", id);
        if (item == null) {
            throw fail(404, "No " + name + " entry with id " + id);
        }
        return item;
    }

    private static String str(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** A JSON object from key, value, key, value, ...; values are JSON elements or plain Java values. */
    private static JsonObject obj(Object... keysAndValues) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            object.add((String) keysAndValues[i], GSON.toJsonTree(keysAndValues[i + 1]));
        }
        return object;
    }

    /** Lower case, commas dropped, spaces collapsed. */
    private static String norm(String text) {
        return text == null ? "" : text.toLowerCase().replaceAll("[,\\s]+", " ").trim();
    }

    /** A number query parameter; without a fallback it is required. */
    private static double num(Request r, String name, Double fallback) {
        if (r.q(name) == null && fallback != null) {
            return fallback;
        }
        try {
            return Double.parseDouble(String.valueOf(r.q(name)));
        } catch (NumberFormatException e) {
            throw fail(400, name + " must be a number");
        }
    }

    private static int limit(Request r, int fallback) {
        return (int) num(r, "limit", (double) fallback);
    }

    private static LocalDate day(String text, String name) {
        try {
            return LocalDate.parse(String.valueOf(text));
        } catch (DateTimeParseException e) {
            throw fail(400, name + " must be a yyyy-MM-dd date");
        }
    }

    /** Fields of a JSON, multipart or url-encoded body. */
    private static Map<String, String> form(Request r) {
        String type = String.valueOf(r.exchange.getRequestHeaders().getFirst("Content-Type"));
        Map<String, String> fields = new HashMap<>();
        if (type.toLowerCase().startsWith("application/json")) {
            new JsonParser().parse(r.body).getAsJsonObject().entrySet().stream().filter(field -> field.getValue().isJsonPrimitive())
                    .forEach(field -> fields.put(field.getKey(), field.getValue().getAsString()));
        } else if (type.toLowerCase().startsWith("multipart/form-data")) {
            String boundary = type.replaceFirst("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
            for (String part : r.body.split(Pattern.quote("--" + boundary))) {
                int head = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
                if (head >= 0 && name.find() && name.start() < head) {
                    fields.put(name.group(1), part.substring(head + 4).replaceFirst("\r\n$", ""));
                }
            }
        } else {
            fields.putAll(parseForm(r.body));
        }
        return fields;
    }

    private static Map<String, String> parseForm(String encoded) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : encoded == null || encoded.isEmpty() ? new String[0] : encoded.split("&")) {
            int equals = pair.indexOf('=');
            fields.put(URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), UTF_8),
                    equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), UTF_8));
        }
        return fields;
    }
}

// Stand-in for the app's PHP backend, its static image hosts and Google's places/directions web services (SERVER.md): an in-memory server on com.sun.net.httpserver.
package standin.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Every host the app names reaches this server through StubNetwork, which puts the original host in
 * front of the path: /app.example/android/client/login_user.php. Calls are answered by the endpoint
 * named by the file (login_user), or by the segment before "json" for Google (nearbysearch, directions);
 * other GETs are static files. Tests read what the server sent to the outside world with lastSms and
 * takePushes, and what the app posted with requests.
 */
public class BackendServer {
    private static final Path SEED = Path.of("stubs/standin/backend/seed.json");
    private static final long RESEND_WINDOW_MS = 30_000;
    private static final Set<String> CREATES = Set.of("upload_user", "upload_create_circle", "upload_circle_members",
            "upload_distress", "upload_walk_with_me", "book", "upload_comment", "upload_like");
    private static final String TEST_MESSAGE = "THIS IS A TEST!";

    interface Endpoint {
        String answer(Map<String, String> p) throws Exception;
    }

    static class User {
        String id, name, email, password, phone, countryCode, gender, dob, otp, token;
        String status = "Active", packageName = "Lite";
        boolean activated, batteryLow;
        Map<String, String> fix;
        long fixTime;
    }

    static class Circle {
        String id, name, creatorId;
        long expiry;
        boolean closed;
        Map<String, String> members = new LinkedHashMap<>();
        List<Map<String, String>> chat = new ArrayList<>();
    }

    static class Distress {
        String id, senderId;
        Map<String, String> first;
        List<Map<String, String>> updates = new ArrayList<>();
        Map<String, String> smsStatus = new HashMap<>();
        Set<String> seenBy = new HashSet<>();
    }

    static class Walk {
        String id, senderId;
        List<String> walkerIds = new ArrayList<>();
        long expiry;
        boolean ended;
        Map<String, String> senderFix = new HashMap<>();
        long senderFixTime;
        Map<String, Long> lastSeen = new HashMap<>();
    }

    static class Article {
        JSONObject seed;
        int likes, shares;
        Set<String> likedBy = new HashSet<>();
        List<JSONObject> comments = new ArrayList<>();
    }

    private final HttpServer http;
    private final JSONObject seed;
    private final Random random = new Random();
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private int lastId = 100;

    final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Map<String, String[]>> contacts = new HashMap<>();
    private final Map<String, Circle> circles = new LinkedHashMap<>();
    private final Map<String, String> lastCircle = new HashMap<>();
    private final Map<String, Distress> distresses = new HashMap<>();
    private final Map<String, Walk> walks = new LinkedHashMap<>();
    private final Map<String, Article> articles = new LinkedHashMap<>();
    private final Set<String> contributors = new LinkedHashSet<>();
    private final List<Map<String, String>> places = new ArrayList<>();
    final Set<String> codes = new HashSet<>();
    private final List<Map<String, String>> bookings = new ArrayList<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final Map<String, String> sms = new HashMap<>();
    private final Map<String, List<Map<String, String>>> outbox = new HashMap<>();
    private final Map<String, List<Map<String, String>>> requests = new HashMap<>();
    private final Map<String, Object[]> recent = new HashMap<>();

    private BackendServer(int port) throws IOException, JSONException {
        seed = new JSONObject(Files.readString(SEED));
        JSONArray news = seed.getJSONArray("news");
        for (int i = 0; i < news.length(); i++) {
            Article article = new Article();
            article.seed = news.getJSONObject(i);
            article.likes = article.seed.getInt("likes");
            article.shares = article.seed.getInt("shares");
            articles.put(article.seed.getString("id"), article);
        }
        JSONArray seedPlaces = seed.getJSONArray("places");
        for (int i = 0; i < seedPlaces.length(); i++) {
            places.add(strings(seedPlaces.getJSONObject(i)));
        }
        registerEndpoints();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "backend-stand-in");
            thread.setDaemon(true);
            return thread;
        }));
        http.start();
    }

    /** Starts a server with fresh state on 127.0.0.1 (port 0 = any free port). */
    public static BackendServer start(int port) throws IOException {
        try {
            return new BackendServer(port);
        } catch (JSONException e) {
            throw new IOException("bad " + SEED, e);
        }
    }

    /** Runs the stand-in on its own: java standin.backend.BackendServer [port]. */
    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in on 127.0.0.1:" + server.port());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    // ---- what tests read and set ----

    /** The last text the carrier stand-in delivered to this phone (any format; matched on the last 9 digits), or null. */
    public synchronized String lastSms(String phone) {
        return sms.get(normal(phone));
    }

    /** Removes and returns the pushes queued for this user (by its FCM token and by its id), each {"data": "<json>"}. */
    public synchronized List<Map<String, String>> takePushes(String userId) {
        List<Map<String, String>> taken = new ArrayList<>();
        User user = users.get(userId);
        if (user != null && user.token != null && outbox.containsKey(user.token)) {
            taken.addAll(outbox.remove(user.token));
        }
        if (outbox.containsKey(userId)) {
            taken.addAll(outbox.remove(userId));
        }
        return taken;
    }

    /** The parameters of every call the app made to this endpoint (e.g. "upload_check_in"), oldest first. */
    public synchronized List<Map<String, String>> requests(String endpoint) {
        return new ArrayList<>(requests.getOrDefault(endpoint, List.of()));
    }

    /** Tests only: the account's status ("Active" or "Inactive"), as the back office sets it. */
    public synchronized void setStatus(String userId, String status) {
        users.get(userId).status = status;
    }

    /** Tests only: a user that signed up and entered its OTP; returns its id. */
    public synchronized String addActiveUser(String name, String email, String phone, String password) {
        User user = newUser(name, email, phone, password);
        user.activated = true;
        return user.id;
    }

    // ---- dispatch ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            String file = path.substring(path.indexOf('/', 1) + 1);
            Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (body.startsWith("{")) {
                params.putAll(strings(new JSONObject(body)));
            } else {
                params.putAll(form(body));
            }
            String[] segments = file.split("/");
            String last = segments[segments.length - 1];
            String name = last.endsWith(".php") ? last.substring(0, last.length() - 4)
                    : last.equals("json") && segments.length > 1 ? segments[segments.length - 2] : null;
            if (name != null && endpoints.containsKey(name)) {
                String reply = answer(name, params);
                String type = reply.startsWith("{") ? "application/json" : reply.startsWith("<") ? "text/html" : "text/plain";
                send(exchange, 200, type + "; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
            } else {
                byte[] content = staticFile(file);
                send(exchange, content == null ? 404 : 200, file.endsWith(".png") ? "image/png" : "image/jpeg",
                        content == null ? new byte[0] : content);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", new byte[0]);
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] content) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, content.length == 0 ? -1 : content.length);
        if (content.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(content);
            }
        }
    }

    /** Logs the call; a create resent with the same parameters within the window gets its first reply again. */
    private synchronized String answer(String name, Map<String, String> params) throws Exception {
        requests.computeIfAbsent(name, k -> new ArrayList<>()).add(params);
        String key = name + new TreeMap<>(params);
        Object[] earlier = recent.get(key);
        if (CREATES.contains(name) && earlier != null && now() - (Long) earlier[0] < RESEND_WINDOW_MS) {
            return (String) earlier[1];
        }
        String reply = endpoints.get(name).answer(params);
        if (CREATES.contains(name)) {
            recent.put(key, new Object[]{now(), reply});
        }
        return reply;
    }

    private void registerEndpoints() {
        endpoints.put("login_user", this::loginUser);
        endpoints.put("upload_user", this::uploadUser);
        endpoints.put("resend_otp", this::resendOtp);
        endpoints.put("validate_otp", this::validateOtp);
        endpoints.put("upload_email_forgot_password", this::forgotPassword);
        endpoints.put("editing_user", this::editingUser);
        endpoints.put("upload_gallery_image", this::uploadGalleryImage);
        endpoints.put("upload_image", p -> "OK");
        endpoints.put("upload_token", this::uploadToken);
        endpoints.put("check_active_user", this::checkActiveUser);
        endpoints.put("upload_create_circle", this::createCircle);
        endpoints.put("upload_circle_members", this::circleMembers);
        endpoints.put("get_all_my_circles", this::allMyCircles);
        endpoints.put("get_latest_circle", this::latestCircle);
        endpoints.put("check_circles_expiry", this::checkCirclesExpiry);
        endpoints.put("add_user_to_circle", this::addUserToCircle);
        endpoints.put("get_circle_members", this::getCircleMembers);
        endpoints.put("upload_circle_coordinates", p -> uploadCoordinates(p, p.get("current_active_circle")));
        endpoints.put("upload_circle_coordinates_service", p -> uploadCoordinates(p, null));
        endpoints.put("update_circle_status", this::updateCircleStatus);
        endpoints.put("exit_user_from_circle", this::exitUserFromCircle);
        endpoints.put("get_circle_chats", this::getCircleChats);
        endpoints.put("upload_circle_chat_message", this::uploadCircleChatMessage);
        endpoints.put("upload_distress", this::uploadDistress);
        endpoints.put("upload_status", this::uploadStatus);
        endpoints.put("send_sms_api", this::sendSmsApi);
        endpoints.put("upload_distress_status", this::uploadDistressStatus);
        endpoints.put("upload_emergency_contact", this::uploadEmergencyContact);
        endpoints.put("update_delete", this::updateDelete);
        endpoints.put("check_contacts", this::checkContacts);
        endpoints.put("upload_check_in", p -> "OK");
        endpoints.put("upload_timer", p -> "OK");
        endpoints.put("upload_walk_with_me", this::uploadWalkWithMe);
        endpoints.put("get_past_walkers", this::getPastWalkers);
        endpoints.put("update_walk_with_me_location", this::updateWalkLocation);
        endpoints.put("get_last_seen", this::getLastSeen);
        endpoints.put("update_last_seen", this::updateLastSeen);
        endpoints.put("get_walker_location", this::getWalkerLocation);
        endpoints.put("upload_end_walk", this::uploadEndWalk);
        endpoints.put("upload_share", this::uploadShare);
        endpoints.put("get_news_article", this::getNewsArticle);
        endpoints.put("get_news_comment", this::getNewsComment);
        endpoints.put("upload_like", this::uploadLike);
        endpoints.put("upload_comment", this::uploadComment);
        endpoints.put("upload_contributor", this::uploadContributor);
        endpoints.put("get_custom_places", this::getCustomPlaces);
        endpoints.put("upload_places", this::uploadPlaces);
        endpoints.put("nearbysearch", this::nearbySearch);
        endpoints.put("directions", this::directions);
        endpoints.put("get_package_details", this::getPackageDetails);
        endpoints.put("get_package_price", p -> list("package_bundle", jsonList(seed.getJSONArray("prices"))));
        endpoints.put("pesapal-iframe", p -> "<html><body><h3>Payment not completed</h3>"
                + "<p>We have not received your payment. You are still on your current plan.</p></body></html>");
        endpoints.put("update_feedback", p -> "Thank you for your feedback");
        endpoints.put("check_number", p -> bookingMember(p.get("phone")) != null ? "true" : "false");
        endpoints.put("getBookings", this::getBookings);
        endpoints.put("getChurch", this::getChurch);
        endpoints.put("getOtherMembers", this::getOtherMembers);
        endpoints.put("getService", this::getService);
        endpoints.put("getFreeSeats", this::getFreeSeats);
        endpoints.put("book", this::book);
        endpoints.put("deleteBooking", this::deleteBooking);
    }

    // ---- account ----

    private String loginUser(Map<String, String> p) throws JSONException {
        User user = byEmail(p.get("email"));
        String message = user == null ? "Account does not exist"
                : !user.password.equals(p.get("password")) ? "Incorrect password"
                : !user.activated ? "Account not activated"
                : !user.status.equals("Active") ? "Inactivated Account" : null;
        if (message != null) {
            return list("user", List.of(obj("login", "invalid", "message", message)));
        }
        return list("user", List.of(obj("login", "valid", "message", "Welcome back", "id", user.id, "name", user.name,
                "email", user.email, "phone_number", user.phone, "gender", user.gender, "dob", user.dob)));
    }

    private String uploadUser(Map<String, String> p) throws JSONException {
        if (byEmail(p.get("email")) != null || byPhone(p.get("phone")) != null) {
            return list("sign_results", List.of(obj("error", "1", "message", "Account already exists.")));
        }
        User user = newUser(p.get("name"), p.get("email"), p.get("phone"), p.get("password"));
        user.countryCode = p.get("country_code");
        user.gender = p.get("gender");
        user.dob = dob(p);
        sendOtp(user, p.get("signature"));
        return list("sign_results", List.of(obj("error", "0", "message", "Account created. Enter the OTP sent to you.",
                "id", user.id, "dob", user.dob)));
    }

    private String resendOtp(Map<String, String> p) throws JSONException {
        User user = byIdOrPhone(p.get("user_id"), p.get("phone"));
        if (user == null) {
            return list("sign_results", List.of(obj("error", "1", "message", "Account not found")));
        }
        sendOtp(user, p.get("signature"));
        return list("sign_results", List.of(obj("error", "0", "message", "OTP sent")));
    }

    private String validateOtp(Map<String, String> p) {
        User user = byIdOrPhone(p.get("user_id"), p.get("phone"));
        if (user == null || user.otp == null || !user.otp.equals(p.get("otp"))) {
            return "invalid";
        }
        user.activated = true;
        return "valid";
    }

    private String forgotPassword(Map<String, String> p) throws JSONException {
        boolean known = byEmail(p.get("email")) != null;
        return list("user", List.of(obj("login", known ? "valid" : "invalid",
                "message", known ? "Reset link sent to your email" : "Account does not exist")));
    }

    private String editingUser(Map<String, String> p) {
        String dob = dob(p);
        User user = users.get(p.get("user_id"));
        if (user != null) {
            user.name = p.get("name");
            user.email = p.get("email");
            user.phone = p.get("phone");
            user.gender = p.get("gender");
            user.countryCode = p.get("country_code");
            user.dob = dob;
        }
        return dob;
    }

    private String uploadGalleryImage(Map<String, String> p) throws JSONException {
        images.put(p.get("user_id"), Base64.getMimeDecoder().decode(p.get("image")));
        return obj("status", "ok").toString();
    }

    private String uploadToken(Map<String, String> p) {
        User user = users.get(p.get("user_id"));
        if (user != null) {
            user.token = p.get("token");
        }
        return "OK";
    }

    private String checkActiveUser(Map<String, String> p) throws JSONException {
        User user = users.get(p.get("user_id"));
        return list("user", List.of(obj("status", user == null ? "Inactive" : user.status)));
    }

    private User newUser(String name, String email, String phone, String password) {
        User user = new User();
        user.id = nextId();
        user.name = name;
        user.email = email.trim();
        user.phone = phone;
        user.password = password;
        user.gender = "";
        user.dob = "0";
        users.put(user.id, user);
        return user;
    }

    private void sendOtp(User user, String signature) {
        user.otp = String.format("%04d", random.nextInt(10000));
        text(user.phone, "<#> Your code is " + user.otp + "\n" + (signature == null ? "" : signature.replace("[", "").replace("]", "")));
    }

    /** Noon UTC of the date of birth, so every device time zone shows the same day. */
    private static String dob(Map<String, String> p) {
        LocalDate date = LocalDate.of(Integer.parseInt(p.get("dob_year").trim()), Integer.parseInt(p.get("dob_month").trim()),
                Integer.parseInt(p.get("dob_day").trim()));
        return String.valueOf(date.toEpochDay() * 86400 + 43200);
    }

    // ---- emergency contacts ----

    private String uploadEmergencyContact(Map<String, String> p) throws JSONException {
        contacts.computeIfAbsent(p.get("user_id"), k -> new LinkedHashMap<>())
                .put(normal(p.get("phone")), new String[]{p.get("name"), p.get("phone")});
        User owner = byPhone(p.get("phone"));
        return list("sign_results", List.of(obj("error", "0", "usalama_id", owner == null ? "0" : owner.id, "message", "Saved")));
    }

    private String updateDelete(Map<String, String> p) {
        contacts.getOrDefault(p.get("user_id"), new HashMap<>()).remove(normal(p.get("phone")));
        return "OK";
    }

    private String checkContacts(Map<String, String> p) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (String[] contact : contacts.getOrDefault(p.get("user_id"), Map.of()).values()) {
            User owner = byPhone(contact[1]);
            found.add(obj("error", "0", "message", "ok", "name", contact[0], "phone", contact[1], "usalama_id", owner == null ? "0" : owner.id));
        }
        return list("emergency_contacts", found.isEmpty() ? List.of(obj("error", "1", "message", "No contacts")) : found);
    }

    // ---- circles ----

    private String createCircle(Map<String, String> p) {
        Circle circle = new Circle();
        circle.id = nextId();
        circle.name = p.get("name");
        circle.creatorId = p.get("creator_id");
        circle.expiry = expiry(p);
        circle.members.put(circle.creatorId, "ACTIVE");
        circles.put(circle.id, circle);
        lastCircle.put(circle.creatorId, circle.id);
        return circle.id;
    }

    /** Registered phones become pending members and get the invitation push; the reply is "registered#unregistered". */
    private String circleMembers(Map<String, String> p) throws JSONException {
        Circle circle = circles.get(p.get("current_active_circle"));
        StringBuilder registered = new StringBuilder();
        StringBuilder unregistered = new StringBuilder();
        for (String phone : p.get("phone").split(",")) {
            if (phone.isEmpty()) {
                continue;
            }
            User user = byPhone(phone);
            (user == null ? unregistered : registered).append(phone).append(',');
            if (user != null && circle != null && !circle.members.containsKey(user.id)) {
                circle.members.put(user.id, "INACTIVE");
                push(user.id, "upload_circle_member", "circle_name", plain(circle.name), "current_active_circle", circle.id,
                        "creator_id", circle.creatorId, "message", name(circle.creatorId) + " invited you to the circle " + circle.name);
            }
        }
        return registered + "#" + (unregistered.length() == 0 ? "," : unregistered);
    }

    private String allMyCircles(Map<String, String> p) throws JSONException {
        remember(p.get("user_id"), p.get("current_active_circle"));
        List<JSONObject> found = new ArrayList<>();
        for (Circle circle : circles.values()) {
            if (live(circle) && circle.members.containsKey(p.get("user_id"))) {
                found.add(obj("circle_id", circle.id, "circle_name", circle.name, "creator_id", circle.creatorId));
            }
        }
        return list("my_circles", found);
    }

    /** The user's current circle: the one it last named, while it is still linked to it, else its newest. */
    private String latestCircle(Map<String, String> p) throws JSONException {
        String userId = p.get("my_id");
        Circle current = circles.get(lastCircle.getOrDefault(userId, ""));
        if (current == null || !live(current) || !current.members.containsKey(userId)) {
            current = null;
            for (Circle circle : circles.values()) {
                if (live(circle) && circle.members.containsKey(userId)) {
                    current = circle;
                }
            }
        }
        return list("my_circles", current == null ? List.of() : List.of(circleJson(current)));
    }

    private String checkCirclesExpiry(Map<String, String> p) {
        String userId = p.get("my_id");
        remember(userId, p.get("current_active_circle"));
        Circle circle = circles.get(p.get("current_active_circle"));
        if (circle == null || !live(circle) || !circle.members.containsKey(userId)) {
            return "EXPIRED";
        }
        return circle.members.get(userId);
    }

    private String addUserToCircle(Map<String, String> p) throws JSONException {
        Circle circle = circles.get(p.get("circle_id"));
        if (circle == null || !live(circle)) {
            return list("my_circles", List.of());
        }
        circle.members.put(p.get("my_id"), "ACTIVE");
        lastCircle.put(p.get("my_id"), circle.id);
        return list("my_circles", List.of(circleJson(circle)));
    }

    private String getCircleMembers(Map<String, String> p) throws JSONException {
        remember(p.get("user_id"), p.get("current_active_circle"));
        Circle circle = circles.get(p.get("current_active_circle"));
        List<JSONObject> found = new ArrayList<>();
        if (circle != null && !circle.closed) {
            for (Map.Entry<String, String> member : circle.members.entrySet()) {
                User user = users.get(member.getKey());
                Map<String, String> fix = user == null || user.fix == null ? Map.of() : user.fix;
                boolean located = !fix.isEmpty();
                double battery = located ? Double.parseDouble(fix.getOrDefault("my_battery_level", "0")) : 0;
                found.add(obj("creator_id", circle.creatorId, "circle_name", circle.name, "circle_id", circle.id,
                        "expiry_date", format(circle.expiry, "dd MMM yyyy HH:mm"), "id", member.getKey(), "user_id", member.getKey(),
                        "name", name(member.getKey()), "phone_number", user == null ? "" : user.phone,
                        "current_active_circle_status", member.getValue(), "address", fix.get("my_address"),
                        "latitude", located ? fix.get("my_latitude") : "null", "longitude", located ? fix.get("my_longitude") : "null",
                        "bearing", fix.get("my_bearing"), "speed", fix.get("my_speed"), "location_accuracy", fix.get("my_location_accuracy"),
                        "location_time", located ? format(user.fixTime, "h:mm a") : "",
                        "location_time_date", located ? format(user.fixTime, "dd MMM") : "",
                        "battery_info", located ? Math.round(battery) + "%" : ""));
            }
        }
        return list("circle_users", found);
    }

    /** The user's last fix; a battery dropping to 15% or less tells the other active members of its circles once. */
    private String uploadCoordinates(Map<String, String> p, String circleId) {
        User user = users.get(p.get("my_id"));
        if (circleId != null) {
            remember(p.get("my_id"), circleId);
        }
        if (user == null) {
            return "OK";
        }
        user.fix = new HashMap<>(p);
        user.fixTime = now();
        double battery = Double.parseDouble(p.getOrDefault("my_battery_level", "100"));
        if (battery > 15) {
            user.batteryLow = false;
        } else if (!user.batteryLow) {
            user.batteryLow = true;
            Set<String> told = new HashSet<>();
            for (Circle circle : circles.values()) {
                if (live(circle) && "ACTIVE".equals(circle.members.get(user.id))) {
                    for (Map.Entry<String, String> member : circle.members.entrySet()) {
                        if (!member.getKey().equals(user.id) && member.getValue().equals("ACTIVE") && told.add(member.getKey())) {
                            push(member.getKey(), "battery_notification", "message",
                                    user.name + "'s phone battery is low (" + Math.round(battery) + "%)");
                        }
                    }
                }
            }
        }
        return "OK";
    }

    private String updateCircleStatus(Map<String, String> p) {
        int owned = 0;
        for (Circle circle : circles.values()) {
            if (live(circle) && circle.creatorId.equals(p.get("user_id"))) {
                owned++;
            }
        }
        return "OK#0#0#" + owned;
    }

    private String exitUserFromCircle(Map<String, String> p) {
        Circle circle = circles.get(p.get("circle_id"));
        if (circle != null && circle.creatorId.equals(p.get("my_id"))) {
            circle.closed = true;
            circle.members.clear();
        } else if (circle != null) {
            circle.members.remove(p.get("my_id"));
        }
        return "OK";
    }

    private void remember(String userId, String circleId) {
        if (circleId != null && !circleId.isEmpty() && !circleId.equals("0")) {
            lastCircle.put(userId, circleId);
        }
    }

    private boolean live(Circle circle) {
        return !circle.closed && circle.expiry > now();
    }

    private JSONObject circleJson(Circle circle) throws JSONException {
        return obj("creator_id", circle.creatorId, "circle_name", circle.name, "circle_id", circle.id,
                "circle_expiry", format(circle.expiry, "yyyy-MM-dd HH:mm"));
    }

    /** Preset: date "custom" and hour = hours from now. Custom: date d-M-yyyy (today if unreadable), hour, minute. */
    private long expiry(Map<String, String> p) {
        if ("custom".equals(p.get("date"))) {
            return now() + Long.parseLong(p.get("hour")) * 3_600_000;
        }
        LocalDate day;
        try {
            day = LocalDate.parse(p.get("date"), DateTimeFormatter.ofPattern("d-M-yyyy"));
        } catch (DateTimeParseException e) {
            day = Instant.ofEpochMilli(now()).atZone(ZoneId.systemDefault()).toLocalDate();
        }
        return day.atTime(Integer.parseInt(p.get("hour")), Integer.parseInt(p.get("minute")))
                .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    // ---- chat ----

    private String getCircleChats(Map<String, String> p) throws JSONException {
        Circle circle = circles.get(p.get("circle_id"));
        List<JSONObject> found = new ArrayList<>();
        for (Map<String, String> message : circle == null ? List.<Map<String, String>>of() : circle.chat) {
            long time = Long.parseLong(message.get("time"));
            // The message's date at midnight UTC: the app reads its own day as "<date>T00:00:00.000-0000".
            long day = Instant.ofEpochSecond(time).atZone(ZoneId.systemDefault()).toLocalDate()
                    .atStartOfDay(ZoneOffset.UTC).toEpochSecond();
            found.add(obj("circle_chat_id", message.get("id"), "circle_id", circle.id, "user_id", message.get("user_id"),
                    "message", message.get("message"), "time", String.valueOf(time), "status", "1",
                    "name", name(message.get("user_id")), "time_group", String.valueOf(day)));
        }
        return list("my_circles", found);
    }

    /** A chat message (pushed to the other active members), or with "code" a corporate code activation that makes the poster Premium. */
    private String uploadCircleChatMessage(Map<String, String> p) {
        if (p.containsKey("code")) {
            if (!codes.remove(p.get("code").trim())) {
                return "0";
            }
            User user = users.get(p.get("user_id"));
            if (user != null) {
                user.packageName = "Premium";
            }
            return "1";
        }
        Circle circle = circles.get(p.get("circle_id"));
        String senderId = p.get("my_id");
        String message = p.get("message");
        circle.chat.add(Map.of("id", nextId(), "user_id", senderId, "time", String.valueOf(now() / 1000),
                "message", message.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")));
        String sender = p.getOrDefault("sender_name", "").isEmpty() ? name(senderId) : p.get("sender_name");
        for (Map.Entry<String, String> member : circle.members.entrySet()) {
            if (!member.getKey().equals(senderId) && member.getValue().equals("ACTIVE")) {
                push(member.getKey(), "upload_circle_chat_message", "circle_name", circle.name, "sender", sender, "message", message);
            }
        }
        return "OK";
    }

    // ---- distress ----

    /** A first upload creates the distress and pushes it to the recipients who use the app; later ones are updates. */
    private String uploadDistress(Map<String, String> p) {
        Distress distress = distresses.get(p.getOrDefault("first_distress_id", "0"));
        if (distress != null) {
            distress.updates.add(p);
            return distress.id;
        }
        distress = new Distress();
        distress.id = nextId();
        distress.senderId = p.get("user_id");
        distress.first = p;
        distresses.put(distress.id, distress);
        String message = p.getOrDefault("message", "");
        if (message.startsWith(TEST_MESSAGE)) {
            return distress.id;
        }
        String type = p.containsKey("typeNo") ? p.get("typeNo") : message.contains("Crime") ? "0"
                : message.contains("Medical") ? "1" : message.contains("Car Breakdown") ? "2" : "3";
        for (String phone : p.getOrDefault("recipients", "").split("#")) {
            User recipient = phone.isEmpty() ? null : byPhone(phone);
            if (recipient != null && !recipient.id.equals(distress.senderId)) {
                push(recipient.id, "upload_distress", "typeNo", type, "longitude", p.get("longitude"), "latitude", p.get("latitude"),
                        "accuracy", p.get("location_accuracy"), "name", plain(name(distress.senderId)),
                        "distress_date", String.valueOf(now() / 1000), "sender_id", distress.senderId, "distress_id", distress.id,
                        "message", message);
            }
        }
        return distress.id;
    }

    private String uploadStatus(Map<String, String> p) {
        Distress distress = distresses.get(p.get("distress_id"));
        if (distress != null) {
            distress.smsStatus.put(p.get("phone"), p.get("status"));
        }
        return "OK";
    }

    private String sendSmsApi(Map<String, String> p) {
        for (String phone : p.getOrDefault("recipients", "").split("#")) {
            if (!phone.isEmpty()) {
                text(phone, p.get("message"));
            }
        }
        return "OK";
    }

    /** The first time a recipient opens the alert, its sender is told who saw it. */
    private String uploadDistressStatus(Map<String, String> p) {
        Distress distress = distresses.get(p.get("distress_id"));
        String recipientId = p.getOrDefault("recipient_id", "");
        User recipient = users.get(recipientId);
        if (distress != null && !recipientId.isEmpty() && distress.seenBy.add(recipientId)
                && !recipientId.equals(distress.senderId) && recipient != null) {
            push(distress.senderId, "upload_distress_status", "phone_number", recipient.phone, "name", recipient.name);
        }
        return "OK";
    }

    // ---- walk with me ----

    /** Walkers are found by phone; walker one must use the app ("0#0#0" otherwise). Reply: timer#ends#walk#walker ids. */
    private String uploadWalkWithMe(Map<String, String> p) {
        User one = byPhone(p.get("walker_one_phone"));
        if (one == null) {
            return "0#0#0";
        }
        User two = p.getOrDefault("walker_two_phone", "").isEmpty() ? null : byPhone(p.get("walker_two_phone"));
        Walk walk = new Walk();
        walk.id = nextId();
        walk.senderId = p.get("sender_id");
        walk.expiry = expiry(p);
        walk.walkerIds.add(one.id);
        if (two != null) {
            walk.walkerIds.add(two.id);
        }
        for (String key : List.of("latitude", "longitude", "location_accuracy", "speed", "bearing")) {
            String value = p.getOrDefault("sender_" + key, "");
            walk.senderFix.put(key, value.isEmpty() ? "0" : value);
        }
        walk.senderFixTime = now();
        walks.put(walk.id, walk);
        User sender = users.get(walk.senderId);
        for (String walkerId : walk.walkerIds) {
            push(walkerId, "upload_walk_request", "message", name(walk.senderId) + " asked you to walk with them",
                    "phone_number", sender == null ? "" : sender.phone, "sender_id", walk.senderId,
                    "walk_with_me_id", walk.id, "name", name(walk.senderId));
        }
        String timer = walk.expiry - now() <= 3_600_000 ? "1" : "2";
        return timer + "#" + format(walk.expiry, "HH:mm") + "#" + walk.id + "#" + String.join("#", walk.walkerIds);
    }

    private String getPastWalkers(Map<String, String> p) throws JSONException {
        Set<String> walkerIds = new LinkedHashSet<>();
        for (Walk walk : walks.values()) {
            if (walk.senderId.equals(p.get("user_id"))) {
                walkerIds.addAll(walk.walkerIds);
            }
        }
        List<JSONObject> found = new ArrayList<>();
        for (String walkerId : walkerIds) {
            found.add(obj("id", walkerId, "name", name(walkerId), "phone", users.get(walkerId).phone));
        }
        return list("walkers", found);
    }

    private String updateWalkLocation(Map<String, String> p) {
        Walk walk = walks.get(p.get("walk_with_me_id"));
        if (walk == null || walk.ended || walk.expiry <= now()) {
            return "ENDED#" + (walk == null ? "--:--" : format(walk.expiry, "HH:mm"));
        }
        for (String key : List.of("latitude", "longitude", "location_accuracy", "speed", "bearing")) {
            walk.senderFix.put(key, p.getOrDefault("my_" + key, "0"));
        }
        walk.senderFixTime = now();
        return "OK#" + format(walk.expiry, "HH:mm");
    }

    private String getLastSeen(Map<String, String> p) throws JSONException {
        Walk walk = walks.get(p.get("walk_with_me_id"));
        List<JSONObject> found = new ArrayList<>();
        for (String walkerId : walk == null ? List.<String>of() : walk.walkerIds) {
            Long seen = walk.lastSeen.get(walkerId);
            long minutes = seen == null ? 0 : (now() - seen) / 60_000;
            found.add(obj("last_seen", seen == null ? "never" : minutes < 1 ? "just now"
                    : minutes < 60 ? minutes + " mins ago" : minutes / 60 + " hours ago"));
        }
        return list("walkers", found);
    }

    /** A walker's presence; the first time, the walk's sender is told. */
    private String updateLastSeen(Map<String, String> p) {
        Walk walk = walks.get(p.get("walk_with_me_id"));
        String walkerId = p.get("user_id");
        if (walk != null && walk.walkerIds.contains(walkerId) && walk.lastSeen.put(walkerId, now()) == null) {
            push(walk.senderId, "upload_walk_with_me_status_recipient", "message", name(walkerId) + " has seen your walk request",
                    "status", "SEEN");
        }
        return "OK";
    }

    private String getWalkerLocation(Map<String, String> p) throws JSONException {
        Walk walk = walks.get(p.get("walk_with_me_id"));
        if (walk == null || walk.ended || walk.expiry <= now()) {
            return list("coordinates", List.of());
        }
        return list("coordinates", List.of(obj("sender_latitude", walk.senderFix.get("latitude"),
                "sender_longitude", walk.senderFix.get("longitude"), "sender_id", walk.senderId,
                "sender_speed", walk.senderFix.get("speed"), "sender_bearing", walk.senderFix.get("bearing"),
                "sender_location_accuracy", walk.senderFix.get("location_accuracy"),
                "updated_at", format(walk.senderFixTime, "h:mm a"), "expiration_time", "Ends at " + format(walk.expiry, "HH:mm"))));
    }

    private String uploadEndWalk(Map<String, String> p) {
        Walk walk = walks.get(p.get("walk_with_me_id"));
        if (walk != null) {
            walk.ended = true;
        }
        return "OK";
    }

    // ---- share and news ----

    /** With news_id a news share (reply: the new count); with my_id a location share, only logged. */
    private String uploadShare(Map<String, String> p) {
        if (!p.containsKey("news_id")) {
            return "OK";
        }
        Article article = articles.get(p.get("news_id"));
        return String.valueOf(++article.shares);
    }

    private String getNewsArticle(Map<String, String> p) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (Article article : articles.values()) {
            JSONObject seeded = article.seed;
            found.add(obj("title", seeded.getString("title"), "content", seeded.getString("content"),
                    "timestamp", seeded.getString("timestamp"), "media_url", seeded.getString("media_url"), "id", seeded.getString("id"),
                    "likes_total", String.valueOf(article.likes), "comments_total", String.valueOf(article.comments.size()),
                    "creator_id", seeded.getString("creator_id"), "article_type", seeded.getString("article_type"),
                    "total_shares", String.valueOf(article.shares)));
        }
        return list("news_article", found);
    }

    private String getNewsComment(Map<String, String> p) throws JSONException {
        Article article = articles.get(p.get("news_id"));
        return list("news_article_reactions", article == null ? List.of() : article.comments);
    }

    /** One like per user; the reply is the count. */
    private String uploadLike(Map<String, String> p) {
        Article article = articles.get(p.get("news_id"));
        if (article.likedBy.add(p.get("user_id"))) {
            article.likes++;
        }
        return String.valueOf(article.likes);
    }

    private String uploadComment(Map<String, String> p) throws JSONException {
        Article article = articles.get(p.get("news_id"));
        article.comments.add(obj("id", nextId(), "user_id", p.get("user_id"), "timestamp", format(now(), "dd MMM"),
                "content", p.get("comment"), "user_name", name(p.get("user_id"))));
        return String.valueOf(article.comments.size());
    }

    private String uploadContributor(Map<String, String> p) {
        return contributors.add(p.get("user_id")) ? "Request received" : "Request already received";
    }

    // ---- places (the app's own list and Google's nearby search share one store) ----

    private String getCustomPlaces(Map<String, String> p) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (Map<String, String> place : near(p.get("type"), Double.parseDouble(p.get("user_lat")), Double.parseDouble(p.get("user_long")))) {
            found.add(obj("lat", place.get("lat"), "lon", place.get("lon"), "name", place.get("name"),
                    "phone_number", place.get("phone_number"), "address", place.get("address")));
        }
        return list("custom_places", found);
    }

    private String uploadPlaces(Map<String, String> p) {
        for (Map<String, String> place : places) {
            if (place.get("type").equals(p.get("type")) && place.get("name").equals(p.get("name"))) {
                return "OK";
            }
        }
        places.add(Map.of("type", p.get("type"), "name", p.get("name"), "lat", p.get("latitude"), "lon", p.get("longitude"),
                "phone_number", "", "address", p.getOrDefault("vicinity", "")));
        return "OK";
    }

    private String nearbySearch(Map<String, String> p) throws JSONException {
        String[] location = p.get("location").split(",");
        String type = p.containsKey("types") ? p.get("types") : p.get("type");
        List<JSONObject> results = new ArrayList<>();
        for (Map<String, String> place : near(type, Double.parseDouble(location[0]), Double.parseDouble(location[1]))) {
            JSONObject at = obj("lat", Double.parseDouble(place.get("lat")), "lng", Double.parseDouble(place.get("lon")));
            results.add(obj("geometry", obj("location", at), "name", place.get("name"), "vicinity", place.get("address"),
                    "place_id", "place-" + place.get("name").hashCode(), "types", new JSONArray(List.of(type))));
        }
        return obj("results", new JSONArray(results), "status", results.isEmpty() ? "ZERO_RESULTS" : "OK").toString();
    }

    /** Places of a type within 5 km, nearest first. */
    private List<Map<String, String>> near(String type, double latitude, double longitude) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> place : places) {
            if (place.get("type").equals(type) && metres(place, latitude, longitude) <= 5000) {
                found.add(place);
            }
        }
        found.sort((a, b) -> Double.compare(metres(a, latitude, longitude), metres(b, latitude, longitude)));
        return found;
    }

    private static double metres(Map<String, String> place, double latitude, double longitude) {
        double north = (Double.parseDouble(place.get("lat")) - latitude) * 111_320;
        double east = (Double.parseDouble(place.get("lon")) - longitude) * 111_320 * Math.cos(Math.toRadians(latitude));
        return Math.hypot(north, east);
    }

    /** A straight route of four points from origin to destination, as one leg of one step. */
    private String directions(Map<String, String> p) throws JSONException {
        String[] from = p.get("origin").split(",");
        String[] to = p.get("destination").split(",");
        double[] start = {Double.parseDouble(from[0]), Double.parseDouble(from[1])};
        double[] end = {Double.parseDouble(to[0]), Double.parseDouble(to[1])};
        StringBuilder points = new StringBuilder();
        long lastLatitude = 0, lastLongitude = 0;
        for (int i = 0; i <= 3; i++) {
            long latitude = Math.round((start[0] + (end[0] - start[0]) * i / 3) * 1e5);
            long longitude = Math.round((start[1] + (end[1] - start[1]) * i / 3) * 1e5);
            encode(points, latitude - lastLatitude);
            encode(points, longitude - lastLongitude);
            lastLatitude = latitude;
            lastLongitude = longitude;
        }
        JSONObject step = obj("polyline", obj("points", points.toString()));
        JSONObject leg = obj("steps", new JSONArray(List.of(step)));
        return obj("routes", new JSONArray(List.of(obj("legs", new JSONArray(List.of(leg))))), "status", "OK").toString();
    }

    private static void encode(StringBuilder points, long value) {
        long bits = value < 0 ? ~(value << 1) : value << 1;
        while (bits >= 0x20) {
            points.append((char) ((0x20 | (bits & 0x1f)) + 63));
            bits >>= 5;
        }
        points.append((char) (bits + 63));
    }

    // ---- packages ----

    private String getPackageDetails(Map<String, String> p) throws JSONException {
        User user = users.get(p.get("user_id"));
        String packageName = user == null ? "Lite" : user.packageName;
        JSONObject bundle = seed.getJSONObject("packages").getJSONObject(packageName);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject feature : jsonList(bundle.getJSONArray("features"))) {
            rows.add(feature.put("package_bundle_id", bundle.getString("package_bundle_id")).put("name", packageName)
                    .put("package_bundle_description", bundle.getString("package_bundle_description")));
        }
        return list("package_bundle", rows);
    }

    // ---- church booking ----

    private JSONObject bookingMember(String phone) throws JSONException {
        for (JSONObject member : jsonList(seed.getJSONArray("booking_members"))) {
            if (normal(member.getString("phone")).equals(normal(phone))) {
                return member;
            }
        }
        return null;
    }

    private JSONObject byId(JSONArray array, String id) throws JSONException {
        for (JSONObject item : jsonList(array)) {
            if (item.getString("id").equals(id)) {
                return item;
            }
        }
        return null;
    }

    private String getBookings(Map<String, String> p) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (Map<String, String> booking : bookings) {
            if (booking.get("phone").equals(normal(p.get("phone")))) {
                found.add(obj("id", booking.get("id"), "church_name", booking.get("church_name"), "name", booking.get("name"),
                        "seat_booked", booking.get("seat_booked"), "service_name", booking.get("service_name"),
                        "date", booking.get("date"), "day", booking.get("day")));
            }
        }
        return list("cell_group", found);
    }

    private String getChurch(Map<String, String> p) throws JSONException {
        List<JSONObject> found = new ArrayList<>(List.of(obj("name", "Select Church", "id", "")));
        for (JSONObject church : jsonList(seed.getJSONArray("churches"))) {
            found.add(obj("name", church.getString("name"), "id", church.getString("id")));
        }
        return list("cell_group", found);
    }

    private String getOtherMembers(Map<String, String> p) throws JSONException {
        JSONObject member = bookingMember(p.get("phone"));
        List<JSONObject> found = new ArrayList<>(List.of(obj("name", "Select Other", "id", "")));
        found.addAll(member == null ? List.of() : jsonList(member.getJSONArray("others")));
        return list("cell_group", found);
    }

    private String getService(Map<String, String> p) throws JSONException {
        JSONObject church = byId(seed.getJSONArray("churches"), p.get("selected_church"));
        List<JSONObject> found = new ArrayList<>(List.of(obj("name", "Select Service", "id", "", "start_time", "", "end_time", "")));
        for (JSONObject service : church == null ? List.<JSONObject>of() : jsonList(church.getJSONArray("services"))) {
            found.add(obj("name", service.getString("name"), "id", service.getString("id"),
                    "start_time", service.getString("start_time"), "end_time", service.getString("end_time")));
        }
        return list("cell_group", found);
    }

    private String getFreeSeats(Map<String, String> p) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (String seat : freeSeats(p.get("selected_church"), p.get("selected_service"))) {
            found.add(obj("seat", seat));
        }
        return list("cell_group", found);
    }

    private List<String> freeSeats(String churchId, String serviceId) throws JSONException {
        JSONObject church = byId(seed.getJSONArray("churches"), churchId);
        JSONObject service = church == null ? null : byId(church.getJSONArray("services"), serviceId);
        List<String> free = new ArrayList<>();
        for (int i = 0; service != null && i < service.getJSONArray("seats").length(); i++) {
            free.add(service.getJSONArray("seats").getString(i));
        }
        for (Map<String, String> booking : bookings) {
            if (booking.get("church_id").equals(churchId) && booking.get("service_id").equals(serviceId)) {
                free.remove(booking.get("seat_booked"));
            }
        }
        return free;
    }

    /** Books a free seat of the next service day, for the member or one of its other members. */
    private String book(Map<String, String> p) throws JSONException {
        JSONObject member = bookingMember(p.get("phone"));
        JSONObject church = byId(seed.getJSONArray("churches"), p.get("selectedChurch"));
        JSONObject service = church == null ? null : byId(church.getJSONArray("services"), p.get("selectedServices"));
        JSONObject other = member == null ? null : byId(member.getJSONArray("others"), p.getOrDefault("getOtherMembers", ""));
        boolean forOther = "Other".equals(p.get("typeOfBooking"));
        String error = member == null ? "Unknown phone number"
                : service == null ? "Select a church and a service"
                : !freeSeats(church.getString("id"), service.getString("id")).contains(p.get("selectedSeat")) ? "Seat is not available"
                : forOther && other == null ? "Select the other member" : null;
        if (error != null) {
            return list("book_results", List.of(obj("error", "1", "message", error)));
        }
        LocalDate date = Instant.ofEpochMilli(now()).atZone(ZoneId.systemDefault()).toLocalDate()
                .with(TemporalAdjusters.nextOrSame(DayOfWeek.valueOf(service.getString("day"))));
        Map<String, String> booking = new HashMap<>();
        booking.put("id", nextId());
        booking.put("phone", normal(p.get("phone")));
        booking.put("church_id", church.getString("id"));
        booking.put("service_id", service.getString("id"));
        booking.put("church_name", church.getString("name"));
        booking.put("service_name", service.getString("name"));
        booking.put("name", (forOther ? other : member).getString("name"));
        booking.put("seat_booked", p.get("selectedSeat"));
        booking.put("date", date.format(DateTimeFormatter.ofPattern("dd MMM", Locale.ENGLISH)));
        booking.put("day", date.format(DateTimeFormatter.ofPattern("EEE", Locale.ENGLISH)));
        bookings.add(booking);
        return list("book_results", List.of(obj("error", "0", "message", "Booked")));
    }

    private String deleteBooking(Map<String, String> p) {
        bookings.removeIf(booking -> booking.get("id").equals(p.get("booking_id")));
        return "Booking deleted";
    }

    // ---- static files ----

    /** Profile and marker images as uploaded by upload_gallery_image, and a solid square for each letter; else null (404). */
    private synchronized byte[] staticFile(String file) throws IOException {
        String last = file.substring(file.lastIndexOf('/') + 1);
        if (file.contains("/userProfileImages/") || file.contains("/markerImages/")) {
            return last.endsWith(".JPG") ? images.get(last.substring(0, last.length() - 4)) : null;
        }
        if (file.contains("/letters/") && last.matches("[a-z0-9]\\.png")) {
            BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
            int[] pixels = new int[48 * 48];
            Arrays.fill(pixels, 0x607D8B);
            image.setRGB(0, 0, 48, 48, pixels, 0, 48);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return png.toByteArray();
        }
        return null;
    }

    // ---- the outside world: carrier SMS and FCM ----

    private void text(String phone, String message) {
        sms.put(normal(phone), message);
    }

    /** Queues {"data": "{\"channel\":…, fields…}"} for the user's FCM token, or its id while it has none. */
    private void push(String userId, String channel, String... fields) {
        try {
            JSONObject data = obj("channel", channel);
            for (int i = 0; i < fields.length; i += 2) {
                data.put(fields[i], fields[i + 1] == null ? "" : fields[i + 1]);
            }
            User user = users.get(userId);
            String key = user != null && user.token != null ? user.token : userId;
            outbox.computeIfAbsent(key, k -> new ArrayList<>()).add(Map.of("data", data.toString()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- helpers ----

    private long now() {
        return System.currentTimeMillis();
    }

    private String nextId() {
        return String.valueOf(++lastId);
    }

    private String format(long millis, String pattern) {
        return DateTimeFormatter.ofPattern(pattern, Locale.ENGLISH).format(Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()));
    }

    /** A phone compared by its last 9 digits, so "+254712345678", "0712 345 678" and "712345678" match. */
    private static String normal(String phone) {
        String digits = phone == null ? "" : phone.replaceAll("\\D", "");
        return digits.length() > 9 ? digits.substring(digits.length() - 9) : digits;
    }

    private User byPhone(String phone) {
        for (User user : users.values()) {
            if (!normal(phone).isEmpty() && normal(user.phone).equals(normal(phone))) {
                return user;
            }
        }
        return null;
    }

    private User byEmail(String email) {
        for (User user : users.values()) {
            if (email != null && user.email.equalsIgnoreCase(email.trim())) {
                return user;
            }
        }
        return null;
    }

    private User byIdOrPhone(String id, String phone) {
        return users.containsKey(id) ? users.get(id) : byPhone(phone);
    }

    private String name(String userId) {
        User user = users.get(userId);
        return user == null || user.name == null || user.name.isEmpty() ? "Unknown" : user.name;
    }

    /** A name or circle name safe inside the app's comma- and slash-separated links. */
    private static String plain(String text) {
        return text.replace(",", " ").replace("/", " ");
    }

    private static JSONObject obj(Object... pairs) throws JSONException {
        JSONObject object = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) {
            object.put((String) pairs[i], pairs[i + 1] == null ? "" : pairs[i + 1]);
        }
        return object;
    }

    private static String list(String key, List<JSONObject> items) throws JSONException {
        return obj(key, new JSONArray(items)).toString();
    }

    private static List<JSONObject> jsonList(JSONArray array) throws JSONException {
        List<JSONObject> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            items.add(new JSONObject(array.getJSONObject(i).toString()));
        }
        return items;
    }

    private static Map<String, String> strings(JSONObject object) throws JSONException {
        Map<String, String> values = new HashMap<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            values.put(key, object.getString(key));
        }
        return values;
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> values = new HashMap<>();
        for (String pair : encoded == null || encoded.isEmpty() ? new String[0] : encoded.split("&")) {
            int equals = pair.indexOf('=');
            values.put(URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), StandardCharsets.UTF_8),
                    equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
        }
        return values;
    }
}

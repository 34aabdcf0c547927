// Stand-in for the app's REST backend: every endpoint of network/ApiService and
// network/UgcApiService, answered from state kept in memory and seeded from stubs/data.
package com.mitalor.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.time.OffsetDateTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * The backend on one HttpServer: users signed in by OTP with a Bearer token each, their
 * profiles, the districts' tabs and the stories of each tab's feed, with their counters, likes and
 * comments. Requests are answered one at a time. It also serves the files under stubs/data/media
 * that the seed stories point at.
 */
final class Backend implements HttpHandler {

    private static final int PAGE_SIZE = 5;
    /**
     * Version codes of the newest app and of the oldest one still served; an app older than either
     * is told to update.
     */
    private static final int LATEST_APP_VERSION = 80;
    private static final int OLDEST_APP_VERSION = 50;
    private static final String FEED_PATH = "v3/ugc/bugle/appFeed";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx");

    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final String baseUrl;
    private final String bucketUrl;

    private final JsonObject districts;
    private final JsonObject districtTabs;
    private final JsonObject onBoarding;
    private final JsonObject postCategories;

    private final Map<String, String> otps = new ConcurrentHashMap<>();
    private final Map<Integer, User> users = new HashMap<>();
    private final Map<String, User> usersByPhone = new HashMap<>();
    private final Map<String, User> usersByToken = new HashMap<>();
    private final Map<String, Story> stories = new LinkedHashMap<>();
    /**
     * What the app reported, by kind (pushTokens, locations, notificationsReceived,
     * notificationsOpened, drumRollContacts): each request's fields, with userId when signed in.
     */
    private final Map<String, List<Map<String, String>>> records = new ConcurrentHashMap<>();

    private Backend(String baseUrl, String bucketUrl) {
        this.baseUrl = baseUrl;
        this.bucketUrl = bucketUrl;
        districts = data("districts.json").getAsJsonObject();
        onBoarding = data("onboarding.json").getAsJsonObject();
        postCategories = data("post_categories.json").getAsJsonObject();
        districtTabs = data("district_tabs.json").getAsJsonObject();
        for (Map.Entry<String, JsonElement> district : districtTabs.entrySet()) {
            for (JsonElement tab : district.getValue().getAsJsonArray()) {
                for (JsonElement subTab : tab.getAsJsonObject().getAsJsonArray("subTabs")) {
                    subTab.getAsJsonObject().addProperty("url", baseUrl + FEED_PATH);
                }
            }
        }
        for (JsonElement element : data("stories.json").getAsJsonArray()) {
            JsonObject story = element.getAsJsonObject();
            String query = story.remove("query").getAsString();
            long postedAt = OffsetDateTime.parse(story.get("happenedAt").getAsString()).toInstant().toEpochMilli();
            stories.put(story.get("storyId").getAsString(), new Story(story, query, postedAt));
        }
    }

    /**
     * Listens on the host and port of baseUrl. Media URLs of posted stories point at bucketUrl.
     */
    static Backend start(String baseUrl, String bucketUrl) throws IOException {
        Backend backend = new Backend(baseUrl, bucketUrl);
        URI uri = URI.create(baseUrl);
        HttpServer server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext("/", backend);
        server.start();
        return backend;
    }

    /**
     * The code last sent to phone and not yet used, or null.
     */
    String otpOf(String phone) {
        return otps.get(phone);
    }

    List<Map<String, String>> recorded(String kind) {
        return records.computeIfAbsent(kind, k -> new CopyOnWriteArrayList<>());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        String type = "application/json; charset=utf-8";
        int status = 200;
        byte[] body;
        try {
            if (path.startsWith("media/")) {
                body = resource(path);
                type = mediaType(path);
            } else {
                JsonElement answer;
                synchronized (this) {
                    answer = answer(exchange, path);
                }
                body = gson.toJson(answer).getBytes(UTF_8);
            }
        } catch (HttpError e) {
            status = e.status;
            body = gson.toJson(message("error", e.getMessage())).getBytes(UTF_8);
        } catch (RuntimeException e) {
            // A field missing or malformed in the request
            status = 400;
            body = gson.toJson(message("error", "Bad request: " + e)).getBytes(UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonElement answer(HttpExchange exchange, String path) throws IOException {
        String method = exchange.getRequestMethod();
        User user = null;
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization != null && authorization.startsWith("Bearer ")) {
            user = usersByToken.get(authorization.substring("Bearer ".length()));
        }
        if (method.equals("GET")) {
            Map<String, String> query = fields(exchange.getRequestURI().getRawQuery());
            switch (path) {
                case "v1/districts":
                    return districts;
                case "v3/users/bugle/signupDate":
                    JsonObject answer = message("success", "Signup date");
                    answer.addProperty("auth", true);
                    answer.addProperty("signupDate", signedIn(user).signupDate);
                    return answer;
                case "v3/onboarding/toolTips":
                    return onBoarding;
                case "v5/bugle/districtTabConfigs":
                    return object("districtTabConfig", tabsOf(Integer.parseInt(query.get("districtId"))));
                case "v3/ugc/bugle/generateId":
                    return object("id", UUID.randomUUID().toString());
                case "v4/ugc/bugle/categories":
                    return postCategories;
                case FEED_PATH:
                    return feed(query.get("query"), Integer.parseInt(query.get("appVersion")),
                            Integer.parseInt(query.get("page")), user);
                default:
                    break;
            }
            String id = path.substring(path.lastIndexOf('/') + 1);
            if (path.startsWith("v3/users/bugle/profile/")) {
                User profile = users.get(Integer.parseInt(id));
                if (profile == null) {
                    throw new HttpError(404, "No such user: " + id);
                }
                return object("user", userJson(profile));
            }
            if (path.startsWith("v4/stories/bugle/")) {
                Story story = storyOf(id);
                JsonObject answer = object("story", render(story, user));
                List<JsonObject> newestFirst = new ArrayList<>(story.comments);
                Collections.reverse(newestFirst);
                answer.add("comments", gson.toJsonTree(newestFirst));
                return answer;
            }
        } else if (method.equals("POST")) {
            String text;
            try (InputStream in = exchange.getRequestBody()) {
                text = new String(in.readAllBytes(), UTF_8);
            }
            switch (path) {
                case "v3/users/bugle/profile":
                    return postProfile(signedIn(user), gson.fromJson(text, JsonObject.class));
                case "v3/ugc/bugle":
                    return postUgcStory(signedIn(user), gson.fromJson(text, JsonObject.class));
                case "v1/stories":
                    return postNews(signedIn(user), gson.fromJson(text, JsonObject.class));
                default:
                    break;
            }
            Map<String, String> form = fields(text);
            switch (path) {
                case "v1/users/bugle/reactNativeLogin":
                case "v1/users/bugle/otpLogin":
                    return signIn(form.get("phone"), form.get("areaRoad"));
                case "v1/users/bugle/anonymousLogin":
                    User anonymous = newUser(null);
                    anonymous.areaRoad = form.get("areaRoad");
                    return authResponse(anonymous, true);
                case "v5/otp/bugle/send":
                case "v5/otp/bugle/resend":
                    return sendOtp(form.get("phone"));
                case "v5/otp/bugle/verify":
                    return verifyOtp(form.get("phone"), form.get("otp"));
                case "v1/stories/bugle/storyAction":
                    return storyAction(storyOf(form.get("storyId")), form.get("action"), user);
                case "v3/comments/bugle":
                    return postComment(storyOf(form.get("storyId")), form.get("comment"), signedIn(user));
                case "v3/users/bugle/basicProfile":
                    User basic = signedIn(user);
                    double latitude = Double.parseDouble(form.get("latitude"));
                    basic.longitude = Double.parseDouble(form.get("longitude"));
                    basic.latitude = latitude;
                    basic.name = form.get("name");
                    basic.gender = form.get("gender");
                    basic.areaRoad = form.get("areaRoad");
                    basic.basicProfile = true;
                    return object("user", userJson(basic));
                case "v3/users/bugle/firebaseRegToken":
                    return record("pushTokens", form, signedIn(user));
                case "v3/bugle/location":
                    return record("locations", form, user);
                case "v3/bugle/notificationReceived":
                    return record("notificationsReceived", form, user);
                case "v3/bugle/notificationOpened":
                    return record("notificationsOpened", form, user);
                case "v3/drumroll/bugle/contacts/import":
                    // the import is the user's first drum roll for the story
                    count(storyOf(form.get("storyId")).json, "drumrolls", 1);
                    return record("drumRollContacts", form, user);
                default:
                    break;
            }
        }
        throw new HttpError(404, "No such endpoint: " + method + " /" + path);
    }

    private JsonObject sendOtp(String phone) {
        if (phone == null || !phone.matches("[0-9]{10}")) {
            return message("error", "Enter a valid 10-digit phone number");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        otps.put(phone, code);
        // Where an SMS gateway would send it
        System.out.println("OTP for " + phone + ": " + code);
        return message("success", "OTP sent to " + phone);
    }

    private JsonObject verifyOtp(String phone, String otp) {
        if (phone == null || otp == null || !otp.equals(otps.get(phone))) {
            JsonObject answer = message("error", "Wrong OTP");
            answer.addProperty("auth", false);
            return answer;
        }
        otps.remove(phone);
        return signIn(phone, null);
    }

    /**
     * Signs in the user of phone, who is created on the first sign-in.
     */
    private JsonObject signIn(String phone, String areaRoad) {
        if (phone == null || phone.isEmpty()) {
            throw new HttpError(400, "No phone");
        }
        User user = usersByPhone.get(phone);
        boolean signup = user == null;
        if (signup) {
            user = newUser(phone);
            usersByPhone.put(phone, user);
        }
        if (areaRoad != null) {
            user.areaRoad = areaRoad;
        }
        return authResponse(user, signup);
    }

    private User newUser(String phone) {
        User user = new User(users.size() + 1, phone, now());
        users.put(user.id, user);
        return user;
    }

    private JsonObject authResponse(User user, boolean signup) {
        String token = UUID.randomUUID().toString();
        usersByToken.put(token, user);
        JsonObject answer = message("success", signup ? "Signed up" : "Signed in");
        answer.addProperty("auth", true);
        answer.addProperty("token", token);
        answer.addProperty("isSignup", signup);
        answer.addProperty("profilePresent", user.profile);
        answer.addProperty("basicProfilePresent", user.basicProfile);
        answer.addProperty("signupDate", user.signupDate);
        answer.add("user", userJson(user));
        return answer;
    }

    private JsonObject postProfile(User user, JsonObject profile) {
        user.name = string(profile, "name");
        user.age = string(profile, "age");
        user.gender = string(profile, "gender");
        user.bio = string(profile, "bio");
        user.latitude = profile.get("latitude").getAsDouble();
        user.longitude = profile.get("longitude").getAsDouble();
        // A field the request leaves out keeps its stored value.
        user.areaRoad = profile.has("areaRoad") ? string(profile, "areaRoad") : user.areaRoad;
        user.profilePic = profile.has("profilePic") ? string(profile, "profilePic") : user.profilePic;
        user.basicProfile = true;
        user.profile = true;
        return object("user", userJson(user));
    }

    /**
     * One page of the stories of the feed named query, newest first.
     */
    private JsonObject feed(String query, int appVersion, int page, User user) {
        List<Story> matching = new ArrayList<>();
        for (Story story : stories.values()) {
            if (story.query.equals(query)) {
                matching.add(story);
            }
        }
        // Of stories posted in the same millisecond the later one comes first
        Collections.reverse(matching);
        matching.sort(Comparator.comparingLong((Story story) -> story.postedAt).reversed());
        JsonArray pageStories = new JsonArray();
        for (int i = Math.max(0, (page - 1) * PAGE_SIZE); i < Math.min(matching.size(), page * PAGE_SIZE); i++) {
            pageStories.add(render(matching.get(i), user));
        }
        JsonObject version = new JsonObject();
        version.addProperty("updateAvailable", appVersion < LATEST_APP_VERSION);
        version.addProperty("forceUpdate", appVersion < OLDEST_APP_VERSION);
        version.addProperty("message", appVersion < LATEST_APP_VERSION ? "A new version of the app is out" : "");
        int totalPages = Math.max(1, (matching.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        if (page == totalPages) {
            pageStories.add(nearbyHint(query));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("currentPage", page);
        answer.addProperty("totalPages", totalPages);
        answer.add("stories", pageStories);
        answer.add("appVersionMeta", version);
        return answer;
    }

    /**
     * The entry that ends a district's feed: it names the other districts, whose feeds the user
     * can read instead. The district is the number after the feed's kind in its query.
     */
    private JsonObject nearbyHint(String query) {
        String districtId = query.split("-")[1];
        List<String> others = new ArrayList<>();
        for (JsonElement district : districts.getAsJsonArray("districts")) {
            if (!district.getAsJsonObject().get("id").getAsString().equals(districtId)) {
                others.add(string(district.getAsJsonObject(), "name"));
            }
        }
        JsonObject hint = new JsonObject();
        hint.addProperty("showHint", true);
        hint.addProperty("hintText", "That is all for now. Read what is happening nearby: " + String.join(", ", others));
        hint.addProperty("hintButtonText", "Read nearby");
        return hint;
    }

    private JsonObject storyAction(Story story, String action, User user) {
        switch (String.valueOf(action)) {
            case "click":
            case "view":
                count(story.json, "views", 1);
                break;
            case "share":
                count(story.json, "shares", 1);
                break;
            case "facebook_share":
                count(story.json, "facebookShares", 1);
                break;
            case "drum_roll":
                count(story.json, "drumrolls", 1);
                break;
            case "like_toggle":
                int id = signedIn(user).id;
                if (story.likers.remove(id)) {
                    count(story.json, "likes", -1);
                } else {
                    story.likers.add(id);
                    count(story.json, "likes", 1);
                }
                break;
            default:
                throw new HttpError(400, "Unknown action: " + action);
        }
        JsonObject answer = message("success", action);
        answer.add("story", render(story, user));
        return answer;
    }

    private JsonObject postComment(Story story, String text, User user) {
        if (text == null || text.trim().isEmpty()) {
            throw new HttpError(400, "Empty comment");
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("comment", text);
        comment.add("user", userJson(user));
        comment.addProperty("createdAt", now());
        story.comments.add(comment);
        count(story.json, "comments", 1);
        JsonObject answer = message("success", "Comment posted");
        answer.add("comment", comment);
        return answer;
    }

    /**
     * A UgcPostModel, stored in the feed of the district's tab for posts; its media were uploaded
     * to uploads.example under the keys FileCompressionHandler gives them: thumbnails/ for images,
     * videos/ for videos.
     */
    private JsonObject postUgcStory(User user, JsonObject post) {
        String id = string(post, "storyId");
        JsonArray media = new JsonArray();
        for (JsonElement element : post.getAsJsonArray("media")) {
            JsonObject medium = element.getAsJsonObject();
            JsonObject ugcMedium = new JsonObject();
            ugcMedium.addProperty("fileType", string(medium, "fileType"));
            String folder = "video".equals(string(medium, "fileType")) ? "videos/" : "thumbnails/";
            ugcMedium.addProperty("file", bucketUrl + "/uploads.example/" + folder + string(medium, "file"));
            media.add(ugcMedium);
        }
        Story story = newStory(id, post.get("districtId").getAsInt(), false, user);
        story.json.addProperty("title", string(post, "title"));
        story.json.addProperty("script", string(post, "script"));
        story.json.addProperty("areaRoad", string(post, "areaRoad"));
        story.json.add("ugcMedia", media);
        return object("id", id);
    }

    /**
     * A NewsStoryModel, stored in the feed of the district's news tab; each visual's file is its
     * key in sample-media-production.
     */
    private JsonObject postNews(User user, JsonObject news) {
        String id = string(news, "storyId");
        JsonArray media = new JsonArray();
        for (JsonElement element : news.getAsJsonArray("visuals")) {
            JsonObject visual = element.getAsJsonObject();
            JsonObject ugcMedium = new JsonObject();
            ugcMedium.addProperty("fileType", string(visual, "fileType"));
            ugcMedium.addProperty("file", bucketUrl + "/sample-media-production/" + string(visual, "file"));
            media.add(ugcMedium);
        }
        Story story = newStory(id, news.get("districtId").getAsInt(), true, user);
        story.json.addProperty("script", string(news, "script"));
        // The first video plays in the feed, the first image shows as the thumbnail
        for (JsonElement medium : media) {
            String first = "video".equals(string(medium.getAsJsonObject(), "fileType")) ? "video" : "thumbnail";
            if (!story.json.has(first)) {
                story.json.add(first, medium.getAsJsonObject().get("file"));
            }
        }
        story.json.add("ugcMedia", media);
        JsonObject answer = message("success", "Story posted");
        answer.addProperty("id", id);
        return answer;
    }

    /**
     * A story of user's, put in the feed of the default sub tab of the district's first tab that
     * takes posts of its kind.
     */
    private Story newStory(String id, int districtId, boolean isNews, User user) {
        if (id == null || stories.containsKey(id)) {
            throw new HttpError(400, "No story id, or one already used: " + id);
        }
        for (JsonElement element : tabsOf(districtId)) {
            JsonObject tab = element.getAsJsonObject();
            if (tab.get("postingEnabled").getAsBoolean() && tab.get("isNews").getAsBoolean() == isNews) {
                JsonObject subTab = null;
                for (JsonElement sub : tab.getAsJsonArray("subTabs")) {
                    if (subTab == null || sub.getAsJsonObject().get("defaultSubTab").getAsBoolean()) {
                        subTab = sub.getAsJsonObject();
                    }
                }
                JsonObject json = new JsonObject();
                json.addProperty("storyId", id);
                json.addProperty("districtId", districtId);
                for (JsonElement district : districts.getAsJsonArray("districts")) {
                    if (district.getAsJsonObject().get("id").getAsInt() == districtId) {
                        json.add("districtName", district.getAsJsonObject().get("name"));
                    }
                }
                json.add("categoryName", subTab.get("name"));
                json.addProperty("happenedAt", now());
                json.addProperty("isUgc", !isNews);
                json.addProperty("creator", user.name != null ? user.name : user.phone);
                json.addProperty("creatorId", user.id);
                json.addProperty("creatorProfilePic", mediaUrl(user.profilePic));
                json.addProperty("creatorBio", user.bio);
                json.addProperty("showCreatorProfile", true);
                json.add("commentingEnabled", tab.get("commentingEnabled"));
                json.addProperty("drumrollEnabled", true);
                Story story = new Story(json, subTab.get("query").getAsString(), System.currentTimeMillis());
                stories.put(id, story);
                return story;
            }
        }
        throw new HttpError(400, "District " + districtId + " takes no " + (isNews ? "news" : "posts"));
    }

    /**
     * The story as the user sees it: liked and myStory are theirs, comment the latest one.
     */
    private JsonObject render(Story story, User user) {
        JsonObject json = story.json.deepCopy();
        json.addProperty("liked", user != null && story.likers.contains(user.id));
        json.addProperty("myStory", user != null && json.has("creatorId") && json.get("creatorId").getAsInt() == user.id);
        if (!story.comments.isEmpty()) {
            json.add("comment", story.comments.get(story.comments.size() - 1));
        }
        return json;
    }

    private JsonObject userJson(User user) {
        JsonObject json = new JsonObject();
        json.addProperty("id", user.id);
        json.addProperty("name", user.name);
        json.addProperty("phone", user.phone);
        json.addProperty("age", user.age);
        json.addProperty("gender", user.gender);
        json.addProperty("bio", user.bio);
        json.addProperty("profilePic", mediaUrl(user.profilePic));
        json.addProperty("areaRoad", user.areaRoad);
        json.addProperty("localExpert", false);
        json.addProperty("influencer", false);
        return json;
    }

    /**
     * The URL of a key in uploads.example, where AddProfileActivity uploads profile pictures.
     */
    private String mediaUrl(String key) {
        return key == null || key.startsWith("http") ? key : bucketUrl + "/uploads.example/" + key;
    }

    private JsonArray tabsOf(int districtId) {
        JsonElement tabs = districtTabs.get(String.valueOf(districtId));
        if (tabs == null) {
            throw new HttpError(404, "No such district: " + districtId);
        }
        return tabs.getAsJsonArray();
    }

    private Story storyOf(String id) {
        Story story = stories.get(id);
        if (story == null) {
            throw new HttpError(404, "No such story: " + id);
        }
        return story;
    }

    private JsonObject record(String kind, Map<String, String> form, User user) {
        Map<String, String> record = new HashMap<>(form);
        if (user != null) {
            record.put("userId", String.valueOf(user.id));
        }
        recorded(kind).add(record);
        return message("success", "Recorded");
    }

    private static User signedIn(User user) {
        if (user == null) {
            throw new HttpError(401, "Not signed in");
        }
        return user;
    }

    private static void count(JsonObject json, String key, int by) {
        json.addProperty(key, (json.has(key) ? json.get(key).getAsInt() : 0) + by);
    }

    private static String string(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static JsonObject message(String type, String message) {
        JsonObject json = new JsonObject();
        json.addProperty("type", type);
        json.addProperty("message", message);
        return json;
    }

    private static JsonObject object(String key, Object value) {
        JsonObject json = new JsonObject();
        json.add(key, new Gson().toJsonTree(value));
        return json;
    }

    private static String now() {
        return ZonedDateTime.now().format(TIME);
    }

    /**
     * Form fields or a query string, decoded.
     */
    private static Map<String, String> fields(String encoded) {
        Map<String, String> fields = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int equals = pair.indexOf('=');
                String key = equals < 0 ? pair : pair.substring(0, equals);
                String value = equals < 0 ? "" : pair.substring(equals + 1);
                fields.put(URLDecoder.decode(key, UTF_8), URLDecoder.decode(value, UTF_8));
            }
        }
        return fields;
    }

    /**
     * A data file of stubs/data, with {base} replaced by this backend's base URL.
     */
    private JsonElement data(String name) {
        String text = new String(resource(name), UTF_8).replace("{base}", baseUrl);
        return gson.fromJson(text, JsonElement.class);
    }

    private static byte[] resource(String name) {
        try (InputStream in = Backend.class.getClassLoader().getResourceAsStream("stubs/" + name)) {
            if (in == null) {
                throw new HttpError(404, "No such file: " + name);
            }
            return in.readAllBytes();
        } catch (IOException e) {
            throw new HttpError(500, e.toString());
        }
    }

    private static String mediaType(String path) {
        if (path.endsWith(".png")) {
            return "image/png";
        } else if (path.endsWith(".mp4")) {
            return "video/mp4";
        } else if (path.endsWith(".mpd")) {
            return "application/dash+xml";
        }
        return "video/iso.segment";
    }

    private static final class User {
        final int id;
        final String phone;
        final String signupDate;
        String name;
        String age;
        String gender;
        String bio;
        String profilePic;
        String areaRoad;
        double latitude;
        double longitude;
        boolean basicProfile;
        boolean profile;

        User(int id, String phone, String signupDate) {
            this.id = id;
            this.phone = phone;
            this.signupDate = signupDate;
        }
    }

    private static final class Story {
        /**
         * StoryModel JSON, its counters kept up to date.
         */
        final JsonObject json;
        final String query;
        final long postedAt;
        final Set<Integer> likers = new HashSet<>();
        /**
         * Oldest first.
         */
        final List<JsonObject> comments = new ArrayList<>();

        Story(JsonObject json, String query, long postedAt) {
            this.json = json;
            this.query = query;
            this.postedAt = postedAt;
        }
    }

    private static final class HttpError extends RuntimeException {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}

/*
 * Every forum request goes through call. It appends a path to the module's forumUrl, sends the
 * cookies stored for that URI, posts a form when one is given, keeps the reply's cookies and
 * parses the body as JSON. The public methods build a ServiceResult from the reply's success and
 * message, and parse the data into model objects only on success. Loaded config and user are
 * written into the one module object the app shares.
 */
package com.wellaren.service.forum;

import com.wellaren.context.AppEnums;
import com.wellaren.data.ForumStatisticItem;
import com.wellaren.data.forum.ForumModuleSetting;
import com.wellaren.data.forum.ForumPost;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.entity.forum.ForumUserProfile;
import com.wellaren.util.ErrorLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Talks to the forum module's server over HTTP, keeping the session cookie it hands out. */
public final class ForumManager {
    /**
     * Set only by a successful login; isLoggedIn reads it.
     */
    public String session;
    /**
     * Created on the first call and kept for the manager's lifetime, so cookies set by one reply
     * are sent with every later request.
     */
    public CookieManager cookies;
    private final ForumModuleSetting module;

    public ForumManager(ForumModuleSetting module) {
        this.module = module;
    }

    /** The module of that id, or null when the app has none. */
    public ForumModuleSetting getModule(long moduleId) {
        // The app has only one module, so any other id gives null.
        return module.id == moduleId ? module : null;
    }

    public void loadForumConfig(long moduleId) throws IOException, JSONException {
        // A GET, since no form is given. The reply must contain a data object, or getJSONObject
        // throws.
        JSONObject data = call("config", null).getJSONObject("data");
        ForumModuleSetting.ForumConfig config = new ForumModuleSetting.ForumConfig();
        config.registrationEnabled = data.optString("registrationEnabled", null);
        config.publicMemberList = data.optString("publicMemberList", null);
        getModule(moduleId).forumConfig = config;
    }

    public boolean isLoggedIn() {
        return session != null;
    }

    /** Signs in; on success the forum's session is kept for the calls that follow. */
    public ServiceResult<String> login(String login, String password) throws IOException, JSONException {
        // Both values are URL-encoded; for example, the login a b&c is sent as login=a+b%26c.
        JSONObject json = call("login", "login=" + encode(login) + "&password=" + encode(password));
        ServiceResult<String> result = result(json);
        if (result.success) {
            // The session string is kept in the manager and also returned as the result's data. A
            // failed login leaves any earlier session unchanged.
            session = result.data = json.getString("session");
        }
        return result;
    }

    /** Loads the signed-in user into the module; the user stays null when the forum knows none. */
    public void loadUser(long moduleId) throws IOException, JSONException {
        JSONObject json = call("user", null);
        // A failed reply leaves the module's user as it was, rather than resetting it to null.
        if (json.optBoolean("success")) {
            JSONObject data = json.getJSONObject("data");
            ForumModuleSetting.ForumUser user = new ForumModuleSetting.ForumUser();
            // userName and userId are required; getString throws JSONException if either is
            // missing.
            user.userName = data.getString("userName");
            user.userId = data.getString("userId");
            user.avatarUrl = data.optString("avatarUrl", null);
            getModule(moduleId).user = user;
        }
    }

    public boolean logout(long moduleId) {
        try {
            // An empty form, unlike null, makes this a POST with no body. Any failure, whether
            // network or parse, is logged and reported as false.
            return call("logout", "").optBoolean("success");
        } catch (Exception e) {
            ErrorLogger.log(e);
            return false;
        }
    }

    public ServiceResult<ForumUserProfile> getUserProfile(long moduleId, String userName, String userId)
            throws IOException, JSONException {
        // Both identifiers are always sent, and a null one is sent empty; for example, name bob
        // with no id gives profile?name=bob&id=.
        JSONObject json = call("profile?" + userQuery(userName, userId), null);
        ServiceResult<ForumUserProfile> result = result(json);
        if (result.success) {
            JSONObject data = json.getJSONObject("data");
            ForumUserProfile profile = new ForumUserProfile();
            profile.displayName = data.optString("displayName", null);
            profile.avatarUrl = data.optString("avatarUrl", null);
            // Booleans, dates and numbers are only read when their key is present, so each stays
            // null otherwise. A present key with an unusable value throws.
            profile.isOnline = data.has("isOnline") ? data.getBoolean("isOnline") : null;
            profile.lastActivity = optDate(data, "lastActivity");
            profile.registerDate = optDate(data, "registerDate");
            profile.postCount = optInteger(data, "postCount");
            profile.followingCount = optInteger(data, "followingCount");
            profile.followerCount = optInteger(data, "followerCount");
            JSONArray fields = data.optJSONArray("customFields");
            // Without the array, customFields stays null. Each entry's label and value may be
            // null.
            if (fields != null) {
                profile.customFields = new ArrayList<ForumStatisticItem>();
                for (int i = 0; i < fields.length(); i++) {
                    ForumStatisticItem field = new ForumStatisticItem();
                    field.label = fields.getJSONObject(i).optString("label", null);
                    field.value = fields.getJSONObject(i).optString("value", null);
                    profile.customFields.add(field);
                }
            }
            result.data = profile;
        }
        return result;
    }

    public ServiceResult<ForumStatistics> getStatistics(long moduleId) throws IOException, JSONException {
        JSONObject json = call("statistics", null);
        ServiceResult<ForumStatistics> result = result(json);
        if (result.success) {
            JSONObject data = json.getJSONObject("data");
            ForumStatistics statistics = new ForumStatistics();
            // Every counter goes through optInteger, so a missing key leaves that counter null.
            statistics.totalThreads = optInteger(data, "totalThreads");
            statistics.totalPosts = optInteger(data, "totalPosts");
            statistics.totalMembers = optInteger(data, "totalMembers");
            statistics.activeMembers = optInteger(data, "activeMembers");
            statistics.totalOnline = optInteger(data, "totalOnline");
            statistics.guestOnline = optInteger(data, "guestOnline");
            result.data = statistics;
        }
        return result;
    }

    /** The threads the user started or the posts the user replied, as the mode says. */
    public ServiceResult<List<ForumPost>> getUserPosts(long moduleId, String userName, String userId,
            AppEnums.ForumDisplayMode mode) throws IOException, JSONException {
        // The enum constant's name is sent as the mode; for example,
        // posts?mode=RepliedBy&name=bob&id=7.
        JSONObject json = call("posts?mode=" + mode + "&" + userQuery(userName, userId), null);
        ServiceResult<List<ForumPost>> result = result(json);
        if (result.success) {
            // Here data is an array, not an object. Each entry needs a title, while the date is
            // optional.
            JSONArray data = json.getJSONArray("data");
            result.data = new ArrayList<ForumPost>();
            for (int i = 0; i < data.length(); i++) {
                ForumPost post = new ForumPost();
                post.title = data.getJSONObject(i).getString("title");
                post.postDate = optDate(data.getJSONObject(i), "date");
                result.data.add(post);
            }
        }
        return result;
    }

    /** Sends a request to the forum, a POST when a form is given, with the cookies it has set. */
    private JSONObject call(String path, String form) throws IOException, JSONException {
        // The path is appended by plain concatenation, so forumUrl must already end where the path
        // can follow.
        URI uri = URI.create(module.forumUrl + path);
        if (cookies == null) {
            cookies = new CookieManager();
        }
        HttpURLConnection connection = (HttpURLConnection) uri.toURL().openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        // Asks the cookie manager which Cookie headers apply to this URI, and adds each value to
        // the request.
        for (Map.Entry<String, List<String>> header : cookies.get(uri, new HashMap<String, List<String>>()).entrySet()) {
            for (String value : header.getValue()) {
                connection.addRequestProperty(header.getKey(), value);
            }
        }
        if (form != null) {
            // Setting doOutput makes HttpURLConnection send a POST; the form goes out as UTF-8
            // bytes.
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
        }
        try {
            // For error statuses, getInputStream throws IOException, so cookies are only stored
            // from successful replies.
            InputStream in = connection.getInputStream();
            // Stores the reply's Set-Cookie values so later calls send them back.
            cookies.put(uri, connection.getHeaderFields());
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            // The whole body must be one JSON object, or the constructor throws JSONException.
            return new JSONObject(body.toString("UTF-8"));
        } finally {
            // The connection is released on every path, including when reading or parsing fails.
            connection.disconnect();
        }
    }

    private static <T> ServiceResult<T> result(JSONObject json) {
        ServiceResult<T> result = new ServiceResult<T>();
        // A missing success key counts as false, and a missing message gives null.
        result.success = json.optBoolean("success");
        result.message = json.optString("message", null);
        return result;
    }

    private static String userQuery(String userName, String userId) throws IOException {
        return "name=" + encode(userName) + "&id=" + encode(userId);
    }

    private static String encode(String value) throws IOException {
        // Null becomes an empty value rather than the text null.
        return value == null ? "" : URLEncoder.encode(value, "UTF-8");
    }

    private static Integer optInteger(JSONObject data, String key) throws JSONException {
        // getInt also accepts numeric strings; a value that cannot be read as a number throws.
        return data.has(key) ? data.getInt(key) : null;
    }

    private static Date optDate(JSONObject data, String key) throws JSONException {
        // The value is read as milliseconds since the epoch.
        return data.has(key) ? new Date(data.getLong(key)) : null;
    }
}

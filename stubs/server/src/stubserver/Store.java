// Part of the server stand-in (see StubServer): the state that several areas share.
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Store {

    /** A user of the app, created by the first login with a phone. */
    public static class User {
        public String userID;
        public String phone;
        public String artifact;
    }

    /** One opening of a shared page (card, article or video) by a visitor. */
    public static class Visit {
        public String ownerID;
        public String kind;
        public String itemID;
        public String title;
        public String unionID;
        public String nickName;
        public String headImgUrl;
        public int seconds;
        public long time;
    }

    private final StubServer server;
    public final JsonObject library;
    public final Map<String, User> users = new ConcurrentHashMap<>();
    public final Map<String, String> codes = new ConcurrentHashMap<>();
    public final List<Visit> visits = Collections.synchronizedList(new ArrayList<>());
    /**
     * The users' articles (written, from links, shared from the library), as JSON rows in the
     * shape of Myrelease.InfoBean: id, userID, linkedTitle, linkedDescribe, linkedThumbnail,
     * creTime, forwardingNumber, externalLinks (link articles), library_id (the library article,
     * or the written text's own), content, author, ADInsertionForm, showStatus, article_url.
     */
    public final List<Map<String, Object>> articles = Collections.synchronizedList(new ArrayList<>());
    /**
     * The users' videos (shared from the library or uploaded), as JSON rows in the shape of
     * Myrelease.InfoBean: id, userID, linkedTitle, linkedDescribe, linkedThumbnail, creTime,
     * forwardingNumber, video_id (library videos), videoLink, externalLinks, video_url.
     */
    public final List<Map<String, Object>> videos = Collections.synchronizedList(new ArrayList<>());
    /** The posters the users shared, as JSON rows in the shape of ReleasePosterentity.InfoBean: userID, link, time. */
    public final List<Map<String, Object>> posterShares = Collections.synchronizedList(new ArrayList<>());
    /**
     * The sign-ups through a card's share page (opened with a phone), as JSON rows in the shape of
     * MyInvitationentity.InfoBean and the inviter: inviterID (the card's owner), phone, time, award.
     */
    public final List<Map<String, Object>> invitations = Collections.synchronizedList(new ArrayList<>());
    private int nextId = 1000;

    Store(StubServer server, String dataFile) throws IOException {
        this.server = server;
        library = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public boolean isUser(String userID) {
        return userID != null && users.containsKey(userID);
    }

    /** A time as the app reads it: yyyy-MM-dd HH:mm:ss. */
    public static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    /** One forward more on a shared article's or video's row; an answer for the app. */
    public static Map<String, Object> forward(Map<String, Object> row, String missing, String done) {
        if (row == null) {
            return StubServer.answer(0, missing, null);
        }
        synchronized (row) {
            row.put("forwardingNumber", String.valueOf(Integer.parseInt(String.valueOf(row.get("forwardingNumber"))) + 1));
        }
        return StubServer.answer(1, done, null);
    }

    public synchronized String newId() {
        return String.valueOf(++nextId);
    }

    public synchronized User userByPhone(String phone) {
        for (User user : users.values()) {
            if (user.phone.equals(phone)) {
                return user;
            }
        }
        User user = new User();
        user.userID = newId();
        user.phone = phone;
        user.artifact = "SQ" + user.userID;
        users.put(user.userID, user);
        return user;
    }

    /** The address of a share page; opening it records a visit (see SharePages). */
    public String shareUrl(String kind, String id) {
        return server.url() + "/share/" + kind + "?id=" + id;
    }

    /** The address of a plain placeholder image of one colour (RRGGBB). */
    public String image(String colour) {
        return server.url() + "/img/" + colour + ".png";
    }

    /** The row of a list (articles, videos) whose field key holds value, or null. */
    public static Map<String, Object> find(List<Map<String, Object>> rows, String key, String value) {
        synchronized (rows) {
            for (Map<String, Object> row : rows) {
                if (String.valueOf(row.get(key)).equals(value)) {
                    return row;
                }
            }
        }
        return null;
    }

    public static Map<String, Object> row(Object... keysAndValues) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            row.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return row;
    }
}

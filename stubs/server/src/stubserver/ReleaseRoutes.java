// Part of the server stand-in (see StubServer): what a user released (the rows of Store.articles,
// Store.videos and Store.posterShares), the visitors of one article or video (from Store.visits),
// and the deletion of an article.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReleaseRoutes {

    /** The fields of Myrelease.InfoBean, copied from a row. */
    private static final String[] RELEASE_FIELDS = {"id", "linkedTitle", "linkedDescribe", "linkedThumbnail",
            "creTime", "forwardingNumber", "externalLinks", "library_id", "video_id", "videoLink"};

    /** Public so that a test can put the routes back after standing a failing one in their place. */
    public static void register(StubServer s) {
        Store store = s.store;
        // The user's articles, newest first; "all" is the one type the app asks for.
        s.route("/Api3/Visitor/myRelease", req -> {
            if (!"all".equals(req.get("type"))) {
                return StubServer.answer(0, "类型错误", null);
            }
            return releases(store.articles, req.get("userID"));
        });
        s.route("/Api3/Visitor/myReleaseVideo", req -> releases(store.videos, req.get("userID")));
        // The posters the user shared, in the order shared (the app shows them the other way round).
        s.route("/Api/Visitor/myReleasePoster", req -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            synchronized (store.posterShares) {
                for (Map<String, Object> row : store.posterShares) {
                    if (String.valueOf(row.get("userID")).equals(req.get("userID"))) {
                        rows.add(Store.row("link", row.get("link"), "time", row.get("time")));
                    }
                }
            }
            rows.sort((a, b) -> String.valueOf(a.get("time")).compareTo(String.valueOf(b.get("time"))));
            return rows.isEmpty() ? StubServer.answer(0, "暂无海报", null) : StubServer.answer(1, "获取成功", rows);
        });
        s.route("/Api3/Visitor/getArticle", req -> visitors(store, "article", req.get("userID"), req.get("articleID")));
        s.route("/Api3/Visitor/getVideo", req -> visitors(store, "video", req.get("userID"), req.get("videoID")));
        s.route("/Api3/Article/delUserArticle", req -> {
            Map<String, Object> row = Store.find(store.articles, "id", req.get("articleID"));
            if (row == null || !String.valueOf(row.get("userID")).equals(req.get("userID"))) {
                return StubServer.answer(0, "文章不存在", null);
            }
            store.articles.remove(row);
            return StubServer.answer(1, "删除成功", null);
        });
    }

    /** The user's rows, newest creTime first (rows of one time: the later added first). */
    private static Object releases(List<Map<String, Object>> all, String userID) {
        List<Map<String, Object>> rows = new ArrayList<>();
        synchronized (all) {
            for (Map<String, Object> row : all) {
                if (String.valueOf(row.get("userID")).equals(userID)) {
                    Map<String, Object> out = new LinkedHashMap<>();
                    for (String field : RELEASE_FIELDS) {
                        out.put(field, row.get(field));
                    }
                    rows.add(0, out);
                }
            }
        }
        rows.sort((a, b) -> String.valueOf(b.get("creTime")).compareTo(String.valueOf(a.get("creTime"))));
        return rows.isEmpty() ? StubServer.answer(0, "暂无发布", null) : StubServer.answer(1, "获取成功", rows);
    }

    /** One row per visitor of the owner's article or video, the latest visitor first. */
    private static Object visitors(Store store, String kind, String ownerID, String itemID) {
        Map<String, List<Store.Visit>> byVisitor = new LinkedHashMap<>();
        List<Store.Visit> visits = new ArrayList<>();
        synchronized (store.visits) {
            for (Store.Visit visit : store.visits) {
                if (kind.equals(visit.kind) && String.valueOf(visit.itemID).equals(itemID)
                        && String.valueOf(visit.ownerID).equals(ownerID)) {
                    visits.add(visit);
                }
            }
        }
        visits.sort((a, b) -> Long.compare(a.time, b.time));
        for (Store.Visit visit : visits) {
            byVisitor.computeIfAbsent(visit.unionID, k -> new ArrayList<>()).add(visit);
        }
        List<List<Store.Visit>> groups = new ArrayList<>(byVisitor.values());
        groups.sort((a, b) -> Long.compare(b.get(b.size() - 1).time, a.get(a.size() - 1).time));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (List<Store.Visit> own : groups) {
            Store.Visit last = own.get(own.size() - 1);
            int seconds = 0;
            for (Store.Visit visit : own) {
                seconds += visit.seconds;
            }
            rows.add(Store.row("nickName", last.nickName,
                    "visitTime", Store.time(last.time),
                    "viewed", String.valueOf(own.size()),
                    "viewingHours", String.valueOf(seconds),
                    "wechartUrl", last.headImgUrl));
        }
        return rows.isEmpty() ? StubServer.answer(0, "暂无访客", null) : StubServer.answer(1, "获取成功", rows);
    }
}

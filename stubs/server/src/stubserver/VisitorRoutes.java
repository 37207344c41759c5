// Part of the server stand-in (see StubServer): the visitors of a user's shared pages, counted
// and listed from the visits the share pages record (Store.visits).
package stubserver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VisitorRoutes {

    /** Public so that a test can put the routes back after standing a failing one in their place. */
    public static void register(StubServer s) {
        Store store = s.store;
        // The number of today's visitors and of all visitors (distinct unionIDs).
        s.route("/Api3/Visitor/getVisitInfo", req -> {
            List<Store.Visit> all = visits(store, req.get("userID"), null, "all");
            List<Store.Visit> today = visits(store, req.get("userID"), null, "today");
            Map<String, Object> info = Store.row(
                    "currentClient", visitors(today).size(),
                    "totalClient", visitors(all).size());
            return StubServer.answer(1, "成功", info);
        });
        // One row per visitor, today's ("today") or of all time (any other type).
        s.route("/Api3/Visitor/visitorsAnalysis", req -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (List<Store.Visit> own : visitors(visits(store, req.get("userID"), null, req.get("type"))).values()) {
                Store.Visit last = own.get(own.size() - 1);
                rows.add(Store.row(
                        "unionID", last.unionID,
                        "nickName", last.nickName,
                        "headImgUrl", last.headImgUrl,
                        "time", Store.time(last.time),
                        "clickCount", own.size(),
                        "viewingHours", seconds(own)));
            }
            return rows.isEmpty() ? StubServer.answer(0, "暂无访客", null) : StubServer.answer(1, "成功", rows);
        });
        // What one visitor opened: one row per card, article or video, newest first.
        s.route("/Api3/Visitor/getVisit", req -> {
            Map<String, List<Store.Visit>> items = new LinkedHashMap<>();
            for (Store.Visit visit : visits(store, req.get("userID"), req.get("unionID"), req.get("type"))) {
                items.computeIfAbsent(visit.kind + "/" + visit.itemID, k -> new ArrayList<>()).add(visit);
            }
            List<Map<String, Object>> rows = new ArrayList<>();
            for (List<Store.Visit> own : items.values()) {
                Store.Visit last = own.get(own.size() - 1);
                rows.add(0, Store.row(
                        "linkedTitle", last.title,
                        "visitTime", Store.time(last.time),
                        "viewingHours", seconds(own),
                        "viewed", String.valueOf(own.size()),
                        "type", "card".equals(last.kind) ? "deliver" : last.kind));
            }
            return rows.isEmpty() ? StubServer.answer(0, "暂无访问记录", null) : StubServer.answer(1, "成功", rows);
        });
    }

    /** The owner's visits in the order they came, of one visitor (or all when null), only today's for type "today". */
    private static List<Store.Visit> visits(Store store, String ownerID, String unionID, String type) {
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        List<Store.Visit> list = new ArrayList<>();
        synchronized (store.visits) {
            for (Store.Visit visit : store.visits) {
                if (visit.ownerID != null && visit.ownerID.equals(ownerID)
                        && (unionID == null || unionID.equals(visit.unionID))
                        && (!"today".equals(type) || visit.time >= midnight.getTimeInMillis())) {
                    list.add(visit);
                }
            }
        }
        list.sort((a, b) -> Long.compare(a.time, b.time));
        return list;
    }

    /** The visits grouped by visitor, in the order of each visitor's first visit. */
    private static Map<String, List<Store.Visit>> visitors(List<Store.Visit> visits) {
        Map<String, List<Store.Visit>> byVisitor = new LinkedHashMap<>();
        for (Store.Visit visit : visits) {
            byVisitor.computeIfAbsent(visit.unionID, k -> new ArrayList<>()).add(visit);
        }
        return byVisitor;
    }

    private static int seconds(List<Store.Visit> visits) {
        int sum = 0;
        for (Store.Visit visit : visits) {
            sum += visit.seconds;
        }
        return sum;
    }
}

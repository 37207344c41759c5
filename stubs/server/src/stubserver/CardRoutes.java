// Part of the server stand-in (see StubServer): the user's card (getSelfInfo, the three
// updateSelfInfo sections, addProductInfo) and the visitors of its share page (getDeliver).
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CardRoutes {

    /** One user's card as saved: the fields of each section as the screens sent them. */
    public static class Card {
        public final Map<String, Object> user = new LinkedHashMap<>();
        public final Map<String, Object> meta = new LinkedHashMap<>();
        public final List<Map<String, Object>> product = new ArrayList<>();
    }

    /** The form fields each updateType saves, as sent (QrCode is answered as qrCode, the name the entity reads). */
    private static final String[] SELF_INFO = {"name", "email", "wechart", "address", "jobTitle", "headImgUrl", "firmName", "telephone", "QrCode"};
    private static final String[] RESUME_INFO = {"hometown", "school", "major", "education", "hobby", "resume", "resumeSource"};
    private static final String[] COMPANY_INFO = {"companyName", "companyMobile", "companyIntroduction", "companyUrl", "companyAddress", "companySource"};

    /** The cards by userID. */
    public static final Map<String, Card> cards = new ConcurrentHashMap<>();

    public static void register(StubServer s) {
        Store store = s.store;
        s.route("/Api3/User/getSelfInfo", req -> {
            String userID = req.get("userID");
            if (!store.isUser(userID)) {
                return StubServer.answer(0, "用户不存在", null);
            }
            Card card = card(userID);
            Map<String, Object> info = new LinkedHashMap<>();
            synchronized (card) {
                Map<String, Object> user = new LinkedHashMap<>(card.user);
                // The company the user gave on the basic-info screen (firmName) is the card's company line.
                user.put("companyName", card.user.get("firmName"));
                user.put("qrCode", user.remove("QrCode"));
                user.put("deliveryUrl", store.shareUrl("card", userID));
                info.put("user", user);
                info.put("meta", new LinkedHashMap<>(card.meta));
                info.put("product", new ArrayList<>(card.product));
            }
            List<Map<String, Object>> articles = new ArrayList<>();
            synchronized (store.articles) {
                for (Map<String, Object> row : store.articles) {
                    if (userID.equals(String.valueOf(row.get("userID")))) {
                        // Newest first: rows are added as they are made.
                        articles.add(0, Store.row("linkedTitle", row.get("linkedTitle"), "creTime", row.get("creTime"),
                                "linkedThumbnail", row.get("linkedThumbnail")));
                    }
                }
            }
            // No articles: the list is left out and the card hides its article section.
            if (!articles.isEmpty()) {
                info.put("articles", articles);
            }
            return StubServer.answer(1, "获取成功", info);
        });
        StubServer.Route update = req -> {
            String userID = req.get("userID");
            if (!store.isUser(userID)) {
                return StubServer.answer(0, "用户不存在", null);
            }
            Card card = card(userID);
            String type = String.valueOf(req.get("updateType"));
            synchronized (card) {
                switch (type) {
                    case "selfInfo":
                        save(req, SELF_INFO, card.user);
                        break;
                    case "resumeInfo":
                        save(req, RESUME_INFO, card.meta);
                        break;
                    case "companyInfo":
                        save(req, COMPANY_INFO, card.meta);
                        break;
                    default:
                        return StubServer.answer(0, "未知的修改类型", null);
                }
            }
            return StubServer.answer(1, "保存成功", null);
        };
        s.route("/Api3/User/updateSelfInfo", update);
        s.route("/Api/User/updateSelfInfo", update);
        s.route("/Api/User/addProductInfo", req -> {
            String userID = req.get("userID");
            if (!store.isUser(userID)) {
                return StubServer.answer(0, "用户不存在", null);
            }
            Card card = card(userID);
            synchronized (card) {
                card.product.add(Store.row("img", req.get("img"), "describe", req.get("describe")));
            }
            return StubServer.answer(1, "添加成功", null);
        });
        s.route("/Api3/Visitor/getDeliver", req -> {
            String userID = req.get("userID");
            // One row per visitor (unionID), in the order of their latest visit (the screen shows it reversed).
            Map<String, Map<String, Object>> rows = new LinkedHashMap<>();
            int clicks = 0;
            int seconds = 0;
            synchronized (store.visits) {
                for (Store.Visit visit : store.visits) {
                    if (!"card".equals(visit.kind) || !String.valueOf(userID).equals(visit.ownerID)) {
                        continue;
                    }
                    clicks++;
                    seconds += visit.seconds;
                    Map<String, Object> row = rows.remove(visit.unionID);
                    if (row == null) {
                        row = Store.row("click", 0, "viewingHours", "0");
                    }
                    rows.put(visit.unionID, row);
                    row.put("name", visit.nickName);
                    row.put("headerUrl", visit.headImgUrl);
                    row.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(visit.time)));
                    row.put("click", (Integer) row.get("click") + 1);
                    row.put("viewingHours", String.valueOf(Integer.parseInt((String) row.get("viewingHours")) + visit.seconds));
                }
            }
            if (rows.isEmpty()) {
                return StubServer.answer(0, "暂无访客", null);
            }
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("visitors", rows.size());
            info.put("clicks", String.valueOf(clicks));
            info.put("viewingHours", String.valueOf(seconds));
            info.put("user", new ArrayList<>(rows.values()));
            return StubServer.answer(1, "获取成功", info);
        });
    }

    private static Card card(String userID) {
        return cards.computeIfAbsent(userID, id -> new Card());
    }

    /** Saves the fields sent; "x", the app's "no value", empties a field. */
    private static void save(StubServer.Req req, String[] fields, Map<String, Object> into) {
        for (String field : fields) {
            if ("x".equals(req.get(field))) {
                into.remove(field);
            } else if (req.get(field) != null) {
                into.put(field, req.get(field));
            }
        }
    }
}

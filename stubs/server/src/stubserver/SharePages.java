// Part of the server stand-in (see StubServer): the share pages of a card, an article and a
// video. Opening one records a visit; the visitor's WeChat identity and the seconds viewed come
// as query parameters (unionID, nickName, headImgUrl, seconds), in place of WeChat's sign-in.
// The card page shows the card; given a phone, it records that sign-up as the card owner's
// invitation (see MyRoutes).
package stubserver;

import java.util.Map;

public class SharePages {

    static void register(StubServer s) {
        Store store = s.store;
        s.route("/share/card", req -> {
            String id = id(req);
            synchronized (store.invitations) {
                // One sign-up a phone per card owner.
                if (req.get("phone") != null && store.invitations.stream().noneMatch(
                        row -> id.equals(row.get("inviterID")) && req.get("phone").equals(row.get("phone")))) {
                    store.invitations.add(Store.row("inviterID", id, "phone", req.get("phone"),
                            "time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()), "award", "7天会员"));
                }
            }
            return page(store, "card", req, id, id, "名片", card(id));
        });
        s.route("/share/article", req -> {
            Map<String, Object> row = Store.find(store.articles, "id", id(req));
            return row == null ? "<html><body>no such article</body></html>"
                    : page(store, "article", req, id(req), (String) row.get("userID"), String.valueOf(row.get("linkedTitle")), "");
        });
        s.route("/share/video", req -> {
            Map<String, Object> row = Store.find(store.videos, "id", id(req));
            return row == null ? "<html><body>no such video</body></html>"
                    : page(store, "video", req, id(req), (String) row.get("userID"), String.valueOf(row.get("linkedTitle")), "");
        });
    }

    /** The card as its owner saved it: head image, name, job title, company, phone, address and email. */
    private static String card(String userID) {
        CardRoutes.Card card = CardRoutes.cards.get(userID);
        StringBuilder html = new StringBuilder();
        if (card != null) {
            synchronized (card) {
                if (card.user.get("headImgUrl") != null) {
                    html.append("<img src=\"").append(WriteRoutes.escape(String.valueOf(card.user.get("headImgUrl")))).append("\">");
                }
                for (String field : new String[]{"name", "jobTitle", "firmName", "telephone", "address", "email"}) {
                    if (card.user.get(field) != null) {
                        html.append("<p>").append(WriteRoutes.escape(String.valueOf(card.user.get(field)))).append("</p>");
                    }
                }
            }
        }
        return html.toString();
    }

    /** The page's id; the app adds its own "?type=..." to a link that already has a query. */
    private static String id(StubServer.Req req) {
        return req.get("id").split("\\?")[0];
    }

    private static String page(Store store, String kind, StubServer.Req req, String itemID, String ownerID, String title, String body) {
        if (req.get("unionID") != null && req.get("nickName") != null) {
            Store.Visit visit = new Store.Visit();
            visit.ownerID = ownerID;
            visit.kind = kind;
            visit.itemID = itemID;
            visit.title = title;
            visit.unionID = req.get("unionID");
            visit.nickName = req.get("nickName");
            visit.headImgUrl = req.get("headImgUrl");
            visit.seconds = req.get("seconds") == null ? 0 : Integer.parseInt(req.get("seconds"));
            visit.time = System.currentTimeMillis();
            store.visits.add(visit);
        }
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
    }
}

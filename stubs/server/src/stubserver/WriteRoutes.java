// Part of the server stand-in (see StubServer): the articles users release from a link or write
// themselves (rows of Store.articles), the count of their shares, and a page to turn into an
// article from its link.
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

public class WriteRoutes {

    static void register(StubServer s) {
        Store store = s.store;
        s.route("/Api3/Article/addLinkShare", req -> release(store, req, Store.row("externalLinks", req.get("externalLinks"))));
        // A written article; with libraryID (and articleID), a library article the user edited. Its
        // text is kept under a library_id of its own, from which getArticleDetail answers it.
        s.route("/Api3/Article/addImageTextShare", req -> release(store, req, Store.row(
                "library_id", store.newId(), "content", req.get("content"), "author", author(store, req.get("userID")))));
        // Sent when the user shares a released article: one forward more on its row.
        s.route("/Api/Article/editShareStatus", req ->
                Store.forward(Store.find(store.articles, "id", req.get("articleID")), "文章不存在", "分享成功"));
        // A page served here to turn into an article: its <title>, meta Description and first
        // picture are what the app reads. Its "query" parameter names the topic, as the address
        // of a topic or search page does.
        s.route("/page/demo", req -> {
            String topic = escape(req.get("query") == null ? "销售技巧" : req.get("query"));
            return "<html><head><meta charset=\"utf-8\"><title>" + topic + " - 演示文章</title>"
                    + "<meta name=\"Description\" content=\"关于" + topic + "的一篇演示文章\"></head>"
                    + "<body><h1>" + topic + "</h1><img src=\"" + store.image("3F7FBF") + "\"><p>正文</p></body></html>";
        });
    }

    /** Adds the user's article (the fields every release sends, plus extra) and answers Linkentity. */
    private static Object release(Store store, StubServer.Req req, Map<String, Object> extra) {
        if (!store.isUser(req.get("userID"))) {
            return StubServer.answer(0, "请先登录", null);
        }
        String id = store.newId();
        Map<String, Object> row = Store.row("id", id, "userID", req.get("userID"),
                "linkedTitle", req.get("linkedTitle"), "linkedDescribe", req.get("linkedDescribe"),
                "linkedThumbnail", req.get("linkedThumbnail"),
                "creTime", Store.time(System.currentTimeMillis()),
                "forwardingNumber", "0", "ADInsertionForm", req.get("ADInsertionForm"),
                "showStatus", req.get("showStatus"), "article_url", store.shareUrl("article", id));
        row.putAll(extra);
        store.articles.add(row);

        Map<String, Object> article = new LinkedHashMap<>();
        article.put("article_url", row.get("article_url"));
        article.put("articleID", id);
        article.put("linkedTitle", row.get("linkedTitle"));
        article.put("linkedDescribe", row.get("linkedDescribe"));
        article.put("linkedThumbnail", row.get("linkedThumbnail"));
        Map<String, Object> answer = StubServer.answer(1, "发布成功", null);
        answer.put("article", article);
        return answer;
    }

    /** The writer: the name on the card, else the phone. */
    private static Object author(Store store, String userID) {
        CardRoutes.Card card = userID == null ? null : CardRoutes.cards.get(userID);
        if (card != null && card.user.get("name") != null) {
            return card.user.get("name");
        }
        return store.isUser(userID) ? store.users.get(userID).phone : null;
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}

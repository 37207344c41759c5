// Part of the server stand-in (see StubServer): the article library (categories, one category's
// articles page by page, the banners over the first category, an article's content) from the
// data file's "articleCategories", "articles" and "banners", and a user sharing a library article
// (or a text users released, see WriteRoutes), which is saved as the user's article with its
// share page.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LibraryRoutes {

    public static void register(StubServer s) {
        Store store = s.store;
        s.route("/Api/Article/getClassification", req -> {
            List<Map<String, Object>> info = new ArrayList<>();
            for (JsonElement e : store.library.getAsJsonArray("articleCategories")) {
                JsonObject c = e.getAsJsonObject();
                info.add(Store.row("id", str(c, "id"), "name", str(c, "name")));
            }
            return StubServer.answer(1, "获取成功", info);
        });
        s.route("/Api/Article/getAllArticle", req -> {
            // One category's articles; a page past the end (or of an empty category) answers 0.
            int pageIndex = Integer.parseInt(req.get("pageIndex"));
            int pageSize = Integer.parseInt(req.get("pageSize"));
            List<JsonObject> all = new ArrayList<>();
            for (JsonElement e : store.library.getAsJsonArray("articles")) {
                if (str(e.getAsJsonObject(), "cID").equals(req.get("cID"))) {
                    all.add(e.getAsJsonObject());
                }
            }
            int from = (pageIndex - 1) * pageSize;
            if (pageIndex < 1 || from >= all.size()) {
                return StubServer.answer(0, "暂无更多数据", null);
            }
            List<Map<String, Object>> info = new ArrayList<>();
            for (JsonObject a : all.subList(from, Math.min(from + pageSize, all.size()))) {
                info.add(Store.row("ID", str(a, "ID"), "post_title", str(a, "post_title"),
                        "post_excerpt", str(a, "post_excerpt"), "post_date", str(a, "post_date"),
                        "post_img", store.image(str(a, "post_img"))));
            }
            return StubServer.answer(1, "获取成功", info);
        });
        s.route("/Api3/Article/getArticleBanner", req -> {
            // Each banner points at an article; its title and time are that article's.
            List<Map<String, Object>> info = new ArrayList<>();
            for (JsonElement e : store.library.getAsJsonArray("banners")) {
                JsonObject b = e.getAsJsonObject();
                JsonObject a = article(store, str(b, "articleID"));
                info.add(Store.row("bannerTitle", str(a, "post_title"), "time", str(a, "post_date"),
                        "bannerLink", store.image(str(b, "image")), "articleID", str(a, "ID")));
            }
            return StubServer.answer(1, "获取成功", info);
        });
        s.route("/Api/Article/getArticleDetail", req -> {
            Map<String, Object> a = detail(store, req.get("libraryID"));
            return a == null ? StubServer.answer(0, "文章不存在", null) : StubServer.answer(1, "获取成功", a);
        });
        s.route("/Api3/Article/shareMaterial", req -> {
            Map<String, Object> a = detail(store, req.get("libraryID"));
            if (a == null || !store.isUser(req.get("userID"))) {
                return StubServer.answer(0, a == null ? "文章不存在" : "用户不存在", null);
            }
            String id = store.newId();
            String url = store.shareUrl("article", id);
            store.articles.add(Store.row("id", id, "userID", req.get("userID"),
                    "linkedTitle", req.get("linkedTitle"), "linkedDescribe", req.get("linkedDescribe"),
                    "linkedThumbnail", req.get("linkedThumbnail"),
                    "creTime", Store.time(System.currentTimeMillis()),
                    "forwardingNumber", "0", "library_id", req.get("libraryID"), "content", a.get("content"), "author", a.get("author"),
                    "ADInsertionForm", req.get("ADInsertionForm"), "showStatus", req.get("showStatus"),
                    "article_url", url));
            Map<String, Object> answer = StubServer.answer(1, "发布成功", null);
            answer.put("article", Store.row("article_url", url, "articleID", id,
                    "linkedTitle", req.get("linkedTitle"), "linkedDescribe", req.get("linkedDescribe"),
                    "linkedThumbnail", req.get("linkedThumbnail")));
            return answer;
        });
    }

    /** The content and author of the library article with this ID, or of a text users released under it; or null. */
    private static Map<String, Object> detail(Store store, String id) {
        JsonObject a = article(store, id);
        if (a != null) {
            return Store.row("content", str(a, "content"), "author", str(a, "author"));
        }
        Map<String, Object> row = Store.find(store.articles, "library_id", id);
        return row == null ? null : Store.row("content", row.get("content"), "author", row.get("author"));
    }

    /** The library article with this ID, or null. */
    private static JsonObject article(Store store, String id) {
        JsonArray articles = store.library.getAsJsonArray("articles");
        for (JsonElement e : articles) {
            if (str(e.getAsJsonObject(), "ID").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }
}

// Part of the server stand-in (see StubServer): the poster and video library (categories with
// their sub-categories, one category's items page by page, today's posters) from library.json,
// and the shares: a poster shared counts in Store.posterShares, a video shared (from the library
// or uploaded) becomes the user's video in Store.videos with its share page.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PosterVideoRoutes {

    /** Public so that a test may put these routes back after replacing one. */
    public static void register(StubServer s) {
        Store store = s.store;
        s.route("/Api/Poster/getClassify", req -> listAnswer(categories(store, "posterCategories")));
        s.route("/Api/Video/getClassify", req -> listAnswer(categories(store, "videoCategories")));
        s.route("/Api/Poster/getPoster", req -> posters(s, req));
        s.route("/Api/Video/getVideo", req -> {
            List<Object> page = new ArrayList<>();
            for (JsonObject video : page(inCategory(store, "videoCategories", "videos", req.get("cID")), req)) {
                page.add(video(s, store, video));
            }
            return listAnswer(page);
        });
        s.route("/Api3/Poster/getToday", req -> {
            List<Object> today = new ArrayList<>();
            for (JsonElement poster : store.library.getAsJsonArray("posters")) {
                if (poster.getAsJsonObject().has("today") && poster.getAsJsonObject().get("today").getAsBoolean()) {
                    today.add(poster(store, poster.getAsJsonObject()));
                }
            }
            return listAnswer(today);
        });
        s.route("/Api/Poster/shareMaterial", req -> {
            JsonObject poster = byId(store, "posters", req.get("posterID"));
            if (poster == null) {
                return StubServer.answer(0, "海报不存在", null);
            }
            store.posterShares.add(Store.row("userID", req.get("userID"),
                    "link", store.image(poster.get("colour").getAsString()), "time", Store.time(System.currentTimeMillis())));
            return StubServer.answer(1, "分享成功", null);
        });
        s.route("/Api3/Video/shareMaterial", req -> {
            String videoID = null;
            String videoLink = req.get("externalLinks");
            if (!"original".equals(req.get("type"))) {
                JsonObject video = byId(store, "videos", req.get("videoMateID"));
                if (video == null) {
                    return StubServer.answer(0, "视频不存在", null);
                }
                videoID = video.get("ID").getAsString();
                videoLink = videoLink(s, video);
            }
            String id = store.newId();
            Map<String, Object> row = Store.row("id", id, "userID", req.get("userID"),
                    "linkedTitle", req.get("linkedTitle"), "linkedDescribe", req.get("linkedDescribe"),
                    "linkedThumbnail", req.get("linkedThumbnail"), "creTime", Store.time(System.currentTimeMillis()), "forwardingNumber", "0",
                    "video_id", videoID, "videoLink", videoLink, "externalLinks", req.get("externalLinks"),
                    "ADInsertionForm", req.get("ADInsertionForm"), "video_url", store.shareUrl("video", id));
            store.videos.add(row);
            Map<String, Object> answer = StubServer.answer(1, "发布成功", null);
            answer.put("article", Store.row("video_url", row.get("video_url"), "videoID", id,
                    "linkedTitle", row.get("linkedTitle"), "linkedDescribe", row.get("linkedDescribe"),
                    "linkedThumbnail", row.get("linkedThumbnail")));
            return answer;
        });
        s.route("/Api/Video/editShareStatus", req ->
                Store.forward(Store.find(store.videos, "id", req.get("videoID")), "视频不存在", "修改成功"));
    }

    /** One page of a poster category's posters; public so that a test may watch the pages asked. */
    public static Object posters(StubServer s, StubServer.Req req) {
        List<Object> page = new ArrayList<>();
        for (JsonObject poster : page(inCategory(s.store, "posterCategories", "posters", req.get("cID")), req)) {
            page.add(poster(s.store, poster));
        }
        return listAnswer(page);
    }

    /** Code 1 with the items, or 0 when there are none. */
    private static Map<String, Object> listAnswer(List<Object> items) {
        return items.isEmpty() ? StubServer.answer(0, "暂无数据", null) : StubServer.answer(1, "获取成功", items);
    }

    private static List<Object> categories(Store store, String key) {
        List<Object> list = new ArrayList<>();
        for (JsonElement element : store.library.getAsJsonArray(key)) {
            JsonObject category = element.getAsJsonObject();
            List<Object> sons = new ArrayList<>();
            for (JsonElement son : category.getAsJsonArray("son")) {
                sons.add(Store.row("id", son.getAsJsonObject().get("id").getAsString(),
                        "name", son.getAsJsonObject().get("name").getAsString()));
            }
            list.add(Store.row("id", category.get("id").getAsString(), "name", category.get("name").getAsString(),
                    "icon", store.image(category.get("icon").getAsString()), "son", sons));
        }
        return list;
    }

    /** The items of a category and of its sub-categories, in the data file's order. */
    private static List<JsonObject> inCategory(Store store, String categoriesKey, String itemsKey, String cID) {
        Set<String> ids = new HashSet<>();
        ids.add(cID);
        for (JsonElement element : store.library.getAsJsonArray(categoriesKey)) {
            JsonObject category = element.getAsJsonObject();
            if (category.get("id").getAsString().equals(cID)) {
                for (JsonElement son : category.getAsJsonArray("son")) {
                    ids.add(son.getAsJsonObject().get("id").getAsString());
                }
            }
        }
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement element : store.library.getAsJsonArray(itemsKey)) {
            if (ids.contains(element.getAsJsonObject().get("cID").getAsString())) {
                items.add(element.getAsJsonObject());
            }
        }
        return items;
    }

    /** Page pageIndex (from 1) of pageSize items. */
    private static List<JsonObject> page(List<JsonObject> items, StubServer.Req req) {
        int size = Integer.parseInt(req.get("pageSize"));
        int from = (Integer.parseInt(req.get("pageIndex")) - 1) * size;
        return from >= items.size() ? new ArrayList<>() : items.subList(from, Math.min(from + size, items.size()));
    }

    private static JsonObject byId(Store store, String key, String id) {
        for (JsonElement element : store.library.getAsJsonArray(key)) {
            if (element.getAsJsonObject().get("ID").getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** A poster as Posterentity.InfoBean; linktwo (the picture to edit, when not the poster itself) is "" when none. */
    private static Map<String, Object> poster(Store store, JsonObject poster) {
        return Store.row("ID", poster.get("ID").getAsString(), "title", poster.get("title").getAsString(),
                "linkone", store.image(poster.get("colour").getAsString()),
                "linktwo", poster.has("colourtwo") ? store.image(poster.get("colourtwo").getAsString()) : "");
    }

    /** A video as Voideentity.InfoBean. */
    private static Map<String, Object> video(StubServer s, Store store, JsonObject video) {
        return Store.row("ID", video.get("ID").getAsString(), "title", video.get("title").getAsString(),
                "intro", video.get("intro").getAsString(), "link", videoLink(s, video),
                "img", store.image(video.get("colour").getAsString()));
    }

    /** The video file's address on this server (not served: the player can't decode here). */
    private static String videoLink(StubServer s, JsonObject video) {
        return s.url() + "/video/" + video.get("ID").getAsString() + ".mp4";
    }

}

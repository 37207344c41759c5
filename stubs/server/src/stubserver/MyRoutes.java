// Part of the server stand-in (see StubServer): the 我的 tab's calls: the precise-customer
// thresholds, the feedback, and the user's invitations (recorded by the card share page, see
// SharePages).
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MyRoutes {

    private static final Map<StubServer, MyRoutes> ALL = new ConcurrentHashMap<>();

    /** userID to the thresholds: click, visits, residenceTime. */
    public final Map<String, Map<String, Object>> definitions = new ConcurrentHashMap<>();
    /** The feedback: content, contact, resourceUrl, time. */
    public final List<Map<String, Object>> suggestions = Collections.synchronizedList(new ArrayList<>());

    public static MyRoutes of(StubServer s) {
        return ALL.get(s);
    }

    static void register(StubServer s) {
        MyRoutes my = new MyRoutes();
        ALL.put(s, my);
        Store store = s.store;
        s.route("/Api/User/preciseCustomerDefinition", req -> {
            String userID = req.get("userID");
            if (!store.isUser(userID)) {
                return StubServer.answer(0, "用户不存在", null);
            }
            my.definitions.put(userID, Store.row("click", Integer.parseInt(req.get("click")),
                    "visits", Integer.parseInt(req.get("visits")), "residenceTime", Integer.parseInt(req.get("residenceTime"))));
            return StubServer.answer(1, "设置成功", null);
        });
        s.route("/Api/User/addSuggestions", req -> {
            if (req.get("content") == null || req.get("content").isEmpty()) {
                return StubServer.answer(0, "请填写宝贵意见", null);
            }
            my.suggestions.add(Store.row("content", req.get("content"), "contact", req.get("contact"),
                    "resourceUrl", req.get("resourceUrl"), "time", System.currentTimeMillis()));
            return StubServer.answer(1, "提交成功，感谢您的反馈", null);
        });
        s.route("/Api/User/myFriend", req -> {
            List<Map<String, Object>> friends = new ArrayList<>();
            synchronized (store.invitations) {
                for (Map<String, Object> row : store.invitations) {
                    if (row.get("inviterID").equals(req.get("userID"))) {
                        friends.add(Store.row("phone", row.get("phone"), "time", row.get("time"), "award", row.get("award")));
                    }
                }
            }
            Collections.reverse(friends);
            return StubServer.answer(1, "获取成功", friends);
        });
    }
}

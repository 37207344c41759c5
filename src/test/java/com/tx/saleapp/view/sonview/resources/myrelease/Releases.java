package com.tx.saleapp.view.sonview.resources.myrelease;

import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tx.saleapp.util.SharedUtil;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;
import stubserver.Store;

/** What the tests of my releases share: a logged-in user, released rows, visits and list rows. */
public class Releases {

    public static String login(StubServer server, String phone) {
        Store.User u = server.store.userByPhone(phone);
        SharedUtil.putString("userID", u.userID);
        SharedUtil.putString("phonenumber", u.phone);
        SharedUtil.putString("artifact", u.artifact);
        return u.userID;
    }

    /** A row as the releasing routes add it to store.articles or store.videos. */
    public static Map<String, Object> add(StubServer server, List<Map<String, Object>> rows, String userID,
                                          String title, String creTime, String forwards, Object... more) {
        String id = server.store.newId();
        Map<String, Object> row = Store.row("id", id, "userID", userID, "linkedTitle", title,
                "linkedDescribe", title + "摘要", "linkedThumbnail", server.store.image("3F7FBF"),
                "creTime", creTime, "forwardingNumber", forwards);
        for (int i = 0; i < more.length; i += 2) {
            row.put((String) more[i], more[i + 1]);
        }
        rows.add(row);
        return row;
    }

    /** Opens the share page as a visitor would. */
    public static void visit(StubServer server, String kind, Object id, String union, String nick, int seconds) throws Exception {
        try (InputStream in = new URL(server.store.shareUrl(kind, String.valueOf(id)) + "&unionID=" + union
                + "&nickName=" + URLEncoder.encode(nick, "UTF-8") + "&headImgUrl=" + URLEncoder.encode(server.store.image("BF7F3F"), "UTF-8")
                + "&seconds=" + seconds).openStream()) {
            while (in.read() >= 0) { }
        }
    }

    /**
     * Pull to refresh: the refresh the layout starts when pulled. (Here the window draws no
     * frames, so the spinner's animation, whose end starts it on a device, never ends.)
     */
    public static void pull(View refreshLayout) throws Exception {
        java.lang.reflect.Field listener = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(refreshLayout)).onRefresh();
    }

    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T page(AppCompatActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError(type);
    }

    /** The bound row views of a list, after a layout pass. */
    public static List<View> rows(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 5000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            rows.add(rv.findViewHolderForAdapterPosition(i).itemView);
        }
        return rows;
    }

    public static List<String> texts(RecyclerView rv, int id) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(rv)) {
            texts.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return texts;
    }
}

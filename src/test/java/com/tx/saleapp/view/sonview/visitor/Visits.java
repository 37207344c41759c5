package com.tx.saleapp.view.sonview.visitor;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tx.saleapp.util.SharedUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;
import stubserver.Store;

/** What the visitor tests share: a logged-in user, recorded visits, the rows a list shows. */
public class Visits {

    /** Logs the user of this phone in as the login screen does; answers the userID. */
    public static String login(StubServer server, String phone) {
        Store.User u = server.store.userByPhone(phone);
        SharedUtil.putString("userID", u.userID);
        SharedUtil.putString("phonenumber", u.phone);
        SharedUtil.putString("artifact", u.artifact);
        return u.userID;
    }

    /** A visit of the owner's shared page, minutesAgo before now. */
    public static void add(StubServer server, String owner, String kind, String title, String unionID,
                           String nickName, int seconds, long minutesAgo) {
        Store.Visit v = new Store.Visit();
        v.ownerID = owner;
        v.kind = kind;
        v.itemID = title;
        v.title = title;
        v.unionID = unionID;
        v.nickName = nickName;
        v.headImgUrl = server.store.image("3366CC");
        v.seconds = seconds;
        v.time = System.currentTimeMillis() - minutesAgo * 60000;
        server.store.visits.add(v);
    }

    /** The text of view id in each row the list shows, top to bottom. */
    public static List<String> column(RecyclerView list, int id) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** A pull on the refresh layout: what SwipeRefreshLayout calls when the pull is let go. */
    public static void pull(View refreshLayout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refreshLayout)).onRefresh();
    }
}

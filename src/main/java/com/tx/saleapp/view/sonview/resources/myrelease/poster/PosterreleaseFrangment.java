/*
 * Shows the signed-in user's released posters as a list grouped by day. onCreateView sets up the
 * list, pull-to-refresh and image taps, then calls getreleaseposter. That method signs the userID,
 * fetches on an IO thread and regroups the result on the main thread. After reversing the items,
 * it collects each run of consecutive items with the same stringtodate label into one
 * Posterdatelistentity, so a day's posters share a group only if the server returns them next to
 * each other. Errors and non-1 codes hide the list and show a message in tv_no_date.
 */
package com.tx.saleapp.view.sonview.resources.myrelease.poster;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tx.saleapp.R;
import com.tx.saleapp.adapter.PosterreleaseAdapter;
import com.tx.saleapp.api.ApiRetrofit;
import com.tx.saleapp.entity.Posterdatelistentity;
import com.tx.saleapp.entity.ReleasePosterentity;
import com.tx.saleapp.util.SharedUtil;
import com.tx.saleapp.util.sin.SignForInster;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PosterreleaseFrangment extends Fragment {

    private RecyclerView recyclerView;
    private PosterreleaseAdapter adapter;

    private RefreshLayout refreshLayout;

    private TextView tv_no_date; //没有数据

    /**
     * Stores the title under "str" in the fragment arguments; no code in this class reads it back.
     */
    public static PosterreleaseFrangment getInstance(String title) {
        PosterreleaseFrangment sf = new PosterreleaseFrangment();
        Bundle bundle = new Bundle();
        bundle.putString("str", title);
        sf.setArguments(bundle);
        return sf;

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_posterrelease, null);

        tv_no_date=view.findViewById(R.id.tv_no_date);
        recyclerView=view.findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager( getContext(),LinearLayoutManager.VERTICAL,false));

        adapter=new PosterreleaseAdapter(getContext());
        recyclerView.setAdapter(adapter);

        refreshLayout=view.findViewById(R.id.refreshLayout);
        // Pull-to-refresh reruns the same request; each subscriber outcome calls finishRefresh so
        // the spinner stops.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
              getreleaseposter();
            }
        });

        adapter.setOnItemClickListener(new PosterreleaseAdapter.OnItemClickListener() {
            @Override
            public void onClick(View itemview, int position) {

            }
            @Override
            public void onLongClick(View itemview, int position) {

            }

            // Image taps open ImageviewActivity with the tapped URL under the "urlimage" extra.
            @Override
            public void onClickurl(String url) {
                Intent intent=new Intent(getContext(),ImageviewActivity.class);
                intent.putExtra("urlimage",url);
                startActivity(intent);
            }
        });



        getreleaseposter();
        return view;
    }
    private void getreleaseposter() {
        // The TreeMap keeps keys in ascending order before the map is passed to signForInspiry, so
        // the signature input has a fixed key order as more keys are added.
        Map<String, String> map = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });
        map.put("userID", SharedUtil.getString("userID"));

        String sign = SignForInster.signForInspiry(map);

        // The userID goes out both as a plain parameter and inside the signature; the work runs on
        // the IO scheduler and results arrive on the main thread, where views may be touched.
        ApiRetrofit.getInstance().getApiService().ReleasePoster(SharedUtil.getString("userID"), sign)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ReleasePosterentity>() {
                    @Override
                    public void onCompleted() {
                        // Under the RxJava contract onCompleted follows a successful stream and is
                        // not called after onError, which is why onError also ends the refresh,
                        // marking it failed.
                        refreshLayout.finishRefresh();
                    }

                    @Override
                    public void onError(Throwable e) {
                        System.out.println(e);
                        tv_no_date.setVisibility(View.VISIBLE);
                        tv_no_date.setText("网络故障，请检查网络");
                        refreshLayout.finishRefresh(false);
                        recyclerView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(ReleasePosterentity posterentity) {
                        System.out.println(posterentity);
                        Log.d("prints", getClass().getSimpleName() + ">>>>------------->" + posterentity);
                        // Code 1 is the only value treated as success; any other code shows the
                        // "go release a poster" prompt instead.
                        if (posterentity.getCode() == 1) {
                            tv_no_date.setVisibility(View.GONE);
                            String predate = null;

                            List<ReleasePosterentity.InfoBean> posterdata = new ArrayList<>();
                            List<Posterdatelistentity> newdata = new ArrayList<>();
                            // Reverses the entity's own list in place, so the groups come out in
                            // the opposite of the server's order.
                            Collections.reverse(posterentity.getInfo());
                            for (ReleasePosterentity.InfoBean newsinfobean : posterentity.getInfo()) {
                                try {
                                    // Trace: times A and B today and C on March 5 give A added and
                                    // predate "今天", then B added, then C differs, so ("今天",[A,B])
                                    // is flushed, a fresh list starts and C goes in with predate
                                    // "3月5日".
                                    if (predate!=null){
                                        if (!predate.equals(stringtodate(newsinfobean.getTime()))){
                                            newdata.add(new Posterdatelistentity(predate, posterdata));
                                            posterdata = new ArrayList<>();
                                            Log.d("print", getClass().getSimpleName() + ">>>>----x--------->" + stringtodate(newsinfobean.getTime()));
                                        }
                                    }

                                    posterdata.add(newsinfobean);
                                    Log.d("print", getClass().getSimpleName() + ">>>>------------->" + predate);
                                    predate = stringtodate(newsinfobean.getTime());
                                } catch (ParseException e1) {
                                    e1.printStackTrace();
                                }
                            }
                            // Flushes the last open group, e.g. ("3月5日",[C]) from the trace above.
                            // predate stays null only if no time parsed, and then the adapter gets
                            // an empty list.
                            if (predate != null) {
                                newdata.add(new Posterdatelistentity(predate, posterdata));
                                Log.d("print", getClass().getSimpleName() + ">>>>-----最后一次-------->");
                            }
                            Log.d("print", getClass().getSimpleName() + ">>>>------------->" + newdata.toString());
                            recyclerView.setVisibility(View.VISIBLE);
                            adapter.setDatas(newdata);
                        } else {
                            recyclerView.setVisibility(View.GONE);
                            tv_no_date.setVisibility(View.VISIBLE);
                            tv_no_date.setText("快去发布海报吧");
                        }
                    }
                });
    }
    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the default time zone. It returns "今天" for the current
     * calendar day, otherwise month and day such as "3月5日". Calendar.MONTH is zero-based, hence
     * the +1, and no year is included, so the same date in different years gets the same label.
     */
    public static String stringtodate(String str) throws ParseException {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = formatter.parse(str);
        long millis = date.getTime();
        if (isThisTime(millis,"yyyy-MM-dd")){
            return  "今天";
        }else {
            Calendar mCalendar = Calendar.getInstance();
            mCalendar.setTimeInMillis(millis);
            return (mCalendar.get(Calendar.MONTH)+1) +"月"+ mCalendar.get(Calendar.DAY_OF_MONTH)+"日";

        }
    }
    /**
     * Formats both instants with the given pattern and compares the strings, so the pattern sets
     * the granularity: "yyyy-MM-dd" tests the same calendar day, and "yyyy-MM" would test the same
     * month.
     */
    public static boolean isThisTime(long time, String pattern) {
        Date date = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        String param = sdf.format(date);//参数时间
        String now = sdf.format(new Date());//当前时间
        if (param.equals(now)) {
            return true;
        }
        return false;
    }


}

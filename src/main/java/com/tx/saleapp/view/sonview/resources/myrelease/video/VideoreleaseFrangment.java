/*
 * Shows the signed-in user's own published videos in a pull-to-refresh list and lets the user
 * reorder them by creation time or by forwarding count. getreleasevideo signs the stored userID
 * and fetches the list on an IO thread. On the main thread it fills the adapter and keeps the
 * response in myrelease and the items in datas. The two sort tabs sort datas in place, hand it
 * back to the adapter and scroll to the top through MoveToPosition, but they do nothing until a
 * successful load has set datas. Tapping an item opens ContentVideoActivity with that item, and
 * the search button passes the whole response to SearchVideoActivity.
 */
package com.tx.saleapp.view.sonview.resources.myrelease.video;

import android.content.Intent;
import android.graphics.Typeface;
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
import android.widget.Toast;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tx.saleapp.R;
import com.tx.saleapp.adapter.VideoreleaseAdapter;
import com.tx.saleapp.api.ApiRetrofit;
import com.tx.saleapp.entity.Myrelease;
import com.tx.saleapp.util.SharedUtil;
import com.tx.saleapp.util.sin.SignForInster;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 个人的视频发布
 */
public class VideoreleaseFrangment extends Fragment {
    private  RecyclerView recyclerView;
    private  LinearLayoutManager manager;
    private  VideoreleaseAdapter adapter;
    private RefreshLayout refreshLayout;
    /**
     * Items of the last response with code 1. This is null until such a response arrives, and the
     * two tabs sort it in place.
     */
    List<Myrelease.InfoBean> datas;
    private TextView getteslist;
    private TextView timelist;
    private TextView tv_no_date;
    /**
     * The last response of any code, kept for the search button, which also needs its info list to
     * be non-null.
     */
    Myrelease myrelease;
    /**
     * The latest list request. Each call of getreleasevideo replaces it, and onDestroyView
     * unsubscribes it so no callback writes to views that are gone.
     */
    private Subscription subscription;
    /**
     * Creates the fragment with the given string stored in its arguments under the key str.
     */
    public static VideoreleaseFrangment getInstance(String str){
     VideoreleaseFrangment frangment =new VideoreleaseFrangment();
        Bundle bundle=new Bundle();
        bundle.putString("str",str);
        frangment.setArguments(bundle);
        return frangment;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_videorelease,null);
        tv_no_date=view.findViewById(R.id.tv_no_date);
        recyclerView=view.findViewById(R.id.recyclermyrelease);
        manager=new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);
        adapter=new VideoreleaseAdapter(getContext());
        recyclerView.setAdapter(adapter);
        refreshLayout=view.findViewById(R.id.refreshLayout);
        // Pull-to-refresh reloads from the server and marks the time tab as the active one. The
        // request's onCompleted or onError closes the refresh indicator.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                getreleasevideo();
                getteslist.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                getteslist.setTextColor(getResources().getColor(R.color.colortexts));
                timelist.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                timelist.setTextColor(getResources().getColor(R.color.colortextzhuanye));
            }
        });
        adapter.setOnItemClickListener(new VideoreleaseAdapter.OnItemClickListener() {
            @Override
            public void onClick(View view, Myrelease.InfoBean infoBean) {
                Intent intent = new Intent(getContext(), ContentVideoActivity.class);
                intent.putExtra("Myrelease",infoBean);
                startActivity(intent);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        });
        timelist=view.findViewById(R.id.sort);
        // The time tab highlights itself, dims the forwards tab, then sorts newest first, but only
        // if a list has been loaded.
        timelist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getteslist.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                getteslist.setTextColor(getResources().getColor(R.color.colortexts));
                timelist.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                timelist.setTextColor(getResources().getColor(R.color.colortextzhuanye));
               if (datas!=null){
                   sortByTime(datas);
                   adapter.setDatas(datas);
                   MoveToPosition(manager,recyclerView,0);
               }
            }
        });

        getteslist=view.findViewById(R.id.getteslist);
        // The forwards tab mirrors the time tab: it highlights itself, dims the other tab and
        // sorts by forwarding count when data exists.
        getteslist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timelist.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                timelist.setTextColor(getResources().getColor(R.color.colortexts));
                getteslist.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                getteslist.setTextColor(getResources().getColor(R.color.colortextzhuanye));
               if (datas!=null){
                   sortByForwards(datas);
                   adapter.setDatas(datas);
                   MoveToPosition(manager,recyclerView,0);
               }
            }
        });
        view.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Search opens only once a response with an info list has arrived; otherwise a
                // toast prompts the user to publish.
                if (myrelease != null && myrelease.getInfo() != null) {
                    Intent intent=new Intent(getActivity(), SearchVideoActivity.class);
                    intent.putExtra("search",myrelease);
                    startActivity(intent);
                }else{
                    Toast.makeText(getContext(), "快去发布视频吧", Toast.LENGTH_SHORT).show();
                }
            }
        });
      // The first load starts only after every view and listener exists, since the callbacks write
      // to those views.
      getreleasevideo();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        subscription.unsubscribe();
    }

    private void getreleasevideo() {
        // Keys are kept in ascending String order, and the signing helper receives them in that
        // order. With only userID present, the map holds a single entry.
        Map<String,String> map=new TreeMap<String, String>(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });
        map.put("userID", SharedUtil.getString("userID"));
        // The signature is computed from the same userID that is sent with the request.
        String sign = SignForInster.signForInspiry(map);
        subscription = ApiRetrofit.getInstance().getApiService().ReleaseVideo(SharedUtil.getString("userID"),sign)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Myrelease>() {
                    @Override
                    public void onCompleted() {
                        // Closes the refresh indicator after a successful stream; onNext has
                        // already set the list.
                        refreshLayout.finishRefresh();
                    }

                    @Override
                    public void onError(Throwable e) {
                        System.out.println(e);
                        // Any failure swaps the list for the network message and closes the
                        // refresh indicator as failed. datas and myrelease keep their earlier
                        // values, so the sort tabs and search still act on the previous load.
                        tv_no_date.setVisibility(View.VISIBLE);
                        tv_no_date.setText("网络故障，请检查网络");
                        recyclerView.setVisibility(View.GONE);
                        refreshLayout.finishRefresh(false);
                    }

                    @Override
                    public void onNext(Myrelease myrelease) {
                        System.out.println(myrelease);
                        Log.d("printm",getClass().getSimpleName()+">>>>------------->"+myrelease.toString());
                        // Stored before the code check, so search sees even a response whose code
                        // is not 1.
                        VideoreleaseFrangment.this.myrelease=myrelease;
                        // Code 1 shows the list. Any other code shows the publish prompt instead
                        // and leaves datas as it was.
                        if (myrelease.getCode() == 1) {
                            tv_no_date.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            datas = myrelease.getInfo();

                            adapter.setDatas(datas);
                        }else{
                            recyclerView.setVisibility(View.GONE);
                            tv_no_date.setVisibility(View.VISIBLE);
                            tv_no_date.setText("快去发布视频吧");
                        }

                    }
                });

    }

    /**
     * 按转发数从高到低排序
     * @param datas
     */
    private static void sortByForwards(List<Myrelease.InfoBean> datas) {
        // Orders by forwarding count, highest first, parsing each count string as an int. For
        // counts 5 and 12, compare(5, 12) returns 12 - 5 = 7, so 5 goes after 12.
        Collections.sort(datas, new Comparator<Myrelease.InfoBean>() {
            @Override
            public int compare(Myrelease.InfoBean o1, Myrelease.InfoBean o2) {
                return Integer.parseInt(o2.getForwardingNumber())-Integer.parseInt(o1.getForwardingNumber());
            }
        });
    }

    /**
     * 排序
     * @param datas
     */
    private static void sortByTime(List<Myrelease.InfoBean> datas) {
        Collections.sort(datas, new Comparator<Myrelease.InfoBean>() {
             // One formatter is made per sort call and shared by every comparison of that sort.
             SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            @Override
            public int compare(Myrelease.InfoBean o1, Myrelease.InfoBean o2) {
              long firstTime;
              long secondTime;
                try {
                    firstTime = sdf.parse(o1.getCreTime()).getTime();
                    secondTime = sdf.parse(o2.getCreTime()).getTime();
                    Log.d("printm",getClass().getSimpleName()+">>>>------------->"+firstTime+secondTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                    return 0;
                }
                // Returns 1 when o2 is newer, which places o1 after it, so the newest item comes
                // first. Equal times give 0.
                if (secondTime>firstTime){
                return 1;}else {
                    return secondTime<firstTime?-1:0;
                }
            }
        });
    }

    /**
     * RecyclerView 移动到当前位置，
     *
     * @param manager 设置RecyclerView对应的manager
     * @param mRecyclerView 当前的RecyclerView
     * @param n  要跳转的位置
     */
    public static void MoveToPosition(LinearLayoutManager manager, RecyclerView mRecyclerView, int n) {
        // Picks one of three scrolls by where n lies against the visible range. With items 3 to 8
        // visible, n = 0 jumps with scrollToPosition, n = 5 scrolls the child at index 2 to the
        // top, and n = 10 jumps again. With an empty list both positions are -1
        // (RecyclerView.NO_POSITION), so n = 0 falls to the last branch.
        int firstItem = manager.findFirstVisibleItemPosition();
        int lastItem = manager.findLastVisibleItemPosition();
        if (n <= firstItem) {
            mRecyclerView.scrollToPosition(n);
        } else if (n <= lastItem) {
            // Child indexes count from the first visible item, so n - firstItem picks the view of
            // item n. Scrolling by its top offset brings it to the top edge.
            int top = mRecyclerView.getChildAt(n - firstItem).getTop();
            mRecyclerView.scrollBy(0, top);
        } else {
            mRecyclerView.scrollToPosition(n);
        }
    }

}

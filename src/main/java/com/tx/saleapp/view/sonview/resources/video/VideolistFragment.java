/*
 * Shows one category's videos as a two-column grid with pull-to-refresh and load-more. The
 * category id arrives through the arguments built by getInstance and is read once the activity
 * exists, which triggers the first page load. Every request goes through getvoidelist, which signs
 * its parameters and appends the result to the adapter. The page counter decides which page is
 * asked for next, and whether a failure or empty reply replaces the grid with a message or only
 * ends loading.
 */
package com.tx.saleapp.view.sonview.resources.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tx.saleapp.R;
import com.tx.saleapp.adapter.VoideAdapter;
import com.tx.saleapp.api.ApiRetrofit;
import com.tx.saleapp.entity.Voideentity;
import com.tx.saleapp.util.sin.SignForInster;

import java.util.Comparator;
import java.util.TreeMap;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class VideolistFragment extends Fragment {
    private RecyclerView recyclerView;
    private VoideAdapter voideAdapter;
    /**
     * Category id read from the arguments; null until onActivityCreated, so refresh and load-more
     * depend on it having run.
     */
    private String id;
    private TextView tv_no_date;
    private RefreshLayout refreshLayout;
    /**
     * Next page to request, counting from 1. It moves forward only when a request completes, so a
     * failed request retries the same page.
     */
    private int page=1;
    /**
     * The page request in flight, unsubscribed when the view is destroyed.
     */
    private Subscription subscription;
    public VideolistFragment() {
        // Required empty public constructor
    }
    /**
     * Stores the category id under "str", the key onActivityCreated reads it back from.
     */
    public static VideolistFragment getInstance(String str){
        VideolistFragment videolistFragment=new VideolistFragment();
        Bundle bundle=new Bundle();
        bundle.putString("str",str);
        videolistFragment.setArguments(bundle);
        return videolistFragment;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View inflate = inflater.inflate(R.layout.fragment_voidelist, container, false);
        tv_no_date = inflate.findViewById(R.id.tv_no_date);
        recyclerView = inflate.findViewById(R.id.rv);
        // Two tiles per row.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(),2));
        voideAdapter = new VoideAdapter(getContext());
        // A new, empty adapter starts again from the first page.
        page=1;
        recyclerView.setAdapter(voideAdapter);
        // Tapping a tile opens the release screen filled with that video's title, intro, link,
        // cover image and ID.
        voideAdapter.setOnItemClickListener(new VoideAdapter.OnItemClickListener() {
            @Override
            public void onClick(View view, Voideentity.InfoBean data) {
                Intent intent = new Intent(getContext(), ReleaseVoideActivity.class);
                intent.putExtra("titlename", data.getTitle());
                intent.putExtra("describe", data.getIntro());
                intent.putExtra("url", data.getLink());
                intent.putExtra("imageurl", data.getImg());
                intent.putExtra("ID", data.getID());
                startActivity(intent);
            }

            @Override
            public void onLongClick(View view, int postion) {

            }
        });
        refreshLayout = inflate.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Restarts at page 1. voideAdapter.refresh runs before the fetch, whose items
                // addDatas then appends.
                page=1;
                voideAdapter.refresh();
                getvoidelist(id);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Load-more asks for whatever page the counter holds now.
                getvoidelist(id);
            }
        });
        return inflate;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reading the id here instead of in onCreateView makes the first load wait until the
        // activity exists.
        id=getArguments().getString("str");
        Log.d("print", getClass().getSimpleName() + ">>>>-id----视频-------->"+id);
        getvoidelist(id);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    private void getvoidelist(final String cid) {
        // Keys stay in ascending String order, so the signature is built over a fixed sequence:
        // cID, dataType, pageIndex, pageSize.
        TreeMap<String, String> params = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return lhs.compareTo(rhs);
            }
        });
        params.put("dataType","only");
        params.put("pageIndex",""+page);
        params.put("pageSize","10");
        params.put("cID",cid);
        String sign = SignForInster.signForInspiry(params);
        // The query values must match those in params, since sign is computed from the map;
        // changing one without the other makes them disagree.
        subscription = ApiRetrofit.getInstance().getApiService().getvoidelist("only",""+page,"10",cid,sign)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Voideentity>() {
                    @Override
                    public void onCompleted() {
                        // onCompleted follows onNext only when no error occurred, so page advances
                        // once per answered request, including replies whose code is not 1. After
                        // page 1 loads, the next load-more asks for page 2.
                        page++;
                        refreshLayout.finishRefresh();
                    }

                    @Override
                    public void onError(Throwable e) {
                        System.out.println(e);
                        // Both indicators are ended as failed, since either a refresh or a
                        // load-more may have started this request.
                        refreshLayout.finishLoadMore(false);
                        refreshLayout.finishRefresh(false);
                        // A later page's error keeps the videos already shown.
                        if (page == 1) {
                            tv_no_date.setVisibility(View.VISIBLE);
                            tv_no_date.setText("网络故障,请检查网络");
                            recyclerView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onNext(Voideentity voideentity) {
                        System.out.println(voideentity);
                        Log.d("print", getClass().getSimpleName() + ">>>>------------->" + voideentity.toString());
                        // Code 1 means videos came back; they are appended, so page 2 lands below
                        // page 1 in the grid.
                        if (voideentity.getCode() == 1){
                            refreshLayout.finishLoadMore();
                            recyclerView.setVisibility(View.VISIBLE);
                            tv_no_date.setVisibility(View.GONE);
                            voideAdapter.addDatas(voideentity.getInfo());
                        }else {
                            // Any other code on the first page shows the empty message; on later
                            // pages it ends load-more with no more data.
                            if(page==1){
                                recyclerView.setVisibility(View.GONE);
                                tv_no_date.setVisibility(View.VISIBLE);
                                tv_no_date.setText("暂无热门视频");
                            }else {
                                refreshLayout.finishLoadMoreWithNoMoreData();
                            }
                        }
                    }
                });
    }
}

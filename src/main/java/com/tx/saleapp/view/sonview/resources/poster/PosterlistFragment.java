/*
 * Shows one poster category in a two-column grid, fetched from the server six at a time, and opens
 * a tapped poster in the image editor. The category comes in as a serialized argument from
 * getInstance and is read in onActivityCreated, which loads the first page. Pull-to-refresh and
 * sub-type taps reset page to 1 and clear the adapter; load-more just requests the current page,
 * and page advances only in onCompleted. A tapped poster gets a fresh output path, the editor runs
 * for a result, and on RESULT_OK the path and poster id are handed to PosterShareActivity.
 */
package com.tx.saleapp.view.sonview.resources.poster;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tx.saleapp.R;
import com.tx.saleapp.adapter.PosterAdapter;
import com.tx.saleapp.api.ApiRetrofit;
import com.tx.saleapp.entity.Posterentity;
import com.tx.saleapp.entity.Postretypeentity;
import com.tx.saleapp.util.SharedUtil;
import com.tx.saleapp.util.sin.SignForInster;

import java.io.File;
import java.util.Comparator;
import java.util.TreeMap;
import java.util.UUID;

import me.kareluo.imaging.IMGEditActivity;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PosterlistFragment extends Fragment {
    private TextView tv_no_date;
    private RecyclerView recyclerView;
    private PosterAdapter posterAdapter;
    /**
     * One-based index of the next page to request; onCompleted increments it, so after a finished
     * request it names the following page.
     */
    private int page = 1;
    /**
     * Category id sent as cID; replaced when the adapter reports a sub-type through ontypeid.
     */
    private String id;
    private RefreshLayout refreshLayout;
    private LinearLayout hotizontascroll;
    /**
     * Request code for the editor; onActivityResult matches on it.
     */
    public static final int REQ_IMAGE_EDIT = 0x11;
    /**
     * File the editor writes to, replaced on every tap.
     */
    private String outpath;
    private String posterID;
    /**
     * The page request in flight, unsubscribed when the view is destroyed.
     */
    private Subscription subscription;

    /**
     * onActivityCreated reads this "str" argument and casts it back with no null check, so the
     * fragment needs to be created through this method.
     */
    public static PosterlistFragment getInstance(Postretypeentity.InfoBean category) {
        PosterlistFragment sf = new PosterlistFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("str", category);
        sf.setArguments(bundle);
        return sf;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_posterlist, container, false);
        tv_no_date = (TextView) view.findViewById(R.id.tv_no_date);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv);
        posterAdapter = new PosterAdapter(getContext());
        // A new, empty adapter starts again from the first page.
        page = 1;
        GridLayoutManager mgr = new GridLayoutManager(getContext(), 2);
        // The adapter's view type decides the row layout per position: type 1 fills both columns
        // of the two, every other type fills one cell.
        mgr.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // 类型 1 的条目占满整行
                switch (posterAdapter.getItemViewType(position)) {
                    case 1:
                        return 2;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(mgr);
        recyclerView.setAdapter(posterAdapter);
        posterAdapter.setOnItemClickListener(new PosterAdapter.OnItemClickListener() {
            @Override
            public void onClick(View v, Posterentity.InfoBean item) {
                // Each tap gets a new random file name, so edits never overwrite earlier output.
                // The path and posterID are stored in fields (and the saved state) because
                // onActivityResult needs them after the editor returns.
                outpath = Environment.getExternalStorageDirectory()
                        + "/Pictures/" + UUID.randomUUID().toString() + ".jpg";
                File outFile = new File(outpath);
                posterID = item.getID();
                // With a linktwo the editor gets linktwo as its image and linkone as a "preview"
                // extra; without one, linkone is the image and no preview is sent.
                if (item.getLinktwo().length() != 0) {
                    Intent intent = new Intent(getActivity(), IMGEditActivity.class);
                    intent.putExtra("IMAGE_URI", item.getLinktwo());
                    intent.putExtra("IMAGE_SAVE_PATH", outFile.getAbsolutePath());
                    intent.putExtra("preview", item.getLinkone());
                    // The editor receives a QR URL ending in the stored userID.
                    intent.putExtra("qrurl", "https://poster.example/deliveryInfo/" + SharedUtil.getString("userID"));
                    startActivityForResult(intent, REQ_IMAGE_EDIT);
                } else {
                    Intent intent = new Intent(getActivity(), IMGEditActivity.class);
                    intent.putExtra("IMAGE_URI", item.getLinkone());
                    intent.putExtra("IMAGE_SAVE_PATH", outFile.getAbsolutePath());
                    intent.putExtra("qrurl", "https://poster.example/deliveryInfo/" + SharedUtil.getString("userID"));
                    startActivityForResult(intent, REQ_IMAGE_EDIT);

                }
            }

            @Override
            public void ontypeid(String id) {
                // page has to be reset before the call because getposterlist reads it when
                // building the request.
                page = 1;
                posterAdapter.refresh();
                PosterlistFragment.this.id = id;
                getposterlist(PosterlistFragment.this.id);
            }

            @Override
            public void onLongClick(View v, int position) {

            }

        });
        refreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                page = 1;
                posterAdapter.refresh();
                getposterlist(id);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // No reset here: the request uses page as left by the last onCompleted.
                getposterlist(id);
            }
        });
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The editor may still be open when the host is recreated; its result needs these.
        if (savedInstanceState != null) {
            outpath = savedInstanceState.getString("outpath");
            posterID = savedInstanceState.getString("posterID");
        }
        Bundle arguments = getArguments();
        // The cast assumes the argument set in getInstance; its getSon() list becomes the
        // adapter's head data before the first page is fetched.
        Postretypeentity.InfoBean category = (Postretypeentity.InfoBean) arguments.getSerializable("str");
        id = category.getId();
        posterAdapter.setheadDatas(category.getSon());
        Log.d("print", this.getClass().getSimpleName() + ">>>>-----海报id-------->" + id);
        getposterlist(id);
    }

    /**
     * 获取海报列表
     */
    private void getposterlist(final String cID) {
        // The signature covers the same four values that are sent as arguments, key-sorted by the
        // TreeMap; the positional arguments must match them. Example: the second page of category
        // 7 signs and sends dataType "only", pageIndex "2", pageSize "6", cID "7".
        TreeMap<String, String> treeMap = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });
        treeMap.put("dataType", "only");
        treeMap.put("pageIndex", page + "");
        treeMap.put("pageSize", "6");
        treeMap.put("cID", cID);

        String sig = SignForInster.signForInspiry(treeMap);
        // Each call overwrites this field, so onDestroyView cancels only the latest request.
        subscription = ApiRetrofit.getInstance().getApiService().getposterlist("only", page + "", "6", cID, sig)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()
                )
                .subscribe(new Subscriber<Posterentity>() {
                    @Override
                    public void onCompleted() {
                        // Runs after onNext whatever code the server returned, so a first page
                        // answered with a non-1 code still moves page to 2.
                        page++;
                        refreshLayout.finishRefresh();
                    }

                    @Override
                    public void onError(Throwable e) {
                        refreshLayout.finishLoadMore(false);
                        refreshLayout.finishRefresh(false);
                        // On a first page's error the list is replaced by a network message; a
                        // later page's error keeps the posters already shown.
                        if (page == 1) {
                            tv_no_date.setVisibility(View.VISIBLE);
                            tv_no_date.setText("网络故障,请检查网络");
                            recyclerView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onNext(final Posterentity posterentity) {
                        System.out.println(posterentity);
                        Log.d("print", this.getClass().getSimpleName() + ">>>>------------->" + posterentity.toString());
                        // Code 1 is treated as a page of results: the list is shown and the items
                        // appended. Any other code shows the empty message on the first page, and
                        // on later pages marks the list as ended so load-more stops.
                        if (posterentity.getCode() == 1) {
                            recyclerView.setVisibility(View.VISIBLE);
                            refreshLayout.finishLoadMore();
                            tv_no_date.setVisibility(View.GONE);
                            posterAdapter.addDatas(posterentity.getInfo());
                        } else {
                            if (page == 1) {
                                recyclerView.setVisibility(View.GONE);
                                tv_no_date.setVisibility(View.VISIBLE);
                                tv_no_date.setText("暂无海报");
                            } else {
                                refreshLayout.finishLoadMoreWithNoMoreData();
                            }
                        }
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Null when the view is destroyed before onActivityCreated has started a request.
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the two values that onActivityCreated restores; both are null if nothing has been
        // tapped yet.
        outState.putString("outpath", outpath);
        outState.putString("posterID", posterID);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_IMAGE_EDIT:
                // Only RESULT_OK leads to the share screen; any other result does nothing here.
                if (resultCode == Activity.RESULT_OK) {
                    Log.d("print", this.getClass().getSimpleName() + ">>>>-编辑成功------------>" + outpath);
                    // The share screen gets the path and poster id remembered when the poster was
                    // tapped.
                    Intent intent = new Intent(getContext(), PosterShareActivity.class);
                    intent.putExtra("outpath", outpath);
                    intent.putExtra("posterID", posterID);
                    startActivity(intent);
                }
                break;
        }
    }

}

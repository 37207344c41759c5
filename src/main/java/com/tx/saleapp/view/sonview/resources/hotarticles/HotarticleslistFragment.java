/*
 * Shows a paged list of articles for the category id passed in the fragment's arguments, with
 * pull-to-refresh and load-more around a RecyclerView. getArticlelisst builds a signed request
 * from the shared page counter and appends each returned page to the adapter. The counter is reset
 * to 1 on refresh and when the activity is created, and it advances after each completed request.
 * For category "1" a banner request also fills the adapter's header. Item taps open the preview
 * screen and share taps open the release screen; the latest subscriptions are kept so
 * onDestroyView can cancel them.
 */
package com.tx.saleapp.view.sonview.resources.hotarticles;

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
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tx.saleapp.R;
import com.tx.saleapp.adapter.HotarticlesAdapter;
import com.tx.saleapp.api.ApiRetrofit;
import com.tx.saleapp.entity.Articlebannerentity;
import com.tx.saleapp.entity.Articlelistentity;
import com.tx.saleapp.entity.Classification;
import com.tx.saleapp.util.sin.SignForInster;

import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HotarticleslistFragment extends Fragment {

    private RecyclerView recyclerView;
    private RefreshLayout refreshLayout;
    private HotarticlesAdapter myAdapter;
    /**
     * 1-based index of the next page to request, with a fixed page size of 5 (set in
     * getArticlelisst); onCompleted is the only place it grows.
     */
    private int page = 1;
    private TextView tv_no_date;
    /**
     * Category id read from the arguments in onActivityCreated; refresh and load-more both pass it
     * on, so it must be set before either can fire.
     */
    private String id;
    /**
     * Each request overwrites its field, so onDestroyView can cancel only the newest list and
     * banner requests.
     */
    private Subscription listSubscription, bannerSubscription;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_hotarticleslist, null);
        tv_no_date = (TextView) inflate.findViewById(R.id.tv_no_date);
        recyclerView =inflate.findViewById(R.id.rlhotarricles);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // This replaces the layout manager set on the line above, so the vertical, non-reversed
        // one is what the list uses.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false));
          myAdapter = new HotarticlesAdapter(getContext());
        recyclerView.setAdapter(myAdapter);

        /**监听点击事件*/
        myAdapter.setOnItemClickListener(new HotarticlesAdapter.OnItemClickListener() {
            @Override
            public void onLongClick(View view, int postion) {}
            /**分享操作*/
            @Override
            public void onshareClick(View view, Articlelistentity.InfoBean bean) {
                // The release screen gets the id, title, excerpt and image URL, but not the post
                // date.
                Intent intent = new Intent(getActivity(), HotReleaseArticleActivity.class);
                intent.putExtra("id",bean.getID());
                intent.putExtra("title",bean.getPost_title());
                intent.putExtra("excerpt",bean.getPost_excerpt());
                intent.putExtra("imageurl",bean.getPost_img());
                startActivity(intent);
            }
            @Override
            public void onClick(View view,Articlelistentity.InfoBean bean) {
                // The preview screen also gets the post date as "time", and it uses "id" to fetch
                // the full article.
                Intent intent = new Intent(getContext(), PreviewContentActivity.class);
                intent.putExtra("title",bean.getPost_title());
                intent.putExtra("excerpt",bean.getPost_excerpt());
                intent.putExtra("time",bean.getPost_date());
                intent.putExtra("imageurl",bean.getPost_img());
                intent.putExtra("id",bean.getID());
                startActivity(intent);
            }
        });
        refreshLayout = inflate.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Resetting the page and clearing the adapter before the request makes the first
                // page land on an empty list instead of being appended to old rows.
                page = 1;
                myAdapter.refresh();
                getArticlelisst(id);
                // The banner header is requested only when the category id is exactly the string
                // "1".
                if(id.equals("1")){
                    getheardbanner();
                }
            }


        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // This uses the page already advanced by the last onCompleted; for example, after
                // the first page loads the counter is 2, so this requests pageIndex 2.
                getArticlelisst(id);
            }
        });
        return inflate;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The "id" comes from the bundle built in getInstance; the "name" stored there is not read
        // in this class.
        id=getArguments().getString("id");
        // A rebuilt view starts with an empty list, so it loads from the first page again.
        page = 1;
        getArticlelisst(id);
        if(id.equals("1")){
            getheardbanner();
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listSubscription.unsubscribe();
        if (bannerSubscription != null) {
            bannerSubscription.unsubscribe();
        }
    }
    /**创造这个fragment对象，接收上个页面传递过来的值显示
     * */
    public static HotarticleslistFragment getInstance(Classification.InfoBean infobean){
        // Factory that copies the category's id and name into the arguments so they are available
        // again when the fragment is recreated.
        HotarticleslistFragment hotarticleslistFragment = new HotarticleslistFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id",infobean.getId());
        bundle.putString("name",infobean.getName());
        hotarticleslistFragment.setArguments(bundle);
        return hotarticleslistFragment;
    }

    /**获取文章推荐列表*/
    private void getArticlelisst(String id) {
        // A sorted map hands the parameters to the signer in a fixed ascending key order: cID,
        // dataType, pageIndex, pageSize.
        Map<String,String> idmap = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String obj1, String obj2) {
                // 升序排序
                return obj1.compareTo(obj2);
            }
        });

        idmap.put("dataType","only");
        idmap.put("pageIndex",page+"");
        idmap.put("pageSize","5");
        idmap.put("cID",id);
        // The signature covers the same four values that are passed to the call below, so any
        // change to one must be made to the other.
        String sign = SignForInster.signForInspiry(idmap);

        // The request runs on the io scheduler, and the callbacks run on the main thread because
        // they touch views.
        listSubscription = ApiRetrofit.getInstance().getApiService().getArticlelisst("only",page+"","5",id, sign)
                       .subscribeOn(Schedulers.io())
                       .observeOn(AndroidSchedulers.mainThread())
                       .subscribe(new Subscriber<Articlelistentity>() {
                  @Override
                  public void onCompleted() {
                      // The page advances after every completed response, even one with a
                      // non-success code; onError does not reach here, so a failed page is retried
                      // with the same index.
                      page++;
                      // A load-more's footer is closed in onNext or onError; this call ends a
                      // pull-to-refresh that is running.
                      refreshLayout.finishRefresh();
                  }

                  @Override
                  public void onError(Throwable e) {
                      System.out.println(e);
                      refreshLayout.finishLoadMore(false);
                      refreshLayout.finishRefresh(false);
                      // Only a first page that fails replaces the list; a failed load-more keeps
                      // the pages already shown.
                      if (page == 1) {
                          tv_no_date.setText("网络故障,请检查网络");
                          tv_no_date.setVisibility(View.VISIBLE);
                          recyclerView.setVisibility(View.GONE);
                      }
                  }

                  @Override
                  public void onNext(Articlelistentity articlelistentity) {
                      System.out.println(articlelistentity.toString());
                      Log.d("print", getClass().getSimpleName()+">>>>------------->"+articlelistentity.toString());
                      // Code 1 is the success case: the page's items are appended and the
                      // empty-state text is hidden.
                      if (articlelistentity.getCode() ==1) {
                          recyclerView.setVisibility(View.VISIBLE);
                          myAdapter.addDatas(articlelistentity.getInfo());
                          refreshLayout.finishLoadMore();
                          tv_no_date.setVisibility(View.GONE);
                      }else if(page==1){
                          recyclerView.setVisibility(View.GONE);
                          tv_no_date.setVisibility(View.VISIBLE);
                          tv_no_date.setText("暂无热门文章");
                      }else{
                          refreshLayout.finishLoadMoreWithNoMoreData();
                      }
                  }
              });
    }

    /**获取文章推荐列表banner*/
    private void getheardbanner() {

        // Banner failures are only printed, so the list still shows without a header.
        bannerSubscription = ApiRetrofit.getInstance().getApiService().getheardbanner()
                      .subscribeOn(Schedulers.io())
                      .observeOn(AndroidSchedulers.mainThread())
                      .subscribe(new Subscriber<Articlebannerentity>() {
            @Override
            public void onError(Throwable e) {
                System.out.println(e);
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onNext(Articlebannerentity articlebannerentity) {
                System.out.println(articlebannerentity);
                Log.d("printj", getClass().getSimpleName()+">>>>----banner--------->"+articlebannerentity);
                if(articlebannerentity.getCode()==1){
                    // The banner items go to the adapter's header, separate from the list rows
                    // added by addDatas.
                    myAdapter.setheadDatas(articlebannerentity.getInfo());
                }
            }
        });
    }
}

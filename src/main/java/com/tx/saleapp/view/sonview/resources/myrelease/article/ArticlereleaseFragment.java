/*
 * Shows the signed-in user's released articles in a pull-to-refresh list, with two sort buttons, a
 * search entry and long-press delete. Loading goes through getmyrelease, which signs the user ID
 * and type, fetches off the main thread and hands the list to the adapter. onResume starts it
 * through the stored refresh listener, so onCreateView must have run first. The loaded list is
 * kept in datas and reordered in place by the time and forward-count buttons. The adapter's
 * deleteposition field is shared state: it holds the row picked by long press, or -1 for none, and
 * tap, long press and a successful delete all change it.
 */
package com.tx.saleapp.view.sonview.resources.myrelease.article;

import android.content.Context;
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
import com.tx.saleapp.adapter.ArticlereleaseAdapter;
import com.tx.saleapp.api.ApiRetrofit;
import com.tx.saleapp.entity.Codeentity;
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

public class ArticlereleaseFragment extends Fragment {
   private RecyclerView recyclermyrelease;
    private ArticlereleaseAdapter myAdapter;
    private RefreshLayout refreshLayout;
    private LinearLayoutManager manager;
    /**
     * Latest list from the server, kept so the sort buttons can reorder it; null until the first
     * load that returns code 1.
     */
    List<Myrelease.InfoBean> datas;
    private TextView getteslist,timelist,tv_no_date;
    /**
     * Last whole response; the search button opens SearchActivity only when this and its info list
     * are non-null.
     */
    Myrelease  myrelease;
    /**
     * Kept as a field so onResume can run the same reload that a pull does.
     */
    private OnRefreshListener onRefresh;
    /**
     * Handle of the latest list request, cancelled in onDestroyView so a late answer does not
     * touch views that are gone.
     */
    private Subscription listSubscription;
    /**
     * The title argument is not read; each call returns a plain new instance.
     */
    public static ArticlereleaseFragment getInstance(String title) {
        ArticlereleaseFragment fragment = new ArticlereleaseFragment();
        return fragment;
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }
    @Nullable
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_articlerelease,container,false);
        tv_no_date=(TextView)view.findViewById(R.id.tv_no_date);
        recyclermyrelease= (RecyclerView) view.findViewById(R.id.recyclermyrelease);
        manager=new LinearLayoutManager(getContext());
        recyclermyrelease.setLayoutManager(manager);
        myAdapter=new ArticlereleaseAdapter(getContext());
        refreshLayout = (RefreshLayout)view.findViewById(R.id.refreshLayout);
        // A refresh reloads and puts the highlight back on the time button. timelist and
        // getteslist are looked up later in this method, which works because setting the listener
        // does not fire it.
        refreshLayout.setOnRefreshListener(onRefresh = new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                getmyrelease();
                getteslist.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                getteslist.setTextColor(getResources().getColor(R.color.colortexts));
                timelist.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                timelist.setTextColor(getResources().getColor(R.color.colortextzhuanye));
            }
        });


      recyclermyrelease.setAdapter(myAdapter);
        myAdapter.setOnItemClickListener(new ArticlereleaseAdapter.OnItemClickListener() {
            @Override
            public void onClick(View view, Myrelease.InfoBean  postBean ) {
                // While a row is selected for deletion, a tap only clears that selection and
                // redraws; an article opens only when nothing is selected.
                if(myAdapter.deleteposition!=-1){
                    myAdapter.deleteposition=-1;
                    myAdapter.notifyDataSetChanged();
                }else{
                    Intent intent=new Intent(getContext(), ContentActivity.class);
                    intent.putExtra("Myrelease",postBean);
                    startActivity(intent);
                }

            }
            @Override
            public void onLongClick(View view,int deleteposition) {
              // Long press toggles: pressing row 2 twice gives 2 then -1, while pressing row 2 and
              // then row 4 moves the selection to 4.
              if(myAdapter.deleteposition!=deleteposition){
                  myAdapter.deleteposition=deleteposition;
              }else{
                  myAdapter.deleteposition=-1;
              }
                myAdapter.notifyDataSetChanged();
            }

            @Override
            public void deleteposition(int deleteposition,String articleID) {
           delUserArticle(deleteposition,articleID);
            }
        });
        timelist =(TextView) view.findViewById(R.id.sort);
        timelist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getteslist.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                getteslist.setTextColor(getResources().getColor(R.color.colortexts));
                timelist.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                timelist.setTextColor(getResources().getColor(R.color.colortextzhuanye));
                // Sorting needs a loaded list; before the first successful load only the highlight
                // changes.
                if(datas!=null){
                    sortByTime(datas);
                    myAdapter.setDatas(datas);
                    // Scrolls to the top so the new first row is in view.
                    MoveToPosition(manager,recyclermyrelease,0);
                }
            }
        });
        getteslist =(TextView) view.findViewById(R.id.getteslist);
        getteslist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timelist.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                timelist.setTextColor(getResources().getColor(R.color.colortexts));
                getteslist.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                getteslist.setTextColor(getResources().getColor(R.color.colortextzhuanye));
                if(datas!=null){
                    sortByForwards(datas);
                  myAdapter.setDatas(datas);
                    MoveToPosition(manager,recyclermyrelease,0);
                }
            }
        });
        view.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(myrelease!=null&&myrelease.getInfo()!=null){
                    Intent  intent=new Intent(getActivity(), SearchActivity.class);
                    startActivity(intent);
                }else{
                    Toast.makeText(getContext(),"快去发布文章吧",Toast.LENGTH_SHORT).show();
                }
            }
        });
        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Reloads on each return, as a pull does, so an article deleted in ContentActivity is gone.
        onRefresh.onRefresh(refreshLayout);
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (listSubscription != null) {
            listSubscription.unsubscribe();
        }
    }
    private void getmyrelease() {
        // Keys stay in natural string order, so the signature input is always ordered type, then
        // userID, whatever the put order.
        Map<String,String> param = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });
        param.put("userID", SharedUtil.getString("userID"));
        param.put("type", "all");
        String sig = SignForInster.signForInspiry(param);
        // The request runs on the io scheduler and results arrive on the main thread, which the
        // view updates below require.
        listSubscription = ApiRetrofit.getInstance().getApiService().myRelease(SharedUtil.getString("userID"),"all",sig).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Myrelease>() {
            @Override
            public void onCompleted() {
                // Ends the refresh animation once the response has been handled.
                refreshLayout.finishRefresh();
            }
            @Override
            public void onError(Throwable e) {
                System.out.println(e);
                // false marks the refresh as failed; the list is hidden and a network-error
                // message shown in its place.
                refreshLayout.finishRefresh(false);
                recyclermyrelease.setVisibility(View.GONE);
                tv_no_date.setVisibility(View.VISIBLE);
                tv_no_date.setText("网络故障，请检查网络");
            }
            @Override
            public void onNext(Myrelease myrelease1) {
                System.out.println(myrelease1);
                Log.d("print", getClass().getSimpleName() + ">>>>------------->" + myrelease1.toString());
                // Stored even when code is not 1, so the search check sees every response; only
                // code 1 replaces datas and the adapter rows.
                myrelease=myrelease1;
                if(myrelease1.getCode()==1){
                    tv_no_date.setVisibility(View.GONE);
                    recyclermyrelease.setVisibility(View.VISIBLE);
                    datas=myrelease1.getInfo();
                    myAdapter.setDatas(myrelease1.getInfo());
                }else{
                    recyclermyrelease.setVisibility(View.GONE);
                    tv_no_date.setVisibility(View.VISIBLE);
                    tv_no_date.setText("快去发布文章吧");
                }

            }
        });
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    /*
     * 按转发数从高到低排序
     * */
    private static void sortByForwards(List<Myrelease.InfoBean> list) {
        Collections.sort(list, new Comparator<Myrelease.InfoBean>() {
            @Override
            public int compare(Myrelease.InfoBean s1, Myrelease.InfoBean s2) {
                // Highest forward count first, with null read as 0. For s1 = 5 and s2 = 12 it
                // returns 12 - 5 = 7, so 12 sorts first. A non-numeric count makes parseInt throw
                // NumberFormatException.
                return Integer.parseInt(s2.getForwardingNumber()==null?"0":s2.getForwardingNumber())-Integer.parseInt(s1.getForwardingNumber()==null?"0":s1.getForwardingNumber());
            }
        });
    }
    private static void sortByTime(List<Myrelease.InfoBean> list) {
        Collections.sort(list, new Comparator<Myrelease.InfoBean>() {
            // One formatter per comparator, used by every compare call within this single sort.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            public int compare(Myrelease.InfoBean s1, Myrelease.InfoBean s2) {
                long  date1= 0;
                long date2=0;
                try {
                    // Later creation time sorts first. If either time fails to parse, the pair
                    // counts as equal, and because Collections.sort is stable the two keep their
                    // current order.
                    date1 = sdf.parse(s1.getCreTime()).getTime();
                    date2 = sdf.parse(s2.getCreTime()).getTime();
                    Log.d("printm", getClass().getSimpleName() + ">>>>------------->" + date1+date2);
                    // 最新的排在前面
                    if (date2 > date1)
                        return 1;
                    else if (date2 < date1)
                        return -1;
                    else
                        return 0;
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                return 0;
            }
        });
    }
    /**
     * RecyclerView 移动到当前位置
     *
     * @param manager
     *            设置RecyclerView对应的manager
     * @param mRecyclerView
     *            当前的RecyclerView
     * @param n
     *            要跳转的位置
     */
    public static void MoveToPosition(LinearLayoutManager manager, RecyclerView mRecyclerView, int n) {
        // The scroll depends on where n sits. At or above the first visible row, scrollToPosition
        // brings it to the top. Inside the visible range, the child at n - firstItem is scrolled
        // up by its top offset so it lands at the top; with firstItem 3 and n 5, child 2 is used.
        // Below the last visible row, scrollToPosition only brings it into view. On an empty list
        // both positions are -1, so n = 0 takes the last branch.
        int firstItem = manager.findFirstVisibleItemPosition();
        int lastItem = manager.findLastVisibleItemPosition();
        if (n <= firstItem ){
            mRecyclerView.scrollToPosition(n);
        }else if ( n <= lastItem ){
            int top = mRecyclerView.getChildAt(n - firstItem).getTop();
            mRecyclerView.scrollBy(0, top);
        }else{
            mRecyclerView.scrollToPosition(n);
        }
    }

    private void   delUserArticle( final int position,String articleID) {
        Map<String,String> param = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });
        param.put("userID", SharedUtil.getString("userID"));
        param.put("articleID", articleID);
        String sig = SignForInster.signForInspiry(param);
        // The delete request is signed over userID and articleID in the same sorted way. It runs on
        // when the screen is left, and its answer is shown with the screen it was asked from.
        final Context context = getActivity();
        ApiRetrofit.getInstance().getApiService().delUserArticle(SharedUtil.getString("userID"),articleID,sig).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Codeentity>() {
            @Override
            public void onCompleted() {
            }
            @Override
            public void onError(Throwable e) {
                System.out.println(e);
                Toast.makeText(context,"网络故障",Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onNext(Codeentity collectionCode) {
                System.out.println(collectionCode);
                // On code 1 the row is removed locally instead of reloading, and the selection is
                // cleared. Any other code only shows the server's message.
                if(collectionCode.getCode()==1){
                    Toast.makeText(context,collectionCode.getMsg(),Toast.LENGTH_SHORT).show();
                    myAdapter.remove(position);
                    myAdapter.deleteposition=-1;
                }else{
                    Toast.makeText(context,collectionCode.getMsg(),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}

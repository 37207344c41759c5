/*
 * Loads the signed-in user's full visitor analysis (request type "all") and shows it as a list
 * that can be re-sorted by time, click count or viewing hours. onCreateView wires the views and
 * the contact dialog, then starts the first request. Each successful response is kept in responses
 * and datas, sorted newest first and handed to the adapter. Pull-to-refresh and a "Visitortoday"
 * EventBus message re-run the same request. The request subscription is cancelled in
 * onDestroyView, and the EventBus subscription exists only between onResume and onPause.
 */
package com.tx.saleapp.view.sonview.visitor;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tx.saleapp.R;
import com.tx.saleapp.adapter.VistorAdapters;
import com.tx.saleapp.api.ApiRetrofit;
import com.tx.saleapp.entity.FirstEvent;
import com.tx.saleapp.entity.VisitorsAnalysisentity;
import com.tx.saleapp.util.SharedUtil;
import com.tx.saleapp.util.sin.SignForInster;
import com.tx.saleapp.view.sonview.my.ContactmeActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class VisitortotalFragment extends Fragment {

    private  LinearLayoutManager manager;
    /**
     * Same list object as responses.getInfo(), so every in-place sort also reorders the list
     * inside responses that the search screen receives.
     */
    private List<VisitorsAnalysisentity.InfoBean> datas;
    private VisitorsAnalysisentity responses;
    private VistorAdapters myAdapter;
    private RecyclerView  rlvisitor;
    private TextView onclecynumber,looktime,looktimes,names,tv_no_date;
    private ImageView icon_novisitor;
    private AlertDialog alertDialog;
    private EditText edit;
    private RefreshLayout refreshLayout;
    private Subscription subscription;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_visitortoday, container, false);
        tv_no_date = (TextView) view.findViewById(R.id.tv_no_date);
        icon_novisitor = (ImageView) view.findViewById(R.id.image_no_visitor);
         rlvisitor = (RecyclerView) view.findViewById(R.id.rlvisitor);
        manager = new LinearLayoutManager(getContext());
         rlvisitor.setLayoutManager(manager);
         myAdapter = new VistorAdapters(getContext());
         rlvisitor.setAdapter(myAdapter);
        myAdapter.setOnItemClickListener(new VistorAdapters.OnItemClickListener() {
            @Override
            public void onClick(View view, VisitorsAnalysisentity.InfoBean info) {
                Intent intent = new Intent(getContext(), CustomerActivity.class);
                // The bean travels as an intent extra, so its type must be Serializable or
                // Parcelable for this call to compile.
                intent.putExtra("VisitorsAnalysisentity", info);
                intent.putExtra("type", "all");
                startActivity(intent);
            }

            @Override
            public void onLongClick(View view, int position) {
            }

            @Override
            public void Communicate(View view, VisitorsAnalysisentity.InfoBean info) {
                edit.setText(info.getNickName());
                names.setText(info.getNickName());
                alertDialog.show();
            }
        });

        refreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // The new response is sorted by time in onNext, so the tabs are reset to show the
                // time tab as selected. This listener reads onclecynumber, looktime and looktimes,
                // which are only assigned below, so it relies on no refresh firing before
                // onCreateView returns.
                getvisitorsAnalysis();
                onclecynumber.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                onclecynumber.setTextColor(getResources().getColor(R.color.colortexts));
                looktime.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                looktime.setTextColor(getResources().getColor(R.color.colortextzhuanye));
                looktimes.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                looktimes.setTextColor(getResources().getColor(R.color.colortexts));
            }
        });
        looktime = (TextView) view.findViewById(R.id.looktime);
        looktime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                looktime.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                looktime.setTextColor(getResources().getColor(R.color.colortextzhuanye));
                onclecynumber.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                onclecynumber.setTextColor(getResources().getColor(R.color.colortexts));
                looktimes.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                looktimes.setTextColor(getResources().getColor(R.color.colortexts));
                // datas stays null until the first successful response, so tapping a tab before
                // then only changes the tab styling.
                if(datas!=null) {
                    sortByTime(datas);
                    myAdapter.setDatas(datas);
                    // Each re-sort scrolls back to the top so the first item of the new order is
                    // visible.
                    MoveToPosition(manager, rlvisitor, 0);
                }

            }
        });

        onclecynumber = (TextView) view.findViewById(R.id.onclecynumber);
        onclecynumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                looktime.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                looktime.setTextColor(getResources().getColor(R.color.colortexts));
                onclecynumber.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                onclecynumber.setTextColor(getResources().getColor(R.color.colortextzhuanye));
                looktimes.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                looktimes.setTextColor(getResources().getColor(R.color.colortexts));
                if(datas!=null) {
                    sortByClicks(datas);
                    myAdapter.setDatas(datas);
                    MoveToPosition(manager, rlvisitor, 0);
                }
            }
        });
        looktimes = (TextView) view.findViewById(R.id.looktimes);
        looktimes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                looktime.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                looktime.setTextColor(getResources().getColor(R.color.colortexts));
                onclecynumber.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                onclecynumber.setTextColor(getResources().getColor(R.color.colortexts));
                looktimes.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                looktimes.setTextColor(getResources().getColor(R.color.colortextzhuanye));
                if(datas!=null) {
                    sortByViewingHours(datas);
                    myAdapter.setDatas(datas);
                    MoveToPosition(manager, rlvisitor, 0);
                }
            }
        });

        view.findViewById(R.id.visitorsearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search opens only once a response with a non-null visitor list has arrived;
                // before that, or after a failed load, a toast reports that there are no visitors.
                if(responses!=null && responses.getInfo()!=null) {
                    Intent intent = new Intent(getActivity(), VisitorSearchActivity.class);
                    intent.putExtra("visitorsearch", responses).putExtra("type", "all");
                    startActivity(intent);
                }else{
                    Toast.makeText(getContext(),"暂无访客",Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The dialog view is inflated once and reused for every contact tap; Communicate fills
        // edit and names with the tapped visitor's nickname before showing it.
        View linearlayout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_communicate, null);
         edit = (EditText) linearlayout.findViewById(R.id.edit);
         names = (TextView) linearlayout.findViewById(R.id.names);
        View  modify =  linearlayout.findViewById(R.id.modify);
        View gotost =  linearlayout.findViewById(R.id.gotost);
        modify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        gotost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // The nickname shown in names is copied to the clipboard first. The launch intent
                // is null when no app with that package is installed, and in that case a toast
                // asks the user to install it.
                ContactmeActivity.copyToClipboard(getActivity(),names.getText().toString());
                Toast.makeText(getContext(),"名称已复制，去微信搜索该客户进行沟通",Toast.LENGTH_SHORT).show();
                PackageManager packageManager = getActivity().getPackageManager();
                Intent intent = packageManager.getLaunchIntentForPackage("com.tencent.mm");
                if(intent!=null){
                    startActivity(intent);
                }else {
                    Toast.makeText(getActivity().getApplicationContext(), "赶紧下载安装微信吧", Toast.LENGTH_LONG).show();
                }
            }
        });
        alertDialog = new AlertDialog.Builder(getActivity()).setView(linearlayout).create();

        // The first load starts here, after every view the callbacks use has been assigned.
        getvisitorsAnalysis();
        return view;
    }

        @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    private void getvisitorsAnalysis() {
        // Keys are kept in ascending string order so SignForInster sees the parameters in a fixed
        // order ("type" before "userID"). The values signed here must match the arguments passed
        // to visitorsAnalysis, or the signature will not match the request.
        Map<String, String> parameters = new TreeMap<String, String>(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });
        parameters.put("userID", SharedUtil.getString("userID"));
        parameters.put("type", "all");
        String sign = SignForInster.signForInspiry(parameters);
        // The network call runs on the io scheduler and the callbacks run on the main thread, so
        // they can update views directly.
        subscription = ApiRetrofit.getInstance().getApiService()
                .visitorsAnalysis(SharedUtil.getString("userID"),"all",sign)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<VisitorsAnalysisentity>() {
                    @Override
                    public void onCompleted() {
                        // A finished stream stops the refresh spinner as successful; onError stops
                        // it with the failure flag instead.
                        refreshLayout.finishRefresh();
                    }

                    @Override
                    public void onError(Throwable e) {
                        System.out.println(e);
                        refreshLayout.finishRefresh(false);

                        // On error, the list is hidden and the empty-state text and image switch
                        // to the network-failure message and icon.
                        tv_no_date.setText("网络故障，请检查网络");
                        tv_no_date.setVisibility(View.VISIBLE);
                        icon_novisitor.setImageResource(R.drawable.icon_refreshfailed);
                        icon_novisitor.setVisibility(View.VISIBLE);
                        rlvisitor.setVisibility(View.GONE);
                    }
                    @Override
                    public void onNext(VisitorsAnalysisentity response) {
                        System.out.println(response);
                        Log.d("print", getClass().getSimpleName() + ">>>>------------->" + response);
                        // The response is stored before its code is checked, so even a non-success
                        // response is kept; the search button then checks getInfo itself.
                        responses=response;
                        // Only code 1 counts as success; any other code shows the "no visitors"
                        // text and icon and hides the list.
                        if(response.getCode()==1){
                            tv_no_date.setVisibility(View.GONE);
                            icon_novisitor.setVisibility(View.GONE);
                            rlvisitor.setVisibility(View.VISIBLE);
                            datas = response.getInfo();
                            sortByTime(datas);
                            myAdapter.setDatas(datas);
                        }else{
                            tv_no_date.setText("暂无访客");
                            tv_no_date.setVisibility(View.VISIBLE);
                            icon_novisitor.setImageResource(R.drawable.icon_novisitor);
                            icon_novisitor.setVisibility(View.VISIBLE);
                            rlvisitor.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Sorts in place, newest first. Each call builds its own SimpleDateFormat inside the
     * comparator.
     */
    private static void sortByTime(List<VisitorsAnalysisentity.InfoBean> list) {
        Collections.sort(list, new Comparator<VisitorsAnalysisentity.InfoBean>() {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            @Override
            public int compare(VisitorsAnalysisentity.InfoBean o1, VisitorsAnalysisentity.InfoBean o2) {//降序
                try {
                    // Time strings must match "yyyy-MM-dd HH:mm:ss". If either one fails to parse,
                    // the stack trace is printed and the pair is treated as equal (returns 0), so
                    // that pair keeps no defined order.
                    long time1 = sdf.parse(o1.getTime()).getTime();
                    long time2 = sdf.parse(o2.getTime()).getTime();
                    // A later time gives a negative result for o2, placing o2 first; for example,
                    // if time2 is larger than time1, compare returns 1 and o2 moves ahead of o1.
                    return time2 > time1 ? 1 : (time2 < time1 ? -1 : 0);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                return 0;
            }
        });
    }
    private static void sortByClicks(List<VisitorsAnalysisentity.InfoBean> list) {
        Collections.sort(list, new Comparator<VisitorsAnalysisentity.InfoBean>() {
            @Override
            public int compare(VisitorsAnalysisentity.InfoBean o1, VisitorsAnalysisentity.InfoBean o2) {
                // Descending by click count: with o1 at 5 clicks and o2 at 12, the result is 7,
                // which is positive, so o2 is placed before o1.
                return o2.getClickCount() - o1.getClickCount();
            }
        });
    }

    private static void sortByViewingHours(List<VisitorsAnalysisentity.InfoBean> list) {
        Collections.sort(list, new Comparator<VisitorsAnalysisentity.InfoBean>() {
            @Override
            public int compare(VisitorsAnalysisentity.InfoBean o1, VisitorsAnalysisentity.InfoBean o2) {
                // Descending by viewing hours, computed by subtraction in the same way as
                // sortByClicks.
                return o2.getViewingHours()-o1.getViewingHours();
            }

        });
    }

    /**
     * Scrolls so that item n is at the top of the list, choosing the method by where n lies
     * relative to the visible range.
     */
    public static void MoveToPosition(LinearLayoutManager manager, RecyclerView mRecyclerView, int n) {
        int firstItem = manager.findFirstVisibleItemPosition();
        int lastItem = manager.findLastVisibleItemPosition();
        // If n is at or above the first visible item, scrollToPosition is enough to bring it to
        // the top edge.
        if (n <= firstItem) {
            mRecyclerView.scrollToPosition(n);
        } else if ( n <= lastItem ){
            // If n is already on screen, its child index is n minus firstItem; scrolling by that
            // child's top aligns it with the top. With first visible 3, last visible 8 and n = 5,
            // child 2 is used.
            int top = mRecyclerView.getChildAt(n - firstItem).getTop();
            mRecyclerView.scrollBy(0, top);
        } else {
            // If n is below the visible range, scrollToPosition brings it into view. For an empty
            // list, both find calls return -1, so n = 0 reaches this branch.
            mRecyclerView.scrollToPosition(n);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unsubscribing stops onNext or onError from touching views that have already been
        // destroyed when a response arrives late.
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while the fragment is resumed, so reload events sent while it is paused
        // are not received.
        EventBus.getDefault().register(VisitortotalFragment.this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(VisitortotalFragment.this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FirstEvent event) {
        // Only the exact message "Visitortoday" triggers a reload; every other message is ignored.
        String msg = event.getMsg();
        if (msg.equals("Visitortoday")) {
            getvisitorsAnalysis();
        }
    }
}

/*
 * Shows the current user's visitors for "today" in a list. It loads them with a signed API request
 * when the view is created, on pull-to-refresh, and when a FirstEvent with message "Visitortotal"
 * arrives while the fragment is resumed. Each response is stored in responses, and on success its
 * info list becomes datas, sorted newest-first and handed to the adapter. Three header tabs
 * re-sort that same list in place by time, click count or viewing hours, bold the chosen tab, and
 * scroll back to the top. A row tap opens CustomerActivity; its communicate button opens a dialog
 * that copies the nickname and tries to launch another app.
 */
package com.tx.saleapp.view.sonview.visitor;

import android.content.Context;
import android.content.Intent;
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

public class VisitortodayFragment extends Fragment {
    private RecyclerView rlvisitor;
    /**
     * The list from the last response whose code was 1, also handed to the adapter and re-sorted
     * in place by each tab. It stays null until the first such response, so before then the tabs
     * only change their styling.
     */
    private List<VisitorsAnalysisentity.InfoBean> datas;
    private VistorAdapters myAdapter;
    private RefreshLayout refreshLayout;
    /**
     * Holds only the most recent request; each reload overwrites it, and onDestroyView
     * unsubscribes whatever it holds then.
     */
    private Subscription subscription;
    private TextView looktime, onclecynumber, looktimes;
    private EditText edit;
    private TextView names;
    private AlertDialog alertDialog;
    private TextView tv_no_date;
    private ImageView icon_novisitor;
    private LinearLayoutManager manager;
    /**
     * Set from every response, whatever its code, and passed whole to the search screen.
     */
    private VisitorsAnalysisentity responses;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_visitortoday, container, false);
        tv_no_date = (TextView) inflate.findViewById(R.id.tv_no_date);
        icon_novisitor = (ImageView) inflate.findViewById(R.id.image_no_visitor);
        rlvisitor = (RecyclerView) inflate.findViewById(R.id.rlvisitor);
        manager = new LinearLayoutManager(getContext());
        rlvisitor.setLayoutManager(manager);
        myAdapter = new VistorAdapters(getContext());
        rlvisitor.setAdapter(myAdapter);
        myAdapter.setOnItemClickListener(new VistorAdapters.OnItemClickListener() {
            @Override
            public void onClick(View view, VisitorsAnalysisentity.InfoBean info) {
                Intent intent = new Intent(getContext(), CustomerActivity.class);
                intent.putExtra("VisitorsAnalysisentity", info);
                intent.putExtra("type", "today");
                startActivity(intent);
            }

            @Override
            public void Communicate(View view, VisitorsAnalysisentity.InfoBean info) {

                // Both views get the nickname, but only the text of names is copied when the
                // dialog's go button is pressed. alertDialog is built further down in this method,
                // before any row can be clicked.
                edit.setText(info.getNickName());
                names.setText(info.getNickName());
                alertDialog.show();
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        });
        refreshLayout = (RefreshLayout) inflate.findViewById(R.id.refreshLayout);
        // A refresh reloads and moves the highlight back to the time tab, because onNext always
        // re-sorts the new list by time.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                getvisitorsAnalysis();
                onclecynumber.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                onclecynumber.setTextColor(getResources().getColor(R.color.colortexts));
                looktime.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                looktime.setTextColor(getResources().getColor(R.color.colortextzhuanye));
                looktimes.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                looktimes.setTextColor(getResources().getColor(R.color.colortexts));
            }
        });
        looktime = (TextView) inflate.findViewById(R.id.looktime);
        looktime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                looktime.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                looktime.setTextColor(getResources().getColor(R.color.colortextzhuanye));
                onclecynumber.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                onclecynumber.setTextColor(getResources().getColor(R.color.colortexts));
                looktimes.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                looktimes.setTextColor(getResources().getColor(R.color.colortexts));
                // Before the first successful load datas is null, so the tab only restyles and
                // nothing is sorted.
                if (datas != null) {
                    sortByTime(datas);
                    myAdapter.setDatas(datas);
                    // Scrolls back to row 0 so that the new first item of the re-sorted list is in
                    // view.
                    MoveToPosition(manager, rlvisitor, 0);
                }

            }
        });
        onclecynumber = (TextView) inflate.findViewById(R.id.onclecynumber);
        onclecynumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                looktime.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                looktime.setTextColor(getResources().getColor(R.color.colortexts));
                onclecynumber.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                onclecynumber.setTextColor(getResources().getColor(R.color.colortextzhuanye));
                looktimes.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                looktimes.setTextColor(getResources().getColor(R.color.colortexts));
                if (datas != null) {
                    sortByClicks(datas);
                    myAdapter.setDatas(datas);
                    MoveToPosition(manager, rlvisitor, 0);
                }

            }
        });
        looktimes = (TextView) inflate.findViewById(R.id.looktimes);
        looktimes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                looktime.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                looktime.setTextColor(getResources().getColor(R.color.colortexts));
                onclecynumber.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                onclecynumber.setTextColor(getResources().getColor(R.color.colortexts));
                looktimes.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                looktimes.setTextColor(getResources().getColor(R.color.colortextzhuanye));
                if (datas != null) {
                    sortByViewingHours(datas);
                    myAdapter.setDatas(datas);
                    MoveToPosition(manager, rlvisitor, 0);

                }
            }
        });
        inflate.findViewById(R.id.visitorsearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search screen needs a loaded response with a non-null info list. Otherwise a
                // short toast is shown instead.
                if (responses != null && responses.getInfo() != null) {
                    Intent intent = new Intent(getActivity(), VisitorSearchActivity.class);
                    intent.putExtra("visitorsearch", responses).putExtra("type", "today");
                    startActivity(intent);
                } else {
                    Toast.makeText(getContext(), "暂无访客", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Dialog for contacting a visitor via WeChat
        View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_communicate, null);
        edit = (EditText) popupView.findViewById(R.id.edit);
        names = (TextView) popupView.findViewById(R.id.names);
        popupView.findViewById(R.id.modify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Dismisses the dialog and copies the nickname before looking for the app to launch.
        popupView.findViewById(R.id.gotost).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                ContactmeActivity.copyToClipboard(getActivity(), names.getText().toString());

                // The launch intent is null when no app with this package name is installed, and
                // then a long toast is shown instead.
                Intent mIntent = getActivity().getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
                if (mIntent != null) {
                    startActivity(mIntent);
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), "赶紧下载安装微信吧", Toast.LENGTH_LONG).show();

                }

            }
        });
        // Created once per view and reused, so each communicate tap only refills the text and
        // shows it again.
        alertDialog = new AlertDialog.Builder(getActivity()).setView(popupView).create();
        // The first load starts only after every view and the dialog exist, because the callbacks
        // touch them.
        getvisitorsAnalysis();
        return inflate;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    //今日访客
    private void getvisitorsAnalysis() {
        // The key-sorted map puts the parameters in the order "type", "userID" for SignForInster.
        // The comparator gives the same order as natural String ordering.
        Map<String, String> parameters = new TreeMap<>(
                new Comparator<String>() {
                    @Override
                    public int compare(String arg0, String arg1) {
                        return arg0.compareTo(arg1);
                    }
                }
        );
        parameters.put("userID", SharedUtil.getString("userID"));
        parameters.put("type", "today");

        String sign = SignForInster.signForInspiry(parameters);
        // The request passes the same userID and "today" values that went into the signed map, so
        // both must change together. Work runs on the io scheduler and callbacks on the main
        // thread, where views may be touched.
        subscription = ApiRetrofit.getInstance().getApiService().visitorsAnalysis(SharedUtil.getString("userID"), "today", sign)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<VisitorsAnalysisentity>() {
                    @Override
                    public void onCompleted() {
                        refreshLayout.finishRefresh();//别去掉，要不下拉一直在转圈

                    }

                    @Override
                    public void onError(Throwable e) {
                        System.out.println(e);
                        // Ends the pull-to-refresh as failed, and swaps the list for the
                        // network-failure text and icon. In RxJava 1, onCompleted is not called
                        // after onError, so this is the only place the spinner stops on failure.
                        refreshLayout.finishRefresh(false);
                        tv_no_date.setText("网络故障，请检查网络");
                        tv_no_date.setVisibility(View.VISIBLE);
                        icon_novisitor.setImageResource(R.drawable.icon_refreshfailed);
                        icon_novisitor.setVisibility(View.VISIBLE);
                        rlvisitor.setVisibility(View.GONE);

                    }

                    @Override
                    public void onNext(VisitorsAnalysisentity value) {
                        Log.d("print", getClass().getSimpleName() + ">>>>------------->" + value.toString());
                        // Stored before the code check, so a failed code still replaces responses,
                        // while datas keeps its earlier list.
                        responses = value;
                        if (value.getCode() == 1) {
                            tv_no_date.setVisibility(View.GONE);
                            icon_novisitor.setVisibility(View.GONE);
                            rlvisitor.setVisibility(View.VISIBLE);
                            datas = value.getInfo();
                            // Each fresh list starts sorted newest-first, matching the time tab
                            // that a refresh highlights.
                            sortByTime(datas);
                            myAdapter.setDatas(datas);
                        } else {
                            tv_no_date.setText("暂无访客");
                            tv_no_date.setVisibility(View.VISIBLE);
                            icon_novisitor.setImageResource(R.drawable.icon_novisitor);
                            icon_novisitor.setVisibility(View.VISIBLE);
                            rlvisitor.setVisibility(View.GONE);
                        }
                    }
                });
    }

    private static void sortByTime(List<VisitorsAnalysisentity.InfoBean> list) {
        Collections.sort(list, new Comparator<VisitorsAnalysisentity.InfoBean>() {
            // One formatter per comparator instance, used only during this sort on the calling
            // thread.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            public int compare(VisitorsAnalysisentity.InfoBean o1, VisitorsAnalysisentity.InfoBean o2) {
                long date1;
                long date2;
                try {
                    // Both times must match the "yyyy-MM-dd HH:mm:ss" pattern. If either fails to
                    // parse, the pair compares as equal and the stack trace is printed.
                    date1 = sdf.parse(o1.getTime()).getTime();
                    date2 = sdf.parse(o2.getTime()).getTime();
                    // Newest first; equal times compare as equal
                    return Long.compare(date2, date1);
                } catch (ParseException e) {
                    e.printStackTrace();
                    return 0;
                }
            }
        });
    }

    //点击量排序
    private static void sortByClicks(List<VisitorsAnalysisentity.InfoBean> list) {

        Collections.sort(list, new Comparator<VisitorsAnalysisentity.InfoBean>() {
            public int compare(VisitorsAnalysisentity.InfoBean o1, VisitorsAnalysisentity.InfoBean o2) {
                // Descending by click count: o1 with 5 clicks and o2 with 8 gives 8 − 5 = 3, which
                // is positive, so o2 comes first.
                return o2.getClickCount() - o1.getClickCount();
            }
        });


    }

    private static void sortByViewingHours(List<VisitorsAnalysisentity.InfoBean> list) {
        Collections.sort(list, new Comparator<VisitorsAnalysisentity.InfoBean>() {
            public int compare(VisitorsAnalysisentity.InfoBean o1, VisitorsAnalysisentity.InfoBean o2) {
                // Descending by viewing hours, the same way as click count. Equal values return 0,
                // and Collections.sort is stable, so tied rows keep their earlier relative order.
                return o2.getViewingHours() - o1.getViewingHours();
            }
        });

    }

    /**
     * Scrolls so that position n is shown. Three cases depend on the visible window. If n is at or
     * above the first visible row, or below the last, scrollToPosition brings it into view. If n
     * is inside the window, scrollBy lifts the child to the top edge. Example: first=3, last=8,
     * n=5 uses child index 2 and scrolls by its top offset. With an empty list both finders return
     * -1, so n=0 falls through to scrollToPosition(0).
     */
    public static void MoveToPosition(LinearLayoutManager manager, RecyclerView mRecyclerView, int n) {
        int firstItem = manager.findFirstVisibleItemPosition();
        int lastItem = manager.findLastVisibleItemPosition();
        if (n <= firstItem) {
            mRecyclerView.scrollToPosition(n);
        } else if (n <= lastItem) {
            // Child views are indexed from the first visible row, so the adapter position has to
            // be shifted by firstItem.
            int top = mRecyclerView.getChildAt(n - firstItem).getTop();
            mRecyclerView.scrollBy(0, top);
        } else {
            mRecyclerView.scrollToPosition(n);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops any pending request so that its callbacks do not update views of a destroyed
        // layout.
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means reload events only arrive while the
        // fragment is resumed. The register and unregister calls must stay paired.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)//接收事件主函数
    public void onEventMainThread(FirstEvent event) {
        // Only the "Visitortotal" message triggers a reload. Any other FirstEvent is ignored.
        if (event.getMsg().equals("Visitortotal")) {
            getvisitorsAnalysis();
        }


    }
}

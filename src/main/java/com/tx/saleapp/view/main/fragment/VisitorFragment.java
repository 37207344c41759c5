/*
 * Shows two visitor counts and two selectable tabs (today, total), each swapping its own child
 * fragment into R.id.containervisitor through showFragment. getVisitInfo builds a signed request
 * with the stored userID, runs it on an IO thread and writes the returned current and total client
 * counts into the two text views on the main thread. Tab clicks also post a FirstEvent to other
 * subscribers. A "Visitor" event posts a further event and refreshes the counts. The last
 * request's Subscription is cancelled in onDestroyView.
 */
package com.tx.saleapp.view.main.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tx.saleapp.R;
import com.tx.saleapp.api.ApiRetrofit;
import com.tx.saleapp.entity.FirstEvent;
import com.tx.saleapp.entity.VisitInfo;
import com.tx.saleapp.util.SharedUtil;
import com.tx.saleapp.util.sin.SignForInster;
import com.tx.saleapp.view.sonview.visitor.VisitortodayFragment;
import com.tx.saleapp.view.sonview.visitor.VisitortotalFragment;

import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class VisitorFragment extends Fragment {

    private FragmentManager fragmentManager;
    private Fragment showFragment;
    private LinearLayout today, total;
    private TextView numbertext1;
    private TextView numbertext2;
    /**
     * Holds only the latest request; each getVisitInfo call overwrites it, so onDestroyView
     * cancels only the most recent one.
     */
    private Subscription subscription;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_visitor, container, false);
        fragmentManager = getChildFragmentManager();
        numbertext1 = (TextView) view.findViewById(R.id.numbertext1);
        numbertext2 = (TextView) view.findViewById(R.id.numbertext2);

        today = (LinearLayout) view.findViewById(R.id.today);
        today.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Exactly one of the two layouts is left selected before the child is swapped.
                total.setSelected(false);
                today.setSelected(true);
                showFragment(new VisitortodayFragment());
                // Goes to every registered FirstEvent subscriber, including this fragment's own
                // handler while resumed, which ignores any message other than "Visitor".
                EventBus.getDefault().post(new FirstEvent("Visitortotal"));
            }
        });
        // total is assigned after today's listener is created; that listener reads total only when
        // clicked, by which time the field is set.
        total = (LinearLayout) view.findViewById(R.id.total);
        total.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                total.setSelected(true);
                today.setSelected(false);
                showFragment(new VisitortotalFragment());
                EventBus.getDefault().post(new FirstEvent("Visitortoday"));
            }
        });

        // Initial state: the today tab is selected and shown, and the counts are fetched each time
        // the view is built.
        total.setSelected(false);
        today.setSelected(true);
        showFragment(new VisitortodayFragment());
        getVisitInfo();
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


    /**
     * Reuses a child already tagged with the class name or adds the given one, hides the
     * previously shown child and commits, so one child per class exists and only one is visible.
     */
    protected void showFragment(Fragment fragment) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (showFragment != null) {
            transaction.hide(showFragment);
        }
        Fragment findFragment = fragmentManager.findFragmentByTag(fragment.getClass().getName());
        if (findFragment != null) {
            transaction.show(findFragment);
            showFragment = findFragment;
        } else {
            transaction.add(R.id.containervisitor, fragment, fragment.getClass().getName());
            showFragment = fragment;
        }
        transaction.commit();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops onNext from writing into the text views of a view that has just been destroyed.
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with unregister in onPause so EventBus never sees a double registration.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FirstEvent event) {
        if (event.getMsg().equals("Visitor")) {
            // This re-post also reaches this handler, but "Visitortotal" does not equal "Visitor",
            // so it does not recurse.
            EventBus.getDefault().post(new FirstEvent("Visitortotal"));
            getVisitInfo();
        }
    }

    private void getVisitInfo() {
        // The keys are sorted in ascending String.compareTo order before signing; with "userID" as
        // the only key, the order has no effect yet.
        Map<String, String> signmap = new TreeMap<String, String>(new Comparator<String>() {
            @Override
            public int compare(String obj1, String obj2) {
                // 升序排序
                return obj1.compareTo(obj2);
            }
        });
        signmap.put("userID", SharedUtil.getString("userID"));
        // The signature is computed over the map, and the same stored userID is sent alongside it
        // in the request.
        String sign = SignForInster.signForInspiry(signmap);
        // subscribeOn runs the network call on an IO thread; observeOn brings onNext back to the
        // main thread so it can touch the views.
        subscription = ApiRetrofit.getInstance().getApiService().getVisitInfo(SharedUtil.getString("userID"), sign)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<VisitInfo>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only printed, so the count views keep whatever text they
                        // showed before.
                        System.out.println(e);
                    }

                    @Override
                    public void onNext(VisitInfo info) {
                        Log.d("printx", this.getClass().getSimpleName() + ">>>>-x------------>" + info.toString());
                        System.out.println(info);
                        // The views change only when code is 1 and info is present. Concatenating
                        // with "" makes a String, so setText treats it as text rather than, for an
                        // int value, as a string resource ID.
                        if (info.getCode() == 1) {
                            if (info.getInfo() != null) {
                                numbertext1.setText(info.getInfo().getCurrentClient() + "");
                                numbertext2.setText(info.getInfo().getTotalClient() + "");
                            }

                        }
                    }
                });
    }
}

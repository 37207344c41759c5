/*
 * Shows article categories as swipeable pages with a tab strip above them. onCreateView inflates
 * the layout and calls getClassification, which fetches the category list through RxJava. On
 * success it hides the empty-state views and passes the list to initMagicIndicator, which builds
 * the page adapter and the MagicIndicator tabs and binds them together. A network error shows a
 * message and a retry button that repeats the request, while a code other than 1 shows a no-data
 * message with no retry. The latest request's subscription is kept so that onDestroyView can
 * cancel it.
 */
package com.tx.saleapp.view.sonview.resources.hotarticles;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.tx.saleapp.R;
import com.tx.saleapp.adapter.Artclesviewpageadapter;
import com.tx.saleapp.api.ApiRetrofit;
import com.tx.saleapp.entity.Classification;

import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 文章分类标签及分页加载
 */

public class HotarticlesFragment extends Fragment {
    private ViewPager viewpager;
    private  Artclesviewpageadapter adaaper;
    private MagicIndicator magicIndicator;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment. getClassification uses it to apply successful results.
     */
    public Handler mHandler = new Handler();
    private TextView tv_no_date;
    private Button loaddata;
    /**
     * Holds only the most recent getClassification request. A retry overwrites it, and
     * onDestroyView cancels whatever it holds.
     */
    private Subscription subscription;
    //Fragment第一次创建
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hotarticles, container, false);
        tv_no_date=view.findViewById(R.id.tv_no_date);
        loaddata=view.findViewById(R.id.loaddata);
        loaddata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               //请求分类
                getClassification();
            }
        });
        viewpager=view.findViewById(R.id.view_pager);
        magicIndicator=view.findViewById(R.id.magic_indicator);
        // The first load starts as soon as the view is built. The retry button calls the same
        // method.
        getClassification();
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
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the pending request so its callbacks no longer touch tv_no_date, loaddata or
        // viewpager once the view is gone.
        subscription.unsubscribe();
    }

    /**
     * The tab count follows info's size, with null counted as zero tabs. Each tab index maps to
     * the same page index, so tapping the third title calls setCurrentItem(2).
     */
    private void initMagicIndicator(final List<Classification.InfoBean> info) {
        // Pages are held by this fragment's child manager, not the activity's, so they belong to it.
        // Each successful load replaces the adapter and the navigator.
        adaaper=new Artclesviewpageadapter(getChildFragmentManager(),info);
        viewpager.setAdapter( adaaper);
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return info==null ? 0:info.size();
            }
            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
                colorTransitionPagerTitleView.setNormalColor(context.getResources().getColor(R.color.colortexts));
                colorTransitionPagerTitleView.setSelectedColor(context.getResources().getColor(R.color.colortextzhuanye));
                // The tab text is the category name at the same index the adapter uses for its
                // page.
                colorTransitionPagerTitleView.setText(info.get(index).getName());
                colorTransitionPagerTitleView.setTextSize(15);
                colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewpager.setCurrentItem(index);
                    }
                });
                return colorTransitionPagerTitleView;
            }
            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws the underline at the fixed indicator_line_width dimension
                // rather than at the title's width.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineWidth(context.getResources().getDimension(R.dimen.indicator_line_width));
                indicator.setLineHeight(context.getResources().getDimension(R.dimen.indicator_line_height));
                indicator.setColors(context.getResources().getColor(R.color.upsdk_category_button_select_pressed));
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // Binding makes the tab strip follow page swipes and scroll offsets, not only tab clicks.
        ViewPagerHelper.bind(magicIndicator, viewpager);
    }

    ///////////////获取 分类数据/////////////
    public void getClassification(){
        // Each call starts a new request and replaces subscription.
        subscription = ApiRetrofit.getInstance().getApiService().getClassification()
                .subscribeOn(Schedulers.io())                   //在IO线程进行网络请求
                .observeOn(AndroidSchedulers.mainThread())         //在主线程处理请求成功的数据
                .subscribe(new Subscriber<Classification>() {
                    @Override
                    public void onCompleted() {
                    }
                    @Override
                    public void onError(Throwable e) {
                        System.out.println(e);
                        tv_no_date.setText("网络故障");
                        tv_no_date.setVisibility(View.VISIBLE);
                        loaddata.setVisibility(View.VISIBLE);
                    }
                    @Override
                    public void onNext(final Classification response) {
                        System.out.println(response);
                        // Only code 1 builds the pages. The view update is posted to mHandler, so
                        // it runs as a later message on that looper rather than inside onNext.
                        if (response.getCode()== 1) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    tv_no_date.setVisibility(View.GONE);
                                    loaddata.setVisibility(View.GONE);
                                    initMagicIndicator(response.getInfo());
                                }
                            });
                        }else {
                            // Any other code shows the no-data text and hides the retry button, so
                            // this state offers no way to request again.
                            tv_no_date.setText("暂无数据");
                            tv_no_date.setVisibility(View.VISIBLE);
                            loaddata.setVisibility(View.GONE);
                        }
                    }
                });
    }
}

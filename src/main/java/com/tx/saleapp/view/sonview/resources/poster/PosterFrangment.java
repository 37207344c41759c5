/*
 * Shows poster categories as a row of icons, each switching a child PosterlistFragment in and out
 * of one container, and lets the user turn a gallery image into a poster. getpostertype builds the
 * icons from the server list and shows the first category at once. It keeps the icon views in
 * listpostertype so a tap can highlight only the chosen one. The image flow runs in two steps
 * through onActivityResult: the Matisse picker returns under request code 1, the picked file opens
 * in IMGEditActivity under code 17 with outpath as its save target, and the finished file goes to
 * PosterShareActivity. Once per day, judged by a stored month-and-day string, a recommended poster
 * screen is opened.
 */
package com.tx.saleapp.view.sonview.resources.poster;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tx.saleapp.R;
import com.tx.saleapp.api.ApiRetrofit;
import com.tx.saleapp.comm.MyGlideEngine;
import com.tx.saleapp.entity.Posterentity;
import com.tx.saleapp.entity.Postretypeentity;
import com.tx.saleapp.util.SDCardUtil;
import com.tx.saleapp.util.SharedUtil;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import me.kareluo.imaging.IMGEditActivity;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 海报
 */
public class PosterFrangment extends Fragment {
    private LinearLayout linertype;
    /**
     * Icons in server order, so the icon for category i sits at index i and carries the tag "i".
     */
    private List<Postericon> listpostertype=new ArrayList<>();
    private FragmentManager fragmentManager;
    /**
     * The child fragment currently visible; it is hidden before the next one is shown.
     */
    private Fragment showFragment;
    private TextView tv_no_date;
    /**
     * Null until an image has been picked. After that it holds the path the editor was told to
     * save to.
     */
    private String outpath;
    private Button loaddata;
    /**
     * The type and recommendation requests in flight, unsubscribed when the view is destroyed.
     */
    private Subscription typeSubscription, todaySubscription;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_poster,container,false);
        tv_no_date=view.findViewById(R.id.tv_no_date);
        linertype=view.findViewById(R.id.linertype);
        // The icons of an earlier view are gone with it; the new ones are listed afresh.
        listpostertype.clear();
        loaddata=view.findViewById(R.id.loaddata);
        // The reload button is made visible only by a failed type request, and it asks for the
        // types again.
        loaddata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getpostertype();
            }
        });
        // Poster lists are added through this fragment's own child manager into
        // R.id.posterfrangment.
        fragmentManager =getChildFragmentManager();
        getpostertype();
       view. findViewById(R.id.putphone).setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
              callGallery();
           }
       });
        // The key holds only month and day. When the stored newdate differs, for instance a value
        // stored on the previous day, it is overwritten first and getToday runs, so later views on
        // the same day skip the request.
        String date = new SimpleDateFormat("MMdd").format(new Date());
        if (!date.equals(SharedUtil.getString("newdate"))){
        SharedUtil.putString("newdate",date);
           getToday();
        }
        return view;
    }

    /**
     * 获取海报类型
     */
    private void getpostertype() {
        // On code 1 the message and reload button are hidden, and one Postericon per category is
        // appended to linertype.
        typeSubscription = ApiRetrofit.getInstance().getApiService().getpostertype()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Postretypeentity>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        System.out.println(e);
                        // A failure shows the network message together with the reload button.
                        tv_no_date.setText("网络故障");
                        tv_no_date.setVisibility(View.VISIBLE);
                        loaddata.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onNext(final Postretypeentity response) {
                        System.out.println(response);
                        if (response.getCode()==1){tv_no_date.setVisibility(View.GONE);
                            loaddata.setVisibility(View.GONE);
                        for (int i = 0; i < response.getInfo().size(); i++) {
                            Postericon postericon=new Postericon(getContext());
                            // The tag is the category's index as a string. It also serves as the
                            // child fragment tag and as the index back into response.getInfo() on
                            // a tap.
                            postericon.setTag(i+"");
                            postericon.setType(response.getInfo().get(i).getName());
                            postericon.setIcon(getContext(),response.getInfo().get(i).getIcon());
                            // The first category is shown and highlighted right away.
                            if (i==0) {
                                showFragment("" + i, PosterlistFragment.getInstance(response.getInfo().get(i)));
                                postericon.setSelected(true);
                            }
                            postericon.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // A tap shows the fragment for that index, reusing one already
                                    // added under the same tag. It then selects only the icon
                                    // whose tag matches.
                                    showFragment(v.getTag() + "", PosterlistFragment.getInstance(response.getInfo().get(Integer.parseInt((String) v.getTag()))));
                                    for (int j = 0; j <response.getInfo().size() ; j++) {
                                     Postericon postericon=listpostertype.get(j);
                                        if (postericon.getTag().equals(v.getTag())){
                                            postericon.setSelected(true);
                                        }else {
                                            postericon.setSelected(false);
                                        }
                                    }
                                }
                            });
                            linertype.addView(postericon);
                            listpostertype.add(postericon);
                        }}else {
                            // Any code other than 1 shows the no-data message without the reload
                            // button.
                            tv_no_date.setText("暂无数据");
                            tv_no_date.setVisibility(View.VISIBLE);
                            loaddata.setVisibility(View.GONE);
                        }
                    }

                });
    }



    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The editor may still be open when the host is recreated; its result needs this.
        if (savedInstanceState != null) {
            outpath = savedInstanceState.getString("outpath");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("outpath", outpath);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each request is unsubscribed only if it was started; todaySubscription stays null on
        // views that skipped getToday.
        if (typeSubscription != null) {
            typeSubscription.unsubscribe();
        }
        if (todaySubscription != null) {
            todaySubscription.unsubscribe();
        }
    }

    /**
     * Fragment 显示和隐藏 的 简单方法
     * @param tag 显示内容的tag
     * @param fragment 显示的Fragment
     */
    protected void showFragment(String tag, Fragment fragment){
        // Hides the current fragment, then either shows the one already added under tag or adds
        // the given one into R.id.posterfrangment. The given fragment is used only when the tag is
        // new, and both steps commit in one transaction.
        FragmentTransaction fragmentTransaction=   fragmentManager.beginTransaction();
        if (showFragment!=null){
            fragmentTransaction.hide(showFragment);
        }
        Fragment f=  fragmentManager.findFragmentByTag("" + tag);
        if (f!=null){
            fragmentTransaction.show(f);
            showFragment=f;
        }else {
            fragmentTransaction.add(R.id.posterfrangment,fragment,"" + tag);
            showFragment=fragment;
        }
        fragmentTransaction.commit();
    }
    private void callGallery() {
        // Opens the picker for a single JPEG, PNG or GIF with the camera entry off. The choice
        // comes back to onActivityResult under request code 1.
        Matisse.from(this)
                .choose(MimeType.of(MimeType.JPEG, MimeType.PNG, MimeType.GIF))
                .countable(true)
                .maxSelectable(1)
                .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.85f)
                .theme(R.style.Matisse_Zhihu)
                .imageEngine(new MyGlideEngine())
                .capture(false)
                .captureStrategy(new CaptureStrategy(true, getActivity().getApplicationContext().getPackageName() + ".provider"))
                .forResult(1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both steps need RESULT_OK, so backing out of the picker or the editor opens nothing
        // further.
        if (resultCode==Activity.RESULT_OK){
            if (data!=null && requestCode==1){
                     List<Uri> obtainResult = Matisse.obtainResult(data);
                     // Only the first Uri is used, which matches the limit of one selection, and
                     // it is turned into a file path for the editor.
                     String phonepath = SDCardUtil.getphonepath(getActivity(), obtainResult.get(0));
                     Log.d("print",getClass().getSimpleName()+">>>>------------->"+phonepath);
                     // outpath is kept in a field (and the saved state) because the share screen,
                     // opened when code 17 returns, needs the same path.
                     outpath= Environment.getExternalStorageDirectory()+"/Pictures/"+UUID.randomUUID().toString()+".jpg";
                     //打开编辑界面
                         File f=new File(outpath);
                         Intent intent = new Intent(getActivity(), IMGEditActivity.class);
                         // The editor gets the source path, the path to save to, and a QR address
                         // built from the stored userID.
                         intent.putExtra("IMAGE_URI", phonepath);
                         intent.putExtra("IMAGE_SAVE_PATH", f.getAbsolutePath());
                         intent.putExtra("qrurl", "https://poster.example/deliveryInfo/" + SharedUtil.getString("userID"));
                         startActivityForResult(intent, 17);
            }
              if (requestCode==17){
                  // Code 17 means the editor has returned; the share screen gets the same save
                  // path that was handed to the editor.
                  Intent shareintent=new Intent(getContext(), PosterShareActivity.class);
                  shareintent.putExtra("outpath",outpath);
                  Log.d("print",getClass().getSimpleName()+">>>>------------->"+outpath);
                  startActivity(shareintent);
              }
        }
    }
    public void getToday(){
        // Errors are only printed. A response with code 1 opens RecommendPosterActivity carrying
        // the whole entity, and any other code does nothing.
        todaySubscription = ApiRetrofit.getInstance().getApiService().getToday()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Posterentity>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        System.out.println(e);
                    }

                    @Override
                    public void onNext(Posterentity posterentity) {
                        System.out.println(posterentity);
                        if (posterentity.getCode()==1){
                         Intent intent=new Intent(getContext(), RecommendPosterActivity.class);
                            intent.putExtra("infoBean",posterentity);
                            startActivity(intent);
                        }
                    }
                });
    }
}

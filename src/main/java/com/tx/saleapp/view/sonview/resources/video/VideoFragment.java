/*
 * Shows the video section. It requests the category list, turns each category into a tappable icon
 * in a row, and keeps one VideolistFragment per category inside its own child container, switching
 * between them by hiding and showing instead of replacing. The first category is shown as soon as
 * the list arrives, and tapping an icon swaps the visible list and moves the selected state. A
 * separate button opens the system picker for a video. The chosen file is size-checked, uploaded
 * on a worker thread, and on success the release screen opens with the returned address.
 */
package com.tx.saleapp.view.sonview.resources.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.Toast;

import com.tx.saleapp.R;
import com.tx.saleapp.api.ApiRetrofit;
import com.tx.saleapp.entity.Postretypeentity;
import com.tx.saleapp.util.PutObjectSamples;
import com.tx.saleapp.util.SDCardUtil;
import com.tx.saleapp.util.Showbuffer;
import com.tx.saleapp.view.sonview.resources.poster.Postericon;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 视频列表
 */
public class VideoFragment extends Fragment {
   /**
    * Row that receives one icon per category returned by the server.
    */
   private LinearLayout linertype;
    private FragmentManager fragmentManager;
    /**
     * The category list currently visible. showFragment hides it before showing another, so it
     * must always point at whatever was shown last.
     */
    private Fragment showFragment;
    /**
     * Icons in the same order as the server's categories; click handlers walk it by position to
     * update the selection.
     */
    List<Postericon> listpostertype = new ArrayList<>();
    /**
     * Bound to the looper of the thread that builds the fragment, so posts from the upload
     * callbacks run on that thread.
     */
    private Handler handler = new Handler();
    private TextView tv_no_date;
    /**
     * Retry button, made visible only after the category request fails.
     */
    private Button loaddata;
    /**
     * The category request in flight, unsubscribed when the view is destroyed.
     */
    private Subscription subscription;
    public VideoFragment() {
        // Required empty public constructor
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_video, container, false);
        tv_no_date = inflate.findViewById(R.id.tv_no_date);
        linertype = inflate.findViewById(R.id.linertype);
        // The icons of an earlier view are gone with it; the new ones are listed afresh.
        listpostertype.clear();
        loaddata = inflate.findViewById(R.id.loaddata);
        loaddata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getvideotype();
            }
        });
        // Category lists go into this fragment's own child manager, so the tag lookups in
        // showFragment find fragments added by earlier calls.
        fragmentManager = getChildFragmentManager();
        // Loads categories as soon as the view exists; the retry button calls the same method
        // after a failure.
        getvideotype();
        inflate.findViewById(R.id.putvideo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_GET_CONTENT with a video MIME type lets the user pick from any provider.
                // Request code 2 is what onActivityResult matches on.
                Intent intent=new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("video/*");
                startActivityForResult(intent, 2);
            }
        });
        return inflate;
    }

    /**
     * Fetches categories on an IO thread and handles the reply on the main thread. Code 1 builds
     * the icons; any other code shows the no-data message with the retry button hidden, while a
     * network error shows the retry button.
     */
    private void getvideotype(){
       subscription = ApiRetrofit.getInstance().getApiService().getvoidetype().subscribeOn(Schedulers.io())
               .observeOn(AndroidSchedulers.mainThread())
               .subscribe(new Subscriber<Postretypeentity>() {
                   @Override
                   public void onCompleted() {

                   }

                   @Override
                   public void onError(Throwable e) {
                       System.out.println(e);
                       tv_no_date.setText("网络故障，请检查网络");
                       tv_no_date.setVisibility(View.VISIBLE);
                       loaddata.setVisibility(View.VISIBLE);
                   }

                   @Override
                   public void onNext(final Postretypeentity response) {
                       System.out.println(response);
                       if(response.getCode()==1){
                           tv_no_date.setVisibility(View.GONE);
                           loaddata.setVisibility(View.GONE);
                           // For each category, the icon's tag holds the category id, which also
                           // serves as the fragment tag in showFragment.
                           for (int i=0;i<response.getInfo().size();i++){
                               Postericon postertype = new Postericon(getContext());
                               postertype.setTag(response.getInfo().get(i).getId());
                               postertype.setType(response.getInfo().get(i).getName());
                               postertype.setIcon(getContext(),response.getInfo().get(i).getIcon());
                               // Only the first category is shown and marked selected on arrival;
                               // with three categories, index 0 is displayed and 1 and 2 stay
                               // unselected until tapped.
                               if (i==0){
                                   showFragment(response.getInfo().get(i).getId(),VideolistFragment.getInstance(response.getInfo().get(i).getId()));
                                   postertype.setSelected(true);
                               }
                               postertype.setOnClickListener(new View.OnClickListener() {
                                   @Override
                                   public void onClick(View view) {
                                       // A new list fragment is built on each tap, but
                                       // showFragment adds it only when no fragment with that tag
                                       // exists yet; otherwise the existing one, with its loaded
                                       // pages, is shown.
                                       showFragment((String) view.getTag(),VideolistFragment.getInstance((String) view.getTag()));
                                       // Selects the icon whose tag matches the tapped one and
                                       // clears the rest. It indexes listpostertype by the server
                                       // list's size, so both must hold the same count.
                                       for (int i = 0; i < response.getInfo().size(); i++) {
                                           Postericon postericon = listpostertype.get(i);
                                           if(postericon.getTag().equals(view.getTag())){
                                               postericon.setSelected(true);
                                           }else {
                                               postericon.setSelected(false);
                                           }
                                       }
                                   }
                               });
                               linertype.addView(postertype);
                               listpostertype.add(postertype);
                           }
                       }else {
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

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Null until the first request starts; unsubscribing stops callbacks from touching views
        // that are gone.
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }
    /**
     * Hides whatever was shown last, then shows the fragment already registered under tag cls, or
     * adds the given one under that tag into the videofragment container. Since the tag is the
     * category id and this is the only place lists are added, each category gets one list fragment
     * whose state survives switching.
     */
    protected void showFragment(String cls,Fragment showFragment) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (this.showFragment != null) {
            transaction.hide(this.showFragment);
        }
        Fragment fragment = fragmentManager.findFragmentByTag(cls + "");
        if (fragment != null) {
            transaction.show(fragment);
            this.showFragment = fragment;
        } else {
            transaction.add(R.id.videofragment, showFragment, cls + "");
            this.showFragment = showFragment;
        }
        transaction.commit();
    }
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or an empty result does nothing.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if(requestCode==2){
                // Resolves the picked content to a path; the size limit is checked only when that
                // path names an existing regular file, otherwise the upload goes ahead unchecked.
                final String path = SDCardUtil.getpaths(getContext(), data);
                Log.d("printm", getClass().getSimpleName() + ">>>>------------->" + data.getData()+path);
               File file= new File(path);
               if(file.isFile()) {
                   Log.d("print", getClass().getSimpleName() + ">>>>------------->" +file.length()/1024/1024);
                   // Integer division truncates to whole megabytes: 32,000,000 bytes gives 31250
                   // KB and then 30, which passes, while 32,505,856 bytes gives exactly 31 and is
                   // refused.
                   if(file.length()/1024/1024>30){
                       Toast.makeText(getContext(),"请上传小于30M的视频",Toast.LENGTH_SHORT).show();
                       return;
                   }
               }
                // The dialog opens before the thread starts and is closed in both the success and
                // failure callbacks, or goes with the screen when that was left meanwhile.
                final Showbuffer showbuffer = new Showbuffer().showdialog(getContext());
                // The upload is started from a new thread, keeping the main thread free; the
                // success work is posted through handler so the screen launch and dialog close run
                // on the handler's thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Uploads the file at path under the sales/video/ prefix of the named
                        // storage location; the success callback receives the stored video's
                        // address.
                        PutObjectSamples putObjectSamples = new PutObjectSamples(getContext(), "app-76838", "sales/video/", path, new PutObjectSamples.Putimage() {
                            @Override
                            public void onSuccess(final String videourl) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Left meanwhile (the dialog went with the screen): there is
                                        // no screen to open the release from. Same for a failure.
                                        if (!isAdded()) return;
                                        Log.d("print", getClass().getSimpleName() + ">>>>------------->" + videourl);
                                        Intent intent= new Intent(getContext(),ReleaseVoideMyActivity.class);
                                        // The release screen gets the uploaded video's address
                                        // plus a fixed cover image address.
                                        intent.putExtra("url",videourl);
                                        intent.putExtra("imageurl","http://media.example/sales/image/63690fa7-e847-4fbd-bfec-567ef8f0dae5.jpg");
                                        startActivity(intent);
                                        // The dialog closes only after the release screen has been
                                        // started.
                                        showbuffer.closedialog();
                                    }
                                });


                            }

                            @Override
                            public void onFailure() {
                                if (!isAdded()) return;
                                Toast.makeText(getContext(),"上传失败",Toast.LENGTH_SHORT).show();
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showbuffer.closedialog();
                                    }
                                });


                            }
                        });
                        putObjectSamples.asyncPutObjectFromLocalFile();
                    }
                }).start();
            }
        }
    }
}

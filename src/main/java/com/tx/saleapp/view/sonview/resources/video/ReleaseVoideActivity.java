/*
 * Plays a video passed in by Intent, lets the user edit its title and description and pick an ad
 * placement, then sends these to the share API and opens a share dialog with the link the server
 * returns. onCreate binds the views, fills the fields from the Intent extras and starts playback,
 * and the preservation button checks both fields before calling ShareVideo. The checkbox listeners
 * in initadvertisement keep the field type in step with the placement choice. The sharing flag
 * blocks a second request until the first ends in an error, a rejected response or a cancelled
 * dialog.
 */
package com.tx.saleapp.view.sonview.resources.video;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tx.saleapp.R;
import com.tx.saleapp.api.ApiRetrofit;
import com.tx.saleapp.entity.Videolinkentity;
import com.tx.saleapp.util.DestroyActivityUtil;
import com.tx.saleapp.util.ShareArticle;
import com.tx.saleapp.util.SharedUtil;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * @Description：分享视频
 */
public class ReleaseVoideActivity extends AppCompatActivity {
    private JCVideoPlayerStandard jcVideoPlayerStandard;
    /**
     * Video address from the "url" extra; it is both played in the player and sent to the share
     * API.
     */
    private String url;
    private TextView titlename;
    private EditText edittextname, describe;

    private LinearLayout lyadvertisement, lyadvertisementcheckBox;
    private CheckBox insertAd, topAd, bottomAd;
    /**
     * Ad placement code sent with the share: 0 when no placement box is checked, 1 for topAd, 3
     * for bottomAd; only the checkbox listeners change it.
     */
    int type = 0;

    /**
     * Thumbnail address and video id from the Intent, passed on unchanged to the share API.
     */
    private String imageurl;
    private String id;

    /**
     * True from the start of a share request until it fails, is rejected or its dialog is
     * cancelled; ShareVideo returns at once while it is set.
     */
    boolean sharing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_voide);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);//设置状态栏黑色字体
        }

        findViewById(R.id.imgclose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initadvertisement();

        titlename = (TextView) findViewById(R.id.titlename);
        edittextname = (EditText) findViewById(R.id.edittextname);
        describe = (EditText) findViewById(R.id.describe);

        Intent intent = getIntent();
        url = intent.getStringExtra("url");

        String name = intent.getStringExtra("titlename");
        String describes = intent.getStringExtra("describe");
        imageurl = intent.getStringExtra("imageurl");
        id = intent.getStringExtra("ID");
        // The Intent must carry the "titlename" and "describe" extras as non-null strings, because
        // their length() calls place the cursor at the end of each filled-in text.
        edittextname.setText(name);
        edittextname.setSelection(name.length());
        describe.setText(describes);
        describe.setSelection(describes.length());

        titlename.setText(name);

        findViewById(R.id.preservation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields must be non-empty before ShareVideo is called; otherwise a short
                // toast is shown and nothing is sent.
                if (TextUtils.isEmpty(edittextname.getText())) {
                    Toast.makeText(ReleaseVoideActivity.this, "请编辑标题", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(describe.getText())) {
                    Toast.makeText(ReleaseVoideActivity.this, "请编辑描述", Toast.LENGTH_SHORT).show();
                } else {
                    ShareVideo();
                }
            }
        });

        jcVideoPlayerStandard = (JCVideoPlayerStandard) findViewById(R.id.jiecao_Player);
        // Sets up the player in the normal, non-full-screen layout, and the next call starts
        // playback as soon as the screen opens.
        jcVideoPlayerStandard.setUp(url, JCVideoPlayerStandard.SCREEN_LAYOUT_NORMAL, " ");

        jcVideoPlayerStandard.startVideo();

        DestroyActivityUtil.addDestoryActivityToMap(ReleaseVoideActivity.this, "ReleaseVoideActivity");


    }

    /**
     * 获取网络视频第一帧
     */
    public Bitmap getNetVideoBitmap(String url) {
        // Reads a frame from the remote video, writes it as a JPEG at quality 10 into the app's
        // external cache directory and returns the bitmap. Any exception is printed and swallowed,
        // so the caller gets null when no frame was read, and the finally block releases the
        // retriever and closes the stream on every path.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap bitmap = null;
        FileOutputStream outputStream = null;
        try {
            //根据url获取缩略图
            retriever.setDataSource(url, new HashMap());
            //获得第一帧图片
            bitmap = retriever.getFrameAtTime();

            outputStream = new FileOutputStream(new File(getExternalCacheDir().getAbsolutePath() + "/视频.jpg"));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 10, outputStream);
            outputStream.close();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try { retriever.release(); } catch (Exception e) { e.printStackTrace(); }
            try { if (outputStream != null) outputStream.close(); } catch (Exception e) { e.printStackTrace(); }
        }
        return bitmap;
    }

    @Override
    public void onBackPressed() {
        // Lets the player handle back first; the activity closes only when the player does not
        // consume the press.
        if (JCVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases every player whenever this screen is paused, so playback does not go on behind
        // another screen.
        JCVideoPlayer.releaseAllVideos();
    }

    /**
     * Binds the ad option views: the row toggles insertAd, insertAd shows or hides the option
     * panel, and topAd and bottomAd set type while unchecking each other, so at most one of them
     * stays checked.
     */
    private void initadvertisement() {
        lyadvertisement = (LinearLayout) findViewById(R.id.lyadvertisement);
        lyadvertisementcheckBox = (LinearLayout) findViewById(R.id.lyadvertisementcheckBox);
        lyadvertisementcheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row toggles insertAd, and its listener shows or hides lyadvertisement.
                // The listener reads insertAd, which is assigned below, but it only runs on a later
                // tap.
                if (insertAd.isChecked()) {
                    insertAd.setChecked(false);
                } else {
                    insertAd.setChecked(true);
                }

            }
        });
        insertAd = (CheckBox) findViewById(R.id.colses);
        insertAd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    lyadvertisement.setVisibility(View.VISIBLE);
                } else {
                    lyadvertisement.setVisibility(View.GONE);
                }
            }
        });

        topAd = (CheckBox) findViewById(R.id.colses1);
        topAd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Example: with bottomAd checked (type 3), checking topAd calls
                    // bottomAd.setChecked(false), whose listener sets type to 0, and then the next
                    // lines set type to 1. Assigning type after this call is what keeps the new
                    // choice.
                    bottomAd.setChecked(false);

                    // The checked box turns blue, and an unchecked one goes back to the normal
                    // text color.
                    topAd.setTextColor(getResources().getColor(R.color.colorappblue));
                    type = 1;
                } else {
                    topAd.setTextColor(getResources().getColor(R.color.colortextzhuanye));
                    type = 0;
                }
            }
        });

        bottomAd = (CheckBox) findViewById(R.id.colses2);
        bottomAd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    topAd.setChecked(false);

                    bottomAd.setTextColor(getResources().getColor(R.color.colorappblue));
                    type = 3;
                } else {
                    bottomAd.setTextColor(getResources().getColor(R.color.colortextzhuanye));
                    type = 0;
                }
            }
        });
    }

    /**
     * 分享视频
     */
    public void ShareVideo() {
        // Stops a second request while one is running or its dialog is still open.
        if (sharing) {
            return;
        }
        sharing = true;

        String titlename = edittextname.getText().toString();
        // Falls back to a fixed text for an empty description; calls from the preservation button
        // always have one.
        String describes = describe.getText().length() == 0 ? "精彩内容点击查看" : describe.getText().toString();

        // type is sent as text: "0" for neither box, "1" for topAd, "3" for bottomAd. The user
        // comes from the stored "userID" preference.
        ApiRetrofit.getInstance().getApiService().ShareVideo(SharedUtil.getString("userID"), id
                , imageurl, titlename, describes, url, type + "").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Videolinkentity>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // A network or parsing failure clears the flag so the user can try again, and
                // shows a toast.
                System.out.println(e);
                sharing = false;
                Toast.makeText(ReleaseVoideActivity.this, "网络故障", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(Videolinkentity videolinkentity) {
                System.out.println(videolinkentity);
                Log.d("print", this.getClass().getSimpleName() + ">>>>-----网址-------->" + videolinkentity);
                // Code 1 means success: the returned article's link, id, title, description and
                // thumbnail fill the share dialog, and sharing stays set until the dialog calls
                // onCancel. Any other code clears the flag and shows the server's message.
                if (videolinkentity.getCode() == 1) {
                    new ShareArticle().showDialogShareVodie(ReleaseVoideActivity.this, videolinkentity.getArticle().getVideo_url(), videolinkentity.getArticle().getVideoID(), videolinkentity.getArticle().getLinkedTitle()
                            , videolinkentity.getArticle().getLinkedDescribe(), videolinkentity.getArticle().getLinkedThumbnail(), new ShareArticle.Isshowlistener() {
                                @Override
                                public void onCancel() {
                                    sharing = false;
                                }
                            });
                } else {
                    sharing = false;
                    Toast.makeText(ReleaseVoideActivity.this, videolinkentity.getMsg(), Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

}

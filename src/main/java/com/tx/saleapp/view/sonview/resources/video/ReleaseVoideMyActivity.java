/*
 * Lets the user title and describe a video given only by its "url" extra, choose an ad placement,
 * and then share it with a thumbnail taken from the video itself. Pressing the preservation button
 * starts a worker thread that reads a frame into a JPEG file and uploads that file through
 * PutObjectSamples. On success it posts back to the main thread to call ShareVideo with the
 * uploaded address. ShareVideo sends the fields to the ShareVideos API and opens a share dialog
 * with the returned link, while the sharing flag and the type field hold state set by ShareVideo
 * and the checkbox listeners.
 */
package com.tx.saleapp.view.sonview.resources.video;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tx.saleapp.R;
import com.tx.saleapp.api.ApiRetrofit;
import com.tx.saleapp.entity.Videolinkentity;
import com.tx.saleapp.util.DestroyActivityUtil;
import com.tx.saleapp.util.PutObjectSamples;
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

public class ReleaseVoideMyActivity extends AppCompatActivity {


    private JCVideoPlayerStandard jcVideoPlayerStandard;
    /**
     * Video address from the Intent; it is played, read for its frame and sent to the API.
     */
    private String url;

    private EditText edittextname, describe;

    private LinearLayout lyadvertisement, lyadvertisementcheckBox;
    private CheckBox insertAd, topAd, bottomAd;
    /**
     * Ad placement code sent with the share: 0 for none, 1 for topAd, 3 for bottomAd.
     */
    int type = 0;
    private Handler handler = new Handler();


    /**
     * Set for the length of one share request and its dialog, and cleared on an error, on a
     * non-success code or when the dialog is cancelled.
     */
    boolean sharing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_voide_my);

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

        edittextname = (EditText) findViewById(R.id.edittextname);
        describe = (EditText) findViewById(R.id.describe);

        Intent intent = getIntent();
        // Only the "url" extra is read, so the title and description start empty and must be typed
        // in.
        url = intent.getStringExtra("url");

        findViewById(R.id.preservation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both fields must be filled in before any frame capture or upload begins;
                // otherwise a toast is shown and nothing runs.
                if (TextUtils.isEmpty(edittextname.getText())) {
                    Toast.makeText(ReleaseVoideMyActivity.this, "请编辑标题", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(describe.getText())) {
                    Toast.makeText(ReleaseVoideMyActivity.this, "请编辑描述", Toast.LENGTH_SHORT).show();
                } else {

                    // The frame capture (a network read) and the upload run off the main thread.
                    // onSuccess posts back through handler, which is created with the activity on
                    // the main thread, so ShareVideo and its dialog run on the UI thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // No file is left when no frame was written, so the upload then fails.
                            final String paths = getNetVideoBitmap(url);
                            // Uploads the local file at paths with the bucket name and key prefix
                            // given here; the result comes back through the Putimage callbacks
                            // rather than as a return value.
                            PutObjectSamples putObjectSamples = new PutObjectSamples(ReleaseVoideMyActivity.this, "your-bucket-name", "sales/video/", paths, new PutObjectSamples.Putimage() {
                                @Override
                                public void onSuccess(final String data) {

                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.d("print", getClass().getSimpleName() + ">>>>------------->" + data);
                                            ShareVideo(data);
                                        }
                                    });
                                }

                                @Override
                                public void onFailure() {
                                    Toast.makeText(ReleaseVoideMyActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                                }
                            });
                            // Starts the upload, and the outcome is reported only through the
                            // onSuccess or onFailure callback above.
                            putObjectSamples.asyncPutObjectFromLocalFile();
                        }
                    }).start();
                }


            }
        });

        jcVideoPlayerStandard = (JCVideoPlayerStandard) findViewById(R.id.jiecao_Player);
        // Sets up the player in the normal, non-full-screen layout, and the next call starts
        // playback at once.
        jcVideoPlayerStandard.setUp(url, JCVideoPlayerStandard.SCREEN_LAYOUT_NORMAL, " ");

        jcVideoPlayerStandard.startVideo();

        DestroyActivityUtil.addDestoryActivityToMap(ReleaseVoideMyActivity.this, "ReleaseVoideMyActivity");


    }

    /**
     * 获取网络视频第一帧
     */
    public String getNetVideoBitmap(String url) {
        // Reads a frame from the remote video, writes it at full JPEG quality (100) to video.jpg
        // in external storage and returns that file's path. Because it reads over the network it
        // is called from the worker thread, and the finally block releases the retriever and
        // closes the stream on every path.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        // The path is fixed, so each capture overwrites the previous image.
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/video.jpg");
        FileOutputStream fos = null;
        try {
            //根据url获取缩略图
            retriever.setDataSource(url, new HashMap());
            //获得第一帧图片
            Bitmap bitmap = retriever.getFrameAtTime();

            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

            fos.flush();
            fos.close();

        } catch (Exception e) {
            e.printStackTrace();
            // An earlier capture's image (or a part written) is not this video's.
            file.delete();
        } finally {
            try { retriever.release(); } catch (Exception e) { e.printStackTrace(); }
            try { if (fos != null) fos.close(); } catch (Exception e) { e.printStackTrace(); }
        }
        // The path is returned whether or not the capture succeeded; after a failure no file is
        // there.
        return file.getAbsolutePath();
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
        // Releases every player whenever this screen is paused, so playback stops when it is left.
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
                // Tapping the row toggles insertAd, whose listener shows or hides lyadvertisement.
                // insertAd is assigned below, before any tap can occur.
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
                    // Unchecking bottomAd fires its listener, which sets type to 0. Setting type
                    // after that call keeps this box's value of 1.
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
                    // Same ordering as above: clear topAd first, then set type to 3.
                    topAd.setChecked(false);

                    // Example: with topAd checked (type 1), checking bottomAd first runs topAd's
                    // listener, which sets type to 0, and this branch then sets it to 3.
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
    public void ShareVideo(String thumbnailUrl) {

        // Stops a second request while one is running or its dialog is still open.
        if (sharing) {
            return;
        }
        sharing = true;

        String titlename = edittextname.getText().toString();
        // Falls back to a fixed text for an empty description; calls that come through the
        // preservation button always have one.
        String describes = describe.getText().length() == 0 ? "精彩内容点击查看" : describe.getText().toString();

        // The literal "original" is sent as the type, and thumbnailUrl is the frame's URL returned
        // by the upload.
        ApiRetrofit.getInstance().getApiService().ShareVideos(SharedUtil.getString("userID"), "original"
                , thumbnailUrl, titlename, describes, url, type + "").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Videolinkentity>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // A failure only clears the flag and shows no message, so a later attempt can
                // reach the API again.
                System.out.println(e);
                sharing = false;
            }

            @Override
            public void onNext(Videolinkentity videolinkentity) {
                System.out.println(videolinkentity);
                Log.d("print", this.getClass().getSimpleName() + ">>>>-----网址-------->" + videolinkentity);
                // Code 1 means success: the returned article's link, id, title, description and
                // thumbnail fill the share dialog, and sharing stays set until the dialog calls
                // onCancel. Any other code clears the flag and shows the server's message.
                if (videolinkentity.getCode() == 1) {

                    new ShareArticle().showDialogShareVodie(ReleaseVoideMyActivity.this, videolinkentity.getArticle().getVideo_url(), videolinkentity.getArticle().getVideoID(), videolinkentity.getArticle().getLinkedTitle()
                            , videolinkentity.getArticle().getLinkedDescribe(), videolinkentity.getArticle().getLinkedThumbnail(), new ShareArticle.Isshowlistener() {
                                @Override
                                public void onCancel() {
                                    sharing = false;
                                }
                            });
                } else {
                    sharing = false;
                    Toast.makeText(ReleaseVoideMyActivity.this, videolinkentity.getMsg(), Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

}

/*
 * Shows the poster file the editor wrote and offers to keep it or share it. onCreate reads the
 * "outpath" and "posterID" extras, creates and registers a WeChat SDK client, and wires the close,
 * save and share buttons. Save sets the saved flag and asks the media scanner to index the file.
 * Share reports the share to the server when a posterID was passed, decodes the file through
 * getBitmap and sends it with a 150x150 thumbnail to the timeline. onDestroy reads the saved flag,
 * so each button's effect on the file depends on whether it set that flag before finishing.
 */
package com.tx.saleapp.view.sonview.resources.poster;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tx.saleapp.R;
import com.tx.saleapp.api.ApiRetrofit;
import com.tx.saleapp.entity.Codeentity;
import com.tx.saleapp.util.SDCardUtil;
import com.tx.saleapp.util.ShareArticle;
import com.tx.saleapp.util.SharedUtil;
import com.tx.saleapp.util.sin.SignForInster;
import com.tx.saleapp.wxapi.WXEntryActivity;

import java.util.Comparator;
import java.util.TreeMap;

import me.kareluo.imaging.core.util.IMGUtils;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Shows the edited poster file from the "outpath" extra and offers two actions: save it to the
 * gallery, or share it to the WeChat timeline. The file is deleted in onDestroy when the screen
 * finishes without the save button having been pressed.
 */
public class PosterShareActivity extends AppCompatActivity {

    private ImageView paster;
    private String outpath;
    private IWXAPI api;
     /**
      * Both sides of the square thumbnail in pixels; the scale ignores aspect ratio, so a
      * 1080x1920 bitmap is squeezed to 150x150.
      */
     private static final int THUMB_SIZE = 150;
     private  String posterID;
     /**
      * Set only by the save button in this class and read in onDestroy to decide whether the file
      * survives.
      */
     public boolean  saved;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poster_share);
        Window window = getWindow();
        // 透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // From Lollipop on, the layout runs under a transparent status bar; KitKat falls back
            // to the translucent flag, and older versions keep the default bar.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              finish();
            }
        });
        paster = (ImageView) findViewById(R.id.paster);
        Intent intent = getIntent();
        outpath = intent.getStringExtra("outpath");
        // Without a path the image view stays empty; the share handler checks for null again
        // before decoding.
        if (outpath!=null){
            Glide.with(this).load(outpath).into(paster);
        }else {
            Toast.makeText(this, "编辑失败", Toast.LENGTH_SHORT).show();
        }

        posterID = intent.getStringExtra("posterID");
        // Created and registered once in onCreate, before either button can call sendReq.
        api = WXAPIFactory.createWXAPI(this, WXEntryActivity.WX_APP_ID, true);
        api.registerApp(WXEntryActivity.WX_APP_ID);
        findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // The flag has to be true by the time onDestroy runs, otherwise the file just
                 // saved would be deleted.
                 saved =true;
                 finish();
                // Both callback arguments are null, so the scan result is never observed and the
                // toast appears at once.
                MediaScannerConnection.scanFile(PosterShareActivity.this,new String[] { outpath },null,null);
                Toast.makeText(PosterShareActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
            }
        });
        findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The server report does not wait for or depend on the share itself and is sent
                // even when outpath is null.
                if (posterID!=null){
                    editShareStatusPoster(posterID);
                }
                if (outpath==null) return;
                // Limits the decoded size to about 1080x1920 so a large editor output is reduced
                // before its pixels go to the SDK.
                Bitmap bmp = getBitmap(outpath, 1080, 1920);
                WXImageObject imgObj = new WXImageObject(bmp);
                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = imgObj;
                // The thumbnail has to be made here, before bmp is recycled on the next line.
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
                bmp.recycle();
                msg.thumbData = ShareArticle.bmpToByteArray(thumbBmp, true);  // 设置缩略图
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The current time in milliseconds gives this request its own transaction string.
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneTimeline;//分享到朋友圈
                api.sendReq(req);
                // saved is still false here, so onDestroy removes the edited file after sharing.
                finish();
            }
        });
    }

    /**
     * Reads only the bounds first, then picks the larger of the width and height sample sizes.
     * Example: a 2160x3840 file against 1080x1920 gives ratios 2 and 2, each passed through
     * IMGUtils.inSampleSize; a file already within both bounds keeps sample size 1 and decodes at
     * full size.
     */
    private Bitmap getBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth > width)
            options.inSampleSize = IMGUtils.inSampleSize(Math.round(options.outWidth * 1F / width));
        if (options.outHeight > height)
            options.inSampleSize = Math.max(options.inSampleSize, IMGUtils.inSampleSize(Math.round(options.outHeight * 1F / height)));
        // Must be reset, or the second decode would again return only bounds and no bitmap.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Edits that were not saved are discarded by removing the file the editor wrote. A screen
     * only being recreated (a rotation) keeps it, as the new one shows the same file.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!saved && isFinishing()){
            SDCardUtil.deleteFile(outpath);
        }
    }
    /**
     * Reports a poster share to the server. userID and posterID go into a key-sorted TreeMap so
     * SignForInster.signForInspiry can sign them, then the same two values are sent as plain
     * arguments along with that sig. The reply is only logged and errors are only printed, so a
     * failure never reaches the user.
     */
    public void editShareStatusPoster(final String posterID) {
        // This comparator is plain String.compareTo, the same ordering a TreeMap applies with no
        // comparator.
        TreeMap<String, String> treeMap = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });
        treeMap.put("userID", SharedUtil.getString("userID"));
        treeMap.put("posterID", posterID);

        String sig = SignForInster.signForInspiry(treeMap);
        // The request runs on the io scheduler and calls back on the main thread; no Subscription
        // is kept, so it is not cancelled when the share button calls finish().
        ApiRetrofit.getInstance().getApiService().editShareStatusPoster(SharedUtil.getString("userID"), posterID, sig)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Codeentity>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        System.out.println(e);
                    }

                    @Override
                    public void onNext(Codeentity codeentity) {
                        System.out.println(codeentity);
                        Log.d("print", this.getClass().getSimpleName() + ">>>>-----修改素材分享状态成功---海报----->" + codeentity.toString());
                    }
                });

    }

}

/*
 * Collects user feedback with an optional contact and one optional picture, and submits it through
 * addSuggestions. The picture comes from a Matisse picker, is previewed with Glide and uploaded on
 * a background thread. Its URL is then kept in photoPath, where "x" means no picture. The remove
 * button resets the picture to "x". Submission needs non-empty feedback text, and an empty contact
 * is sent as "x". The server's message is always shown, and the screen closes when the code is 1.
 */
package com.tx.saleapp.view.sonview.my;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tx.saleapp.R;
import com.tx.saleapp.api.ApiRetrofit;
import com.tx.saleapp.comm.MyGlideEngine;
import com.tx.saleapp.entity.Codeentity;
import com.tx.saleapp.util.PutObjectSamples;
import com.tx.saleapp.util.SDCardUtil;
import com.tx.saleapp.util.Showbuffer;
import com.tx.saleapp.util.sin.SignForInster;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FeedbackActivity extends AppCompatActivity {
    private ImageView removeImage,photoView;
    private EditText feeaback,numberphone;
    /**
     * "x" stands for no picture: it is the starting value and the value the remove button
     * restores, and it is sent as resourceUrl when nothing was uploaded.
     */
    private String photoPath="x";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        findViewById(R.id.imgclose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FeedbackActivity.this.finish();
            }
        });
        photoView = findViewById(R.id.idjust);
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                callGallery();
            }
        });
        removeImage = findViewById(R.id.close1);
        removeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeImage.setVisibility(View.GONE);
                photoView.setImageResource(R.drawable.icon_imageadd);
                // Resetting to "x" means a later submit sends no picture, even though an earlier
                // upload may have succeeded.
                photoPath="x";
            }
        });
        feeaback = (EditText)findViewById(R.id.feeaback);
        numberphone = (EditText)findViewById(R.id.numberphone);
        findViewById(R.id.submission).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                    String feedback = feeaback.getText().toString();
                    String  numberphones= numberphone.getText().toString();
                    // Only the feedback text is required; contact and picture fall back to "x".
                    if (!TextUtils.isEmpty(feedback)){
                        if (TextUtils.isEmpty(numberphones))numberphones="x";
                        putfeedback(feedback,numberphones,photoPath);
                    }else {
                        Toast.makeText(FeedbackActivity.this, "请填写宝贵意见", Toast.LENGTH_SHORT).show();
                    }
            }
        });
    }

    /**
     * 意见反馈
     */
    private void putfeedback(final String content, final String contact, String picture) {
        // Keys are kept in ascending String order ("contact", "content", "resourceUrl") before
        // signing.
        Map<String, String> map = new TreeMap<>(new Comparator<String>() {
            public int compare(String obj1, String obj2) {
                return obj1.compareTo(obj2);
            }
        });
        map.put("content", content);
        map.put("contact", contact);
        map.put("resourceUrl", picture);
        String sign= SignForInster.signForInspiry(map);
        // The three values match the signed map one for one, followed by the sign.
        ApiRetrofit.getInstance().getApiService().addSuggestions(content
                , contact
                ,picture
                ,sign).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Codeentity>() {
            @Override
            public void onCompleted() {

            }

            // Failures are only printed; no toast is shown and the screen stays open.
            @Override
            public void onError(Throwable e) {
                System.out.println(e);
            }

            // The server's message is shown whether or not the submission succeeded.
            @Override
            public void onNext(Codeentity codeentity) {
                System.out.println(codeentity);
                Toast.makeText(FeedbackActivity.this, codeentity.getMsg(), Toast.LENGTH_SHORT).show();
                if (codeentity.getCode()==1){
                    FeedbackActivity.this.finish();
                }
            }

        });}

    private void callGallery() {

        // Allows one JPEG, PNG or GIF, plus capturing a new photo. Captured files use the
        // FileProvider authority "<package>.provider", which must match the manifest.
        Matisse.from(this)
                .choose(MimeType.of(MimeType.JPEG, MimeType.PNG, MimeType.GIF))
                .countable(true)
                .maxSelectable(1)
                .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.85f)
                .theme(R.style.Matisse_Zhihu)
                .imageEngine(new MyGlideEngine())
                .capture(true)
                .captureStrategy(new CaptureStrategy( true, this.getApplicationContext().getPackageName()+".provider"))
                .forResult(1);

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, missing data and other request codes are ignored, leaving the current
        // picture as it is.
        if (resultCode == RESULT_OK && data != null && requestCode == 1) {
            // maxSelectable(1) lets the user choose at most one item, so only the first uri is
            // used.
            List<Uri> mSelected = Matisse.obtainResult(data);
            Log.d("printm",getClass().getSimpleName()+">>>>------------->"+mSelected.get(0));
            // This local photoPath shadows the field: it holds the device file path for preview
            // and upload, while the field receives only the uploaded URL.
            String photoPath= SDCardUtil.getphonepath(this,mSelected.get(0));
            Log.d("printm",getClass().getSimpleName()+">>>>----x--------->"+photoPath);
            Glide.with(this)
                    .load(photoPath)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(photoView);
            // Shows the remove button so the picture just chosen can be cleared.
            removeImage.setVisibility(View.VISIBLE);
            //photoPath图片的上传
            Showbuffer showbuffer= new Showbuffer().showdialog(this);
            // The upload runs on a new thread; the dialog opened just before is closed in both
            // callbacks.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    //上传图片
                    new PutObjectSamples(FeedbackActivity.this, "your-bucket-name", "sales/image/",photoPath, new PutObjectSamples.Putimage() {
                        @Override
                        public void onSuccess(String imgurl) {
                            //上传成功  接受上传过来的图片地址
                            Log.d("print",getClass().getSimpleName()+">>>>---上传图片成功---------->下载地址"+imgurl);
                            // The field is replaced only here, on success, so until the upload
                            // finishes it keeps its previous value, "x" or an earlier URL.
                            FeedbackActivity.this.photoPath=imgurl;
                            showbuffer.closedialog();
                        }

                        // On failure photoPath keeps its previous value, though the preview
                        // already shows the new image.
                        @Override
                        public void onFailure() {
                            Toast.makeText(FeedbackActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                            showbuffer.closedialog();
                        }
                    }).asyncPutObjectFromLocalFile();
                }
            }).start();

        }
    }


}

/*
 * Edits the company section of a card. onCreate fills the five company text fields and the logo
 * from the "personal" intent extra. Tapping the logo runs putinmage, which picks and crops an
 * image, previews it and uploads it on a worker thread, storing the returned name in imageurl. The
 * save button runs postPersonalinformation3, which signs the values and posts them; on success it
 * broadcasts a sticky "Cards" event and closes. imageurl is shared between the upload callback and
 * the save, so saving before an upload finishes sends the previous logo address.
 */
package com.tx.saleapp.view.sonview.card.edit;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tx.saleapp.R;
import com.tx.saleapp.api.ApiRetrofit;
import com.tx.saleapp.entity.Codeentity;
import com.tx.saleapp.entity.FirstEvent;
import com.tx.saleapp.entity.Personalentity;
import com.tx.saleapp.util.PutObjectSamples;
import com.tx.saleapp.util.SharedUtil;
import com.tx.saleapp.util.Showbuffer;
import com.tx.saleapp.util.sin.SignForInster;
import com.wyp.avatarstudio.AvatarStudio;

import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MyenterpriseActivity extends AppCompatActivity {
    private EditText companyname;
    private EditText companyofficialwebsite;
    private EditText companyphone;
    private EditText companyaddress;
    private EditText companyprofile;
    private ImageView imagemyheard;
    /**
     * Prefilled with the existing logo address; the last successful logo upload replaces it. null
     * is sent as "x".
     */
    String imageurl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myenterprise);
        // The light status bar flag exists only from API 23, so older devices keep the default
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        //关闭界面
        findViewById(R.id.imgclose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // May be null when the screen is opened without the extra; the fields then start empty and
        // imageurl stays null, so the logo is sent as "x".
        Personalentity personalentity = (Personalentity) getIntent().getSerializableExtra("personal");
        //保存
        findViewById(R.id.preservation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postPersonalinformation3();
            }
        });
        companyname= (EditText) findViewById(R.id.companyname);
        companyofficialwebsite=(EditText)findViewById(R.id.companyofficialwebsite);
        companyphone=(EditText)findViewById(R.id.companyphone);
        companyaddress=(EditText)findViewById(R.id.companyaddress);
        companyprofile=(EditText)findViewById(R.id.companyprofile);
        imagemyheard=(ImageView)findViewById(R.id.imagemyheard);
        imagemyheard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                putinmage();
            }
        });
        if (personalentity != null) {
            // Each field is filled only when its meta value is non-null, so a missing value leaves
            // that field empty and it is later sent as "x".
            if (personalentity.getInfo().getMeta() != null) {
                if (personalentity.getInfo().getMeta().getCompanySource() != null) {
                    Glide.with(this).load(personalentity.getInfo().getMeta().getCompanySource()).crossFade().into(imagemyheard);
                    // Keeping the existing address means a save without a new upload resends the
                    // current logo instead of "x".
                    imageurl = personalentity.getInfo().getMeta().getCompanySource();
                }
                if(personalentity.getInfo().getMeta().getCompanyIntroduction()!=null){
                    companyprofile.setText(personalentity.getInfo().getMeta().getCompanyIntroduction());
                }
                if(personalentity.getInfo().getMeta().getCompanyName()!=null){
                    companyname.setText(personalentity.getInfo().getMeta().getCompanyName());
                }
                if(personalentity.getInfo().getMeta().getCompanyAddress()!=null){
                    companyaddress.setText(personalentity.getInfo().getMeta().getCompanyAddress());
                }
                if(personalentity.getInfo().getMeta().getCompanyMobile()!=null){
                    companyphone.setText(personalentity.getInfo().getMeta().getCompanyMobile());
                }
                if(personalentity.getInfo().getMeta().getCompanyUrl()!=null){
                    companyofficialwebsite.setText(personalentity.getInfo().getMeta().getCompanyUrl());
                }
            }
        }
    }
    //拍照或从相册中选取照片
    public void putinmage() {
        // The crop is forced to a 1:1 aspect and a 200 by 200 output; the three labels are the
        // camera, album and cancel choices.
        new AvatarStudio.Builder(this)
                .needCrop(true)
                .setTextColor(getResources().getColor(R.color.colorappblue))
                .dimEnabled(true)
                .setAspect(1, 1)
                .setOutput(200, 200)
                .setText("打开相机", "从相册中选取", "取消")
                .show(new AvatarStudio.CallBack() {
                    // Runs with the cropped image's uri. The preview bypasses Glide's memory and
                    // disk cache, so a reused uri shows the new crop and not an older cached
                    // picture.
                    @Override
                    public void callback(String uri) {
                        //设置头像
                        Glide.with(MyenterpriseActivity.this)
                                .load(uri)
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(imagemyheard);
                        // The progress dialog stays open until one of the two upload callbacks
                        // closes it.
                        final Showbuffer showbuffer=new Showbuffer().showdialog(MyenterpriseActivity.this);
                        // The upload is started from a new thread, so the main thread is not held
                        // while PutObjectSamples is built and started.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                //上传图片
                                new PutObjectSamples(MyenterpriseActivity.this, "app-76838", "sales/image/", uri, new PutObjectSamples.Putimage() {
                                    @Override
                                    public void onSuccess(String imagename) {
                                        // Only a successful upload replaces imageurl. After a
                                        // failure the preview already shows the new picture, but
                                        // the old address is what gets saved.
                                        imageurl=imagename;
                                        showbuffer.closedialog();
                                    }

                                    @Override
                                    public void onFailure() {
                                        Toast.makeText(MyenterpriseActivity.this,"上传失败",Toast.LENGTH_SHORT).show();
                                        showbuffer.closedialog();
                                    }
                                }).asyncPutObjectFromLocalFile();
                            }
                        }).start();
                    }
                });
    }
    /**
     * 保存企业信息
     */
    private void postPersonalinformation3() {
        // The comparator gives plain ascending order, so the signer sees the keys as
        // companyAddress, companyIntroduction, companyMobile, companyName, companySource,
        // companyUrl, updateType, userID.
        Map<String, String> stringMapx = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String obj1, String obj2) {
                return obj1.compareTo(obj2);
            }
        });
        stringMapx.put("userID", SharedUtil.getString("userID"));
        stringMapx.put("updateType", "companyInfo");
        // Blank fields become "x". For example, an empty phone field sends companyMobile=x.
        stringMapx.put("companyName", companyname.getText().toString().length() == 0 ? "x" : companyname.getText().toString());
        stringMapx.put("companyMobile", companyphone.getText().toString().length() == 0 ? "x" : companyphone.getText().toString());
        stringMapx.put("companyIntroduction", companyprofile.getText().toString().length() == 0 ? "x" : companyprofile.getText().toString());
        stringMapx.put("companyUrl", companyofficialwebsite.getText().toString().length() == 0 ? "x" : companyofficialwebsite.getText().toString());
        stringMapx.put("companyAddress", companyaddress.getText().toString().length() == 0 ? "x" : companyaddress.getText().toString());
        stringMapx.put("companySource", imageurl == null ? "x" : imageurl);
        // The signature is computed from this map, not from the call arguments. The substitutions
        // in the call below must therefore stay identical to the map entries.
        final String sign = SignForInster.signForInspiry(stringMapx);
        // The positional order is userID, updateType, name, mobile, introduction, url, address,
        // source, sign. This differs from the map's sorted order. The request is made on the io
        // scheduler and the result is delivered on the main thread.
        ApiRetrofit.getInstance().getApiService().postPersonalinformation3(SharedUtil.getString("userID"), "companyInfo",
                companyname.getText().toString().length() == 0 ? "x" : companyname.getText().toString(),
                companyphone.getText().toString().length() == 0 ? "x" : companyphone.getText().toString(),
                companyprofile.getText().toString().length() == 0 ? "x" : companyprofile.getText().toString(),
                companyofficialwebsite.getText().toString().length() == 0? "x" : companyofficialwebsite.getText().toString(),
                companyaddress.getText().toString().length() == 0 ? "x" : companyaddress.getText().toString(),
                imageurl == null ? "x" : imageurl,
                sign)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Codeentity>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network and conversion failures end here with a generic toast, and the
                        // screen stays open.
                        System.out.println(e);
                        Toast.makeText(MyenterpriseActivity.this, "网络故障", Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onNext(Codeentity codeentity) {
                        System.out.println(codeentity);
                        Log.d("print", getClass().getSimpleName() + ">>>>----企业简介--------->" + codeentity.toString());
                        // Code 1 is success. The event is posted sticky, so a subscriber that
                        // registers later still receives "Cards".
                        if (codeentity.getCode() == 1) {
                            EventBus.getDefault().postSticky(new FirstEvent("Cards"));
                            finish();
                        } else {
                            // Any other code shows the server's message and keeps the form open
                            // for another try.
                            Toast.makeText(MyenterpriseActivity.this, codeentity.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }
}

/*
 * Edits the personal section of a card. The section has eight text fields plus two images, a head
 * image and a WeChat QR picture, prefilled from the "personal" intent extra. putinmage serves both
 * images, and its boolean picks which view to preview and which field, imageurl or wechatqrurl,
 * receives the uploaded name. postPersonalinformation1 first checks a non-empty email and phone
 * with isEmail and isChinaMobile. It then signs a sorted map of all eleven values and posts the
 * same values. On code 1 it broadcasts a sticky "Cards" event and closes; otherwise the server
 * message is shown.
 */
package com.tx.saleapp.view.sonview.card.edit;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MyinformationeditActivity extends AppCompatActivity {
    private ImageView imagemyheard;
    private EditText myname;
    private EditText firmName;
    private EditText position;
    private EditText weixin;
    private EditText phone, email, address;
    private ImageView wechatqrlogo;
    /**
     * Prefilled with the existing head image address, like wechatqrurl; a new upload replaces it.
     * null is sent as "x".
     */
    String imageurl;
    /**
     * Address of the QR picture. It is prefilled only from a non-empty stored value and replaced
     * by a successful QR upload; null is sent as "x".
     */
    String wechatqrurl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myinformationedit);
        // The light status bar flag exists only from API 23, so older devices skip it.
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
        // When the extra is absent, every field starts empty and both image addresses stay null.
        Personalentity personalentity = (Personalentity) getIntent().getSerializableExtra("personal");
        myname = (EditText) findViewById(R.id.myname);
        firmName = (EditText) findViewById(R.id.firmName);
        position = (EditText) findViewById(R.id.position);
        weixin = (EditText) findViewById(R.id.weixin);
        address = (EditText) findViewById(R.id.address);
        email = (EditText) findViewById(R.id.email);
        // Sets the email keyboard variation on the field, so the keyboard offers email-friendly
        // keys.
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        phone = (EditText) findViewById(R.id.phone);
        //保存
        findViewById(R.id.preservation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postPersonalinformation1();
            }
        });
        imagemyheard = (ImageView) findViewById(R.id.imagemyheard);
        imagemyheard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                putinmage(true);
            }
        });
        wechatqrlogo = (ImageView) findViewById(R.id.wechatqrlogo);
        wechatqrlogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                putinmage(false);
            }
        });

        if (personalentity != null) {
            // Each text field is filled only when its user value is non-null.
            if (personalentity.getInfo().getUser() != null) {
                if (personalentity.getInfo().getUser().getHeadImgUrl() != null) {
                    Glide.with(this).load(personalentity.getInfo().getUser().getHeadImgUrl()).crossFade().into(imagemyheard);
                    imageurl = personalentity.getInfo().getUser().getHeadImgUrl();
                }
                // The QR check uses isEmpty, so an empty string is also skipped and wechatqrurl
                // stays null. The head image check above accepts an empty string.
                if (!TextUtils.isEmpty(personalentity.getInfo().getUser().getQrCode())) {
                    Glide.with(this).load(personalentity.getInfo().getUser().getQrCode()).crossFade().into(wechatqrlogo);
                    wechatqrurl=personalentity.getInfo().getUser().getQrCode();
                }
                if (personalentity.getInfo().getUser().getName() != null) {
                    myname.setText(personalentity.getInfo().getUser().getName());
                    // The cursor is moved to the end only for names shorter than 8 characters. A
                    // 10-character name keeps the default cursor position.
                    if (personalentity.getInfo().getUser().getName().length() < 8) {
                        myname.setSelection(personalentity.getInfo().getUser().getName().length());
                    }
                }
                if(personalentity.getInfo().getUser().getFirmName()!=null){
                    firmName.setText(personalentity.getInfo().getUser().getFirmName());
                }
                if (personalentity.getInfo().getUser().getJobTitle() != null) {
                    position.setText(personalentity.getInfo().getUser().getJobTitle());
                }
                if (personalentity.getInfo().getUser().getWechart() != null) {
                    weixin.setText(personalentity.getInfo().getUser().getWechart());
                }
                if (personalentity.getInfo().getUser().getAddress() != null) {
                    address.setText(personalentity.getInfo().getUser().getAddress());
                }
                if (personalentity.getInfo().getUser().getEmail() != null) {
                    email.setText(personalentity.getInfo().getUser().getEmail());
                }
                if (personalentity.getInfo().getUser().getTelephone() != null) {
                    phone.setText(personalentity.getInfo().getUser().getTelephone());
                }
            }
        }
    }

    //拍照或从相册中选取照片
    public void putinmage(final boolean headImage) {
        new AvatarStudio.Builder(this)
                .needCrop(true)
                .setTextColor(getResources().getColor(R.color.colorappblue))
                .dimEnabled(true)
                .setAspect(1, 1)
                .setOutput(200, 200)
                .setText("打开相机", "从相册中选取", "取消")
                .show(new AvatarStudio.CallBack() {
                    @Override
                    public void callback(String uri) {
                        // The preview skips Glide's memory and disk cache, so a reused crop uri
                        // shows the new image.
                        if (headImage) Glide.with(MyinformationeditActivity.this)
                                .load(uri)
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(imagemyheard);
                        else Glide.with(MyinformationeditActivity.this)
                                .load(uri)
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(wechatqrlogo);
                        // The dialog closes in either upload callback, on success or failure.
                        final Showbuffer showbuffer = new Showbuffer().showdialog(MyinformationeditActivity.this);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                //上传图片
                                new PutObjectSamples(MyinformationeditActivity.this, "app-76838", "sales/image/", uri, new PutObjectSamples.Putimage() {
                                    @Override
                                    public void onSuccess(String imagename) {
                                        // Only the field matching the tapped image changes. A
                                        // failed upload leaves both fields at their previous
                                        // values even though the preview changed.
                                        if (headImage) imageurl = imagename;
                                        else wechatqrurl = imagename;
                                        showbuffer.closedialog();
                                    }

                                    @Override
                                    public void onFailure() {
                                        Toast.makeText(MyinformationeditActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                                        showbuffer.closedialog();
                                    }
                                }).asyncPutObjectFromLocalFile();
                            }
                        }).start();
                    }
                });
    }

    /**
     * 保存个人信息
     */
    private void postPersonalinformation1() {
        // An empty email skips validation and is sent as "x". A non-empty one must pass isEmail,
        // or the save stops with a toast.
        if (!(email.getText().toString().length() != 0 ? isEmail(email.getText().toString()) : true)) {
            Toast.makeText(MyinformationeditActivity.this, "邮箱格式不正确", Toast.LENGTH_SHORT).show();
            return;
        }
        // Same rule for the phone. An empty phone is allowed and sent as "x", while "12345" is
        // rejected because isChinaMobile needs 11 digits.
        if (!(phone.getText().toString().length() != 0 ? isChinaMobile(phone.getText().toString()) : true)) {
            Toast.makeText(MyinformationeditActivity.this, "手机号不正确", Toast.LENGTH_SHORT).show();
            return;
        }
        // Natural String order puts uppercase before lowercase, so "QrCode" sorts first. The
        // signed order is QrCode, address, email, firmName, headImgUrl, jobTitle, name, telephone,
        // updateType, userID, wechart.
        Map<String, String> stringMapx = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String obj1, String obj2) {
                return obj1.compareTo(obj2);
            }
        });
        stringMapx.put("userID", SharedUtil.getString("userID"));
        stringMapx.put("updateType", "selfInfo");
        stringMapx.put("name", myname.getText().toString().length() == 0 ? "x" : myname.getText().toString());
        stringMapx.put("email", email.getText().toString().length() == 0 ? "x" : email.getText().toString());
        stringMapx.put("wechart", weixin.getText().toString().length() == 0 ? "x" : weixin.getText().toString());
        stringMapx.put("address", address.getText().toString().length() == 0 ? "x" : address.getText().toString());
        stringMapx.put("jobTitle", position.getText().toString().length() == 0 ? "x" : position.getText().toString());
        stringMapx.put("headImgUrl", imageurl == null ? "x" : imageurl);
        stringMapx.put("firmName", firmName.getText().toString().length() == 0 ? "x" : firmName.getText().toString());
        stringMapx.put("telephone", phone.getText().toString().length() == 0 ? "x" : phone.getText().toString());
        stringMapx.put("QrCode", wechatqrurl == null ? "x" : wechatqrurl);
        // The signature covers the map entries, so each substitution in the call below must match
        // the map exactly.
        final String sign = SignForInster.signForInspiry(stringMapx);
        // The positional order is userID, updateType, name, email, wechart, address, jobTitle,
        // headImgUrl, firmName, telephone, QrCode, sign. This is not the sorted map order.
        ApiRetrofit.getInstance().getApiService().postPersonalinformation1(SharedUtil.getString("userID"), "selfInfo", myname.getText().toString().length() == 0 ? "x" : myname.getText().toString(),
                email.getText().toString().length() == 0 ? "x" : email.getText().toString(),
                weixin.getText().toString().length() == 0 ? "x" : weixin.getText().toString(),
                address.getText().toString().length() == 0 ? "x" : address.getText().toString(),
                position.getText().toString().length() == 0 ? "x" : position.getText().toString(),
                imageurl == null ? "x" : imageurl,
                firmName.getText().toString().length() == 0 ? "x" : firmName.getText().toString(),
                phone.getText().toString().length() == 0 ? "x" : phone.getText().toString(),
                wechatqrurl == null ? "x" : wechatqrurl,
                sign)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Codeentity>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network and conversion errors end here with a generic toast, and the
                        // form stays open.
                        System.out.println(e);
                        Toast.makeText(MyinformationeditActivity.this, "网络故障", Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onNext(Codeentity codeentity) {
                        System.out.println(codeentity);
                        Log.d("print", getClass().getSimpleName() + ">>>>----个人信息--------->" + codeentity.toString());
                        // Code 1 means saved. The sticky post lets a later-registered subscriber
                        // still receive "Cards".
                        if (codeentity.getCode() == 1) {
                            EventBus.getDefault().postSticky(new FirstEvent("Cards"));
                            finish();
                        } else {
                            Toast.makeText(MyinformationeditActivity.this, codeentity.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }


    /***
     * 验证手机号码
     */
    public static boolean isChinaMobile(String str)
            throws PatternSyntaxException {
        // null and any length other than 11 are rejected before the pattern runs.
        if (str == null)
            return false;
        if (str.length() == 11)
            return Pattern.matches("^((13[0-9])|(14[0-9])|(15[0-9])|(16[0-9])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$", str);
        return false;
    }

    /***
     * 验证邮箱
     */
    public boolean isEmail(String email) {
        if (email != null) {
            Pattern pattern = Pattern
                    .compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
            Matcher m = pattern.matcher(email);
            return m.matches();
        }
        // null is treated as invalid, although postPersonalinformation1 only calls this with
        // non-empty text.
        return false;
    }
}

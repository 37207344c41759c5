/*
 * Adds a product to the user's card from one picture and a text description. Tapping the picture
 * opens an AvatarStudio picker that crops to a 200×200 square. Glide then previews the result, and
 * PutObjectSamples uploads it on a background thread, storing the returned URL in imageurl. The
 * save button needs both that URL and a non-empty description. It then calls
 * postPersonalinformation4, which signs and posts the pair. A response code of 1 posts a sticky
 * FirstEvent("Cards") and closes the screen; any other code shows the server's message.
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

public class ProductmallActivity extends AppCompatActivity {
    private EditText commodity;//商品描述
    private ImageView imagecommodity;//添加的图片
    /**
     * Stays null until an upload reports success, so the save button refuses to submit while no
     * image has been uploaded.
     */
    private String imageurl;//创建接受的图片地址
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_productmall);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        findViewById(R.id.imgclose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProductmallActivity.this.finish();
            }
        });
        findViewById(R.id.preservation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The image check comes first; when both are missing, only the "upload a product
                // picture" toast is shown.
                if (imageurl!=null){
                    if (commodity.getText().toString().length()!=0){
                        postPersonalinformation4();
                    }else {
                        Toast.makeText(ProductmallActivity.this, "请编辑产品描述", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(ProductmallActivity.this, "请上传产品图片", Toast.LENGTH_SHORT).show();
                }

            }
        });
        Personalentity personal= (Personalentity) getIntent().getSerializableExtra("personal");

        commodity=findViewById(R.id.commodity);
        imagecommodity=findViewById(R.id.imagecommodity);

        // Each tap starts a new pick and upload; a later successful upload replaces the stored
        // URL.
        imagecommodity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                putinmage();
            }
        });

    }

    /**
     * 商品信息
     */
    private void postPersonalinformation4() {
        // Keys are kept in ascending String order ("describe", "img", "userID") before the map is
        // signed.
        Map<String, String> map = new TreeMap<>(new Comparator<String>() {
            public int compare(String obj1, String obj2) {
                return obj1.compareTo(obj2);
            }
        });
        map.put("userID", SharedUtil.getString("userID"));
        // Holds the uploaded image URL rather than the local file path, since imageurl is assigned
        // only from the upload callback.
        map.put("img", imageurl);
        map.put("describe", commodity.getText().toString().length()==0?"x":commodity.getText().toString());
        String sign = SignForInster.signForInspiry(map);
        // The request passes the same user ID, image URL and description as the signed map, so the
        // sign stays consistent with the sent values.
        ApiRetrofit.getInstance().getApiService().addProductInfo(SharedUtil.getString("userID"),imageurl,commodity.getText().toString().length()==0?"x":commodity.getText().toString(),sign).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Codeentity>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                System.out.println(e);
                Toast.makeText(ProductmallActivity.this, "网络故障", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(Codeentity codeentity) {
                System.out.println(codeentity);
                Log.d("print", getClass().getSimpleName() + ">>>>----商品信息--------->" + codeentity.toString());
                // Code 1 is treated as success; any other code keeps the screen open and shows the
                // server's message.
                if (codeentity.getCode() == 1) {
                    EventBus.getDefault().postSticky(new FirstEvent("Cards"));
                    ProductmallActivity.this.finish();
                } else {
                    Toast.makeText(ProductmallActivity.this,codeentity.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        });}

    //上传图片
    public  void putinmage(){
        // Crop is enabled with a 1:1 aspect and 200×200 output, so the uploaded image is always a
        // small square.
        new AvatarStudio.Builder(this)

                .needCrop(true)//是否需要裁剪图片
                .setTextColor(getResources().getColor(R.color.colorappblue))//设置提示文本颜色
                .dimEnabled(true)//背景是否变暗

                .setAspect(1, 1)//裁剪的宽高比
                .setOutput(200, 200)//裁剪后的图片大小
                .setText("打开相机","从相册中选取","取消")//设置提示文本

                .show(new AvatarStudio.CallBack() {
                    @Override
                    public void callback(String uri) {
                        // Memory and disk caching are both skipped, so a new pick that resolves to
                        // the same uri still shows the fresh image.
                        Glide.with(ProductmallActivity.this)
                                .load(uri)
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(imagecommodity);
                        // The progress dialog is opened before the upload starts and closed in
                        // both callbacks, so it stays up until the upload ends either way.
                        Showbuffer showbuffer= new Showbuffer().showdialog(ProductmallActivity.this);
                        // The upload is started off the main thread; the callbacks below then
                        // write imageurl and close the dialog.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Uploads the cropped local file under the "sales/image/" prefix
                                // and reports the resulting URL through onSuccess.
                                new PutObjectSamples(ProductmallActivity.this, "your-bucket-name", "sales/image/",uri, new PutObjectSamples.Putimage() {
                                    @Override
                                    public void onSuccess(String imgurl) {
                                        showbuffer.closedialog();
                                        imageurl=imgurl;
                                    }

                                    // On failure imageurl keeps its previous value, which is null
                                    // if no earlier upload succeeded.
                                    @Override
                                    public void onFailure() {
                                        Toast.makeText(ProductmallActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                                        showbuffer.closedialog();
                                    }
                                }).asyncPutObjectFromLocalFile();
                            }
                        }).start();
                    }
                });

    }

}

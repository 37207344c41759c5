/*
 * Shows a read-only preview of a personal card passed in the "personal" intent extra, filling the
 * name, contact, resume and company sections. The status bar is made transparent over the content.
 * A header bar fades as the custom scroll view reports its scroll position. Some contact rows
 * (ly2–ly4) become visible only when their value is present.
 */
package com.tx.saleapp.view.sonview.card;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tx.saleapp.R;
import com.tx.saleapp.entity.Personalentity;
import com.tx.saleapp.util.SharedUtil;
import com.tx.saleapp.weight.MyScrollView;

public class PreviewcardActivity extends AppCompatActivity {

    /**
     * Each view is filled once in onCreate from the intent extra; the phone number comes from
     * shared storage instead.
     */
    private TextView text1name,positions,textcompany,phonenumber,weixin,companysaddress,email,
            personalprofile,hometown,school,hobby,companyname,companyphone,companyprofile,companyaddress;

    private ImageView hearimg,companylogo;

    /**
     * ly2–ly4 hold the WeChat, address and email rows and are made visible only when that field is
     * non-null; ly1 is looked up but not changed here.
     */
    private LinearLayout ly1,ly2,ly3,ly4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_previewcard);
        // On API 21+ the content is laid out behind a transparent status bar; on API 19–20 only
        // the translucent flag is available; older versions keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
             /*5.0及以上修改状态栏为透明*/
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN| View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        findViewById(R.id.imgclose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final LinearLayout ly= (LinearLayout) findViewById(R.id.ly);
        // The header starts fully transparent and is then driven only by the scroll listener.
        ly.setAlpha(0.0f);
        MyScrollView sc= (MyScrollView) findViewById(R.id.myscroll);
        sc.setTranslucentListener(new MyScrollView.TranslucentListener() {
            @Override
            public void onTranlucent(float transulcent) {
                // Alpha is the inverse of the reported value: 0 gives a fully opaque header, 1
                // hides it, and 0.25 gives alpha 0.75.
                ly.setAlpha(1-transulcent);
            }
        });

        //获取传入的个人名片数据
        Personalentity sub = (Personalentity) getIntent().getSerializableExtra("personal");


         text1name=(TextView)findViewById(R.id.text1name);
         positions=(TextView)findViewById(R.id.positions);
         textcompany=(TextView)findViewById(R.id.textcompany);
         hearimg=(ImageView)findViewById(R.id.hearimg);
        ly1= (LinearLayout) findViewById(R.id.ly1);
        ly2= (LinearLayout) findViewById(R.id.ly2);
        ly3= (LinearLayout) findViewById(R.id.ly3);
        ly4= (LinearLayout) findViewById(R.id.ly4);
        phonenumber= (TextView) findViewById(R.id.phonenumber);
        weixin= (TextView) findViewById(R.id.weixin);
        companysaddress= (TextView) findViewById(R.id.companysaddress);
        email= (TextView) findViewById(R.id.email);
        personalprofile= (TextView) findViewById(R.id.personalprofile);
        hometown= (TextView) findViewById(R.id.hometown);
        school= (TextView) findViewById(R.id.school);
        hobby= (TextView) findViewById(R.id.hobby);
        companyname= (TextView) findViewById(R.id.companyname);
        companyphone= (TextView) findViewById(R.id.companyphone);
        companyprofile= (TextView) findViewById(R.id.companyprofile);
        companyaddress= (TextView) findViewById(R.id.companyaddress);
        companylogo= (ImageView) findViewById(R.id.companylogo);


      // The name needs a non-empty value; an empty string keeps the layout's default text. The
      // title and company fields below only need a non-null value.
      if(sub.getInfo().getUser().getName()!=null&&sub.getInfo().getUser().getName().length()!=0){
          text1name.setText(sub.getInfo().getUser().getName());//姓名
      }
      if(sub.getInfo().getUser().getJobTitle()!=null){
           positions.setText(sub.getInfo().getUser().getJobTitle());//职位
       }
      if(sub.getInfo().getUser().getCompanyName()!=null){
          textcompany.setText(sub.getInfo().getUser().getCompanyName());//公司名称
       }

        // The phone number comes from local storage, not from the passed entity.
        phonenumber.setText(SharedUtil.getString("phonenumber"));//手机号码

       if(sub.getInfo().getUser().getWechart()!=null){
        ly2.setVisibility(View.VISIBLE);
        weixin.setText(sub.getInfo().getUser().getWechart());
        }
       if(sub.getInfo().getUser().getAddress()!=null){
        ly3.setVisibility(View.VISIBLE);
        companysaddress.setText(sub.getInfo().getUser().getAddress());
       }
       if(sub.getInfo().getUser().getEmail()!=null){
           ly4.setVisibility(View.VISIBLE);
        email.setText(sub.getInfo().getUser().getEmail());
       }
       // The avatar is loaded asynchronously with a cross-fade only when a URL is present.
       if(sub.getInfo().getUser().getHeadImgUrl()!=null){
    //加载图片
    Glide.with(this).load(sub.getInfo().getUser().getHeadImgUrl()).crossFade().into(hearimg);
             }

             //加载简历信息
       if(sub!=null){
          // Resume fields are set only when meta exists. For education, school, major and
          // education are joined with spaces and every "null" substring is removed, so school "A",
          // major null and education "B" becomes "A null B", then "A  B".
          if(sub.getInfo().getMeta()!=null){
              //个人简历
               if(sub.getInfo().getMeta().getResume()!=null){
                 // The resume is checked for null, but the fields below are passed to setText as
                 // they are.
                 personalprofile.setText(sub.getInfo().getMeta().getResume());
                 }
             //家乡
              hometown.setText(sub.getInfo().getMeta().getHometown());
             //教育
              school.setText((sub.getInfo().getMeta().getSchool()+" "+sub.getInfo().getMeta().getMajor()+" "+sub.getInfo().getMeta().getEducation()).replace("null", ""));
             //喜好
              hobby.setText(sub.getInfo().getMeta().getHobby());
             //公司电话
              companyphone.setText(sub.getInfo().getMeta().getCompanyMobile());
             //公司名称
              companyname.setText(sub.getInfo().getMeta().getCompanyName());
             //公司简介
              companyprofile.setText(sub.getInfo().getMeta().getCompanyIntroduction());
             //公司地址
              companyaddress.setText(sub.getInfo().getMeta().getCompanyAddress());
             //公司logo
              if(sub.getInfo().getMeta().getCompanySource()!=null){
                //加载图片
                 Glide.with(this).load(sub.getInfo().getMeta().getCompanySource()).into(companylogo);

            }
           }
         }
      }
}

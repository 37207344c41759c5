/*
 * Shows the posters passed in the "infoBean" extra as a carousel of overlapping cards and sends
 * the card on screen to the image editor. The page listener keeps position and the title text in
 * step with the visible card. The submit button uses that position to pick the poster, creates a
 * new output path and starts the editor with request code 0x11. On RESULT_OK, onActivityResult
 * hands the path and poster id to PosterShareActivity, the same handoff the poster list makes.
 */
package com.tx.saleapp.view.sonview.resources.poster;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tx.saleapp.R;
import com.tx.saleapp.entity.Posterentity;
import com.tx.saleapp.util.SharedUtil;
import com.tx.saleapp.weight.CardTransformer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.kareluo.imaging.IMGEditActivity;

public class RecommendPosterActivity extends AppCompatActivity {
    private ViewPager viewPager;
    private ViewPagerAdapter viewPagerAdapter;
    private List<Posterentity.InfoBean> infoBeans;
    private TextView postername;
    /**
     * Index into infoBeans of the card on screen; starts at 0 to match the title set for the first
     * item.
     */
    private int position = 0;
    private String outpath;
    private String posterID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_poster);
        // The editor may still be open when this screen is recreated; its result needs these.
        if (savedInstanceState != null) {
            outpath = savedInstanceState.getString("outpath");
            posterID = savedInstanceState.getString("posterID");
        }
        Window window = getWindow();
        // 透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.submission).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoBeans == null) return;
                // Same flow as the poster list: a new random output path on every press, stored in
                // fields (and the saved state) for onActivityResult.
                outpath = Environment.getExternalStorageDirectory()
                        + "/Pictures/" + UUID.randomUUID().toString() + ".jpg";
                File outFile = new File(outpath);
                posterID = infoBeans.get(position).getID();
                // As in the poster list, linktwo is edited with linkone as the preview when
                // present; otherwise linkone itself is edited.
                if (infoBeans.get(position).getLinktwo().length() != 0) {
                    Intent intent = new Intent(RecommendPosterActivity.this, IMGEditActivity.class);
                    intent.putExtra("IMAGE_URI", infoBeans.get(position).getLinktwo());
                    intent.putExtra("IMAGE_SAVE_PATH", outFile.getAbsolutePath());
                    intent.putExtra("preview", infoBeans.get(position).getLinkone());
                    intent.putExtra("qrurl", "https://poster.example/deliveryInfo/" + SharedUtil.getString("userID"));
                    // This request code must match the case in onActivityResult.
                    startActivityForResult(intent, 0x11);
                } else {
                    Intent intent = new Intent(RecommendPosterActivity.this, IMGEditActivity.class);
                    intent.putExtra("IMAGE_URI", infoBeans.get(position).getLinkone());
                    intent.putExtra("IMAGE_SAVE_PATH", outFile.getAbsolutePath());
                    intent.putExtra("qrurl", "https://poster.example/deliveryInfo/" + SharedUtil.getString("userID"));
                    startActivityForResult(intent, 0x11);

                }
            }
        });
        postername = (TextView) findViewById(R.id.postername);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // A negative margin of 480 px pulls the neighbouring pages under the current one, and with
        // clipping off they draw outside the pager, so the edges of adjacent cards show. The true
        // argument makes the pager draw pages in reverse order for CardTransformer.
        viewPager.setPageMargin(-480);
        viewPager.setClipChildren(false);
        viewPager.setPageTransformer(true, new CardTransformer());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The parameter shadows the field, hence the qualified assignment.
                RecommendPosterActivity.this.position = position;
                postername.setText(infoBeans.get(position).getTitle());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Without the extra no adapter is set and infoBeans stays null, so the submit button does
        // nothing. The title line assumes the list has at least one item.
        Posterentity posters = (Posterentity)getIntent().getSerializableExtra("infoBean");
                if (posters != null) {
                    infoBeans = posters.getInfo();
                    viewPagerAdapter = new ViewPagerAdapter(this,infoBeans);
                    postername.setText(infoBeans.get(0).getTitle());
                    viewPager.setAdapter(viewPagerAdapter);
                }
    }
    /**
     * Builds one ImageView per item up front and starts every Glide load in the constructor;
     * instantiateItem and destroyItem only attach and detach these cached views. isViewFromObject
     * compares identity because the page object is the view itself.
     */
    public static class ViewPagerAdapter extends PagerAdapter{
        private List<Posterentity.InfoBean> datas;
        private Context context;
        private List<ImageView> views;
        public ViewPagerAdapter(Context context,List<Posterentity.InfoBean> data){
            this.context=context;
            this.datas = data;
            views = new ArrayList<>();
            for (int i=0;i<data.size();i++){
                ImageView imageView = new ImageView(context);
                // thumbnail(0.1f) shows a tenth-size version first while the full image loads.
                Glide.with(context).load(data.get(i).getLinkone()).thumbnail(0.1f).into(imageView);
                views.add(imageView);
            }

        }

        @Override
        public int getCount() {
            // views was built from the same list, so its size matches and get(position) stays in
            // range.
            return datas.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
           // The view stays in the views list and is added again when the page returns.
           container.removeView(views.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view==object;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the two values onCreate restores after a recreation.
        super.onSaveInstanceState(outState);
        outState.putString("outpath", outpath);
        outState.putString("posterID", posterID);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0x11:
                // Only RESULT_OK opens the share screen; a cancelled edit does nothing here.
                if (resultCode == RESULT_OK) {
                    Log.d("print", this.getClass().getSimpleName() + ">>>>-编辑成功------------>" + outpath);
                    Intent intent = new Intent(this, PosterShareActivity.class);
                    intent.putExtra("outpath", outpath);
                    intent.putExtra("posterID",posterID);
                    startActivity(intent);
                }
                break;
        }
    }

}

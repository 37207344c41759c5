/*
 * Shows a business card built from the Personalentity passed under the "personal" extra. Empty
 * fields get placeholder text or a hidden row, and the WeChat QR image loads through Glide.
 * generate draws a QR code of the delivery URL on a worker thread, stores it in qrBitmap and shows
 * it on the UI thread, with the generating flag blocking overlapping runs. One button saves
 * qrBitmap and another saves a snapshot of the card view, each through SDCardUtil followed by a
 * media scan.
 */
package com.tx.saleapp.view.sonview.card;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.support.design.card.MaterialCardView;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.github.sumimakito.awesomeqr.AwesomeQRCode;
import com.tx.saleapp.R;
import com.tx.saleapp.entity.Personalentity;
import com.tx.saleapp.util.SDCardUtil;

public class CardQRActivity extends AppCompatActivity {

    private ImageView qrCodeImageView;
    /**
     * True while a worker thread is generating; set before the thread starts and cleared on the UI
     * thread after the image is shown.
     */
    private boolean generating = false;
    private Bitmap backgroundImage = null;
    /**
     * Null until generation finishes; the QR save button checks it and shows a failure toast while
     * it is null.
     */
    private Bitmap qrBitmap;
    private MaterialCardView materialcard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_qr);
        // From Lollipop the status bar is made transparent and the layout extends beneath it;
        // KitKat lacks setStatusBarColor, so only the translucent flag is used there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        findViewById(R.id.imgclose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // When the extra is missing, pe is null, no fields are filled and no QR code is generated.
        Personalentity pe = (Personalentity) getIntent().getSerializableExtra("personal");

        qrCodeImageView = (ImageView) findViewById(R.id.image_qr);
        ImageView headimg = (ImageView) findViewById(R.id.hearimg);
        ImageView wechartimg = (ImageView) findViewById(R.id.wechatqr);

        TextView text1name = (TextView) findViewById(R.id.text1name);
        TextView textposition = (TextView) findViewById(R.id.positions);
        TextView textcompany = (TextView) findViewById(R.id.textcompany);
        LinearLayout ly1 = (LinearLayout) findViewById(R.id.ly1);
        TextView phonetext = (TextView) findViewById(R.id.phonenumber);
        LinearLayout ly2 = (LinearLayout) findViewById(R.id.ly2);
        TextView weixintext = (TextView) findViewById(R.id.weixin);
        LinearLayout ly3 = (LinearLayout) findViewById(R.id.ly3);
        TextView emailtext = (TextView) findViewById(R.id.email);
        LinearLayout ly4 = (LinearLayout) findViewById(R.id.ly4);
        TextView companysaddress = (TextView) findViewById(R.id.companysaddress);

        if (pe != null) {
            // Once pe is non-null, the code calls getInfo().getUser() without checks on each
            // access.
            text1name.setText(pe.getInfo().getUser().getName());
            if (!TextUtils.isEmpty(pe.getInfo().getUser().getQrCode())) {
                Glide.with(this).load(pe.getInfo().getUser().getQrCode()).into(wechartimg);
            }
            // Title and company are joined with "·", for example "Manager" and "Shop" give
            // "Manager·Shop". With an empty title the result is just the company name.
            if (TextUtils.isEmpty(pe.getInfo().getUser().getJobTitle()) && TextUtils.isEmpty(pe.getInfo().getUser().getCompanyName())) {
                // When both title and company are empty, a placeholder prompt is shown instead.
                textposition.setText("请编辑职位名称");
            } else if (!TextUtils.isEmpty(pe.getInfo().getUser().getJobTitle()) && TextUtils.isEmpty(pe.getInfo().getUser().getCompanyName())) {
                textposition.setText(pe.getInfo().getUser().getJobTitle());
            } else if (TextUtils.isEmpty(pe.getInfo().getUser().getJobTitle()) && !TextUtils.isEmpty(pe.getInfo().getUser().getCompanyName())) {
                textposition.setText(pe.getInfo().getUser().getCompanyName());
            } else {
                textposition.setText(pe.getInfo().getUser().getJobTitle() + "·" + pe.getInfo().getUser().getCompanyName());
            }
            if (!TextUtils.isEmpty(pe.getInfo().getUser().getCompanyName())) {
                textcompany.setText(pe.getInfo().getUser().getCompanyName());
            } else {
                textcompany.setText("请编辑企业名称");
            }
            // The phone row stays visible with a placeholder when the number is empty, unlike the
            // WeChat, email and address rows, which are hidden.
            if (!TextUtils.isEmpty(pe.getInfo().getUser().getTelephone())) {
                phonetext.setText(pe.getInfo().getUser().getTelephone());
            } else {
                phonetext.setText("请编辑电话号码");
            }
            if (!TextUtils.isEmpty(pe.getInfo().getUser().getWechart())) {
                weixintext.setText(pe.getInfo().getUser().getWechart());
            } else {
                // The placeholder is still set even though its row is now gone.
                ly2.setVisibility(View.GONE);
                weixintext.setText("请编辑微信");
            }
            if (!TextUtils.isEmpty(pe.getInfo().getUser().getEmail())) {
                emailtext.setText(pe.getInfo().getUser().getEmail());
            } else {
                ly3.setVisibility(View.GONE);
                emailtext.setText("请编辑邮箱");
            }
            if (!TextUtils.isEmpty(pe.getInfo().getUser().getAddress())) {
                companysaddress.setText(pe.getInfo().getUser().getAddress());
            } else {
                ly4.setVisibility(View.GONE);
                companysaddress.setText("请编辑个人地址");
            }

            try {
                // Requests an 800-pixel black-on-white code with margin 20 and dot scale 1, with
                // no background image and no logo.
                generate(
                        pe.getInfo().getUser().getDeliveryUrl(),
                        800,
                        20,
                        1,
                        Color.BLACK,
                        Color.WHITE,
                        backgroundImage,
                        false,
                        false,
                        false,
                        128,
                        false,
                        null,
                        10,
                        8,
                        10
                );
            } catch (Exception e) {
                // Catches only exceptions thrown on this thread; failures inside the worker thread
                // are caught there and printed.
                Toast.makeText(this, "发生错误，请检查配置。", Toast.LENGTH_LONG).show();
            }
        }

        findViewById(R.id.nextstep).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (qrBitmap != null) {
                    // The returned path is passed to scanFile so the saved file is indexed and
                    // appears in the gallery.
                    String path = SDCardUtil.saveToSdCard(qrBitmap);
                    MediaScannerConnection.scanFile(CardQRActivity.this, new String[]{path}, null, null);// 刷新系统相册
                    Toast.makeText(CardQRActivity.this, "个人微站二维码保存至" + path, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(CardQRActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                }
            }
        });

        findViewById(R.id.savacard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads materialcard at click time; the field is assigned at the end of onCreate,
                // before any click can happen.
                Bitmap bitmap = copyViewBitmap(materialcard);
                if (bitmap != null) {
                    String path = SDCardUtil.saveToSdCards(bitmap);
                    MediaScannerConnection.scanFile(CardQRActivity.this, new String[]{path}, null, null);// 刷新系统相册
                    Toast.makeText(CardQRActivity.this, "名片保存至" + path, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(CardQRActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
        materialcard = (MaterialCardView) findViewById(R.id.materialcard);

    }

    private void generate(
            String contents,
            int size,
            int margin,
            float dotScale,
            int colorDark,
            int colorLight,
            Bitmap background,
            boolean whiteMargin,
            boolean autoColor,
            boolean binarize,
            int binarizeThreshold,
            boolean rounding,
            Bitmap logoImage,
            int logoMargin,
            int logoCornerRadius,
            float logoScale) {
        // A second call while a run is in progress returns at once without starting another
        // thread.
        if (generating)
            return;
        generating = true;
        // QR creation runs on a new thread, and the result goes to the ImageView through
        // runOnUiThread because views may only be changed on the UI thread.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    qrBitmap = AwesomeQRCode.create(
                            contents,
                            size,
                            margin,
                            dotScale,
                            colorDark,
                            colorLight,
                            background,
                            whiteMargin,
                            autoColor,
                            binarize,
                            binarizeThreshold,
                            rounding,
                            logoImage,
                            logoMargin,
                            logoCornerRadius,
                            logoScale);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            qrCodeImageView.setImageBitmap(qrBitmap);
                            // Cleared on the UI thread after the bitmap is shown, so a later
                            // generate call can run.
                            generating = false;
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * Measures with UNSPECIFIED on both axes so the view takes its preferred size, lays it out at
     * that size, then returns its drawing cache.
     */
    private static Bitmap convertViewToBitmap(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        return view.getDrawingCache();
    }

    /**
     * Uses the view's current laid-out size; a width or height of 0 makes createBitmap throw
     * IllegalArgumentException.
     */
    private static Bitmap createViewBitmap(View v) {
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);
        return bitmap;
    }

    public static Bitmap getScrollViewBitmap(HorizontalScrollView scrollView) {
        // width holds the summed width of the children, so content scrolled out of view is still
        // drawn. With no children the width is 0 and createBitmap throws.
        int width = 0;
        //累加子view的宽度
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            width += scrollView.getChildAt(i).getWidth();
        }
        //创建位图
        Bitmap bitmap = Bitmap.createBitmap(width, scrollView.getHeight(), Bitmap.Config.ARGB_8888);
        // Example: two children 300 and 500 wide give an 800-wide bitmap as tall as the scroll
        // view, and the whole scroll view is drawn onto it.
        final Canvas canvas = new Canvas(bitmap);
        scrollView.draw(canvas);
        return bitmap;
    }


    /**
     * 将view的绘图缓存复制为bitmap
     */
    public Bitmap copyViewBitmap(View view) {
        // The cache must be enabled for getDrawingCache to build it. The bitmap is created from it
        // before disabling, because disabling destroys the cache.
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        return bitmap;
    }

}

// Stand-in for AvatarStudio (its own see-through screen, started by AvatarStudio.Builder.show):
// shows the three choices at the bottom; the camera choice hands on to the camera app
// (MediaStore.ACTION_IMAGE_CAPTURE, whose small picture comes back in the "data" extra), the album
// choice to the system picker (ACTION_GET_CONTENT image/*). The picture that comes back is cut
// to the aspect asked, scaled to the output size, written as a JPEG in the cache folder, and its
// path goes to the caller's CallBack. Cancel, back or a tap outside close it with no callback.
package com.wyp.avatarstudio;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PickImageActivity extends Activity {

    static final String NEED_CROP = "needCrop";
    static final String TEXT_COLOR = "textColor";
    static final String DIM_ENABLED = "dimEnabled";
    static final String ASPECT_X = "aspectX";
    static final String ASPECT_Y = "aspectY";
    static final String OUTPUT_X = "outputX";
    static final String OUTPUT_Y = "outputY";
    static final String CAMERA_TEXT = "cameraText";
    static final String ALBUM_TEXT = "albumText";
    static final String CANCEL_TEXT = "cancelText";

    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_ALBUM = 2;

    /** The caller's callback, held from show() until a picture is handed back or the pick ends. */
    static AvatarStudio.CallBack callBack;

    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            showChoices();
        }
    }

    private void showChoices() {
        Intent intent = getIntent();
        int textColor = intent.getIntExtra(TEXT_COLOR, Color.BLACK);
        int gap = (int) (8 * getResources().getDisplayMetrics().density);

        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(0xFFE5E5E5);
        box.addView(choice(intent.getStringExtra(CAMERA_TEXT), textColor, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
            }
        }));
        box.addView(choice(intent.getStringExtra(ALBUM_TEXT), textColor, 1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("image/*");
                startActivityForResult(pick, REQUEST_ALBUM);
            }
        }));
        box.addView(choice(intent.getStringExtra(CANCEL_TEXT), textColor, gap, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        }));

        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(box);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                end(null);
            }
        });
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        if (!intent.getBooleanExtra(DIM_ENABLED, true)) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        dialog.show();
    }

    private TextView choice(String text, int textColor, int topMargin, View.OnClickListener listener) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextColor(textColor);
        view.setTextSize(16);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.WHITE);
        view.setOnClickListener(listener);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, (int) (50 * getResources().getDisplayMetrics().density));
        lp.topMargin = topMargin;
        view.setLayoutParams(lp);
        return view;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            end(null);
            return;
        }
        Intent intent = getIntent();
        int outputX = intent.getIntExtra(OUTPUT_X, 400);
        int outputY = intent.getIntExtra(OUTPUT_Y, 400);
        try {
            Bitmap picture;
            if (requestCode == REQUEST_CAMERA) {
                picture = (Bitmap) data.getExtras().get("data");
            } else {
                picture = decode(data.getData(), outputX, outputY);
            }
            if (picture == null) {
                throw new IOException("no picture");
            }
            Bitmap output = fit(picture, intent.getBooleanExtra(NEED_CROP, false),
                    intent.getIntExtra(ASPECT_X, 1), intent.getIntExtra(ASPECT_Y, 1), outputX, outputY);
            File file = new File(getCacheDir(), "avatar_" + System.currentTimeMillis() + ".jpg");
            OutputStream out = new FileOutputStream(file);
            try {
                output.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
            end(file.getAbsolutePath());
        } catch (IOException e) {
            Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
            end(null);
        }
    }

    /** Decodes the picked picture, halved as often as it stays at least the output size. */
    private Bitmap decode(Uri uri, int outputX, int outputY) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = getContentResolver().openInputStream(uri);
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        int sample = 1;
        while (options.outWidth / (sample * 2) >= outputX && options.outHeight / (sample * 2) >= outputY) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        in = getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /**
     * With crop: the middle part of the aspect asked, scaled to outputX x outputY. Without: the
     * whole picture scaled to fit inside outputX x outputY.
     */
    private static Bitmap fit(Bitmap picture, boolean crop, int aspectX, int aspectY, int outputX, int outputY) {
        int width = picture.getWidth();
        int height = picture.getHeight();
        if (!crop) {
            float scale = Math.min(outputX / (float) width, outputY / (float) height);
            return Bitmap.createScaledBitmap(picture, Math.max(1, Math.round(width * scale)),
                    Math.max(1, Math.round(height * scale)), true);
        }
        int cropWidth = width;
        int cropHeight = height;
        if ((long) width * aspectY > (long) height * aspectX) {
            cropWidth = height * aspectX / aspectY;
        } else {
            cropHeight = width * aspectY / aspectX;
        }
        Bitmap part = Bitmap.createBitmap(picture, (width - cropWidth) / 2, (height - cropHeight) / 2,
                cropWidth, cropHeight);
        return Bitmap.createScaledBitmap(part, outputX, outputY, true);
    }

    /** Hands the file to the callback (none when path is null), lets it go and closes. */
    private void end(String path) {
        AvatarStudio.CallBack pending = callBack;
        callBack = null;
        if (path != null && pending != null) {
            pending.callback(path);
        }
        finish();
    }
}

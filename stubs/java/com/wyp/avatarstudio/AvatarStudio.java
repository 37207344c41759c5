// Stand-in for AvatarStudio (com.wyp.avatarstudio.AvatarStudio): asks for a picture (camera,
// album or cancel), crops it to the aspect asked, scales it to the output size and hands back the
// path of the local file it wrote. The work is done by its own PickImageActivity.
package com.wyp.avatarstudio;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;

public class AvatarStudio {

    public interface CallBack {
        /** uri: the absolute path of the picture file written in the cache folder. */
        void callback(String uri);
    }

    public static class Builder {

        private final Activity activity;
        private boolean needCrop;
        private int textColor = Color.BLACK;
        private boolean dimEnabled = true;
        private int aspectX = 1;
        private int aspectY = 1;
        private int outputX = 400;
        private int outputY = 400;
        private String cameraText = "拍照";
        private String albumText = "从相册选取";
        private String cancelText = "取消";

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /** Whether the picture is cut to the aspect before it is scaled to the output size. */
        public Builder needCrop(boolean needCrop) {
            this.needCrop = needCrop;
            return this;
        }

        /** Colour of the three choices. */
        public Builder setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        /** Whether the screen behind the choices is dimmed. */
        public Builder dimEnabled(boolean dimEnabled) {
            this.dimEnabled = dimEnabled;
            return this;
        }

        public Builder setAspect(int aspectX, int aspectY) {
            this.aspectX = aspectX;
            this.aspectY = aspectY;
            return this;
        }

        /** Size in pixels of the picture handed back. */
        public Builder setOutput(int outputX, int outputY) {
            this.outputX = outputX;
            this.outputY = outputY;
            return this;
        }

        public Builder setText(String camera, String album, String cancel) {
            this.cameraText = camera;
            this.albumText = album;
            this.cancelText = cancel;
            return this;
        }

        /** Shows the choices; callBack is called with the file once a picture was taken or picked. */
        public void show(CallBack callBack) {
            PickImageActivity.callBack = callBack;
            Intent intent = new Intent(activity, PickImageActivity.class);
            intent.putExtra(PickImageActivity.NEED_CROP, needCrop);
            intent.putExtra(PickImageActivity.TEXT_COLOR, textColor);
            intent.putExtra(PickImageActivity.DIM_ENABLED, dimEnabled);
            intent.putExtra(PickImageActivity.ASPECT_X, aspectX);
            intent.putExtra(PickImageActivity.ASPECT_Y, aspectY);
            intent.putExtra(PickImageActivity.OUTPUT_X, outputX);
            intent.putExtra(PickImageActivity.OUTPUT_Y, outputY);
            intent.putExtra(PickImageActivity.CAMERA_TEXT, cameraText);
            intent.putExtra(PickImageActivity.ALBUM_TEXT, albumText);
            intent.putExtra(PickImageActivity.CANCEL_TEXT, cancelText);
            activity.startActivity(intent);
        }
    }
}

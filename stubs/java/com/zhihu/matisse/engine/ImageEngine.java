// Stand-in for Matisse (com.zhihu.matisse.engine.ImageEngine): how the picker's grid and preview
// load a picture into an ImageView.
package com.zhihu.matisse.engine;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

public interface ImageEngine {

    /** A square thumbnail of resize pixels for the grid, with placeholder until it is loaded. */
    void loadThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri);

    /** The whole picture for the preview, at most resizeX by resizeY pixels. */
    void loadImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri);
}

// Stand-in for Matisse (com.zhihu.matisse.SelectionCreator): the settings of one pick. The system
// picker draws its own grid, so the grid's settings (countable, grid size, orientation, thumbnail
// scale, theme, image engine, capture) are taken and not used; the kinds of picture and how many
// may be chosen go to the picker.
package com.zhihu.matisse;

import android.content.Intent;

import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.util.Set;

public final class SelectionCreator {

    private final Matisse matisse;
    private final Set<MimeType> mimeTypes;
    private int maxSelectable = 1;

    SelectionCreator(Matisse matisse, Set<MimeType> mimeTypes) {
        this.matisse = matisse;
        this.mimeTypes = mimeTypes;
    }

    public SelectionCreator countable(boolean countable) {
        return this;
    }

    public SelectionCreator maxSelectable(int maxSelectable) {
        this.maxSelectable = maxSelectable;
        return this;
    }

    public SelectionCreator gridExpectedSize(int size) {
        return this;
    }

    public SelectionCreator restrictOrientation(int orientation) {
        return this;
    }

    public SelectionCreator thumbnailScale(float scale) {
        return this;
    }

    public SelectionCreator theme(int themeId) {
        return this;
    }

    public SelectionCreator imageEngine(ImageEngine imageEngine) {
        return this;
    }

    public SelectionCreator capture(boolean enable) {
        return this;
    }

    public SelectionCreator captureStrategy(CaptureStrategy captureStrategy) {
        return this;
    }

    /** Opens the system picker; the result comes back under requestCode. */
    public void forResult(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        if (mimeTypes.containsAll(MimeType.ofImage())) {
            intent.setType("image/*");
        } else if (mimeTypes.size() == 1) {
            intent.setType(mimeTypes.iterator().next().mimeTypeName);
        } else {
            String[] names = new String[mimeTypes.size()];
            int i = 0;
            for (MimeType type : mimeTypes) {
                names[i++] = type.mimeTypeName;
            }
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, names);
        }
        if (maxSelectable > 1) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        if (matisse.fragment != null) {
            matisse.fragment.startActivityForResult(intent, requestCode);
        } else {
            matisse.activity.startActivityForResult(intent, requestCode);
        }
    }
}

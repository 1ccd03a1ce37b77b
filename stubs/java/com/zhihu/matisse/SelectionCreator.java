/* Stand-in for the Matisse image picker (com.zhihu.matisse, not served by any registry): picks images through the system ACTION_GET_CONTENT chooser and returns their Uris. */
package com.zhihu.matisse;

import android.content.Intent;

import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.listener.OnSelectedListener;

public final class SelectionCreator {
    private final Matisse matisse;
    private int maxSelectable = 1;

    SelectionCreator(Matisse matisse) {
        this.matisse = matisse;
    }

    /**
     * This setter and every other option setter except maxSelectable store nothing in this stub,
     * so capture, filters, image engine and listener have no effect. Matisse applies them to its
     * picker.
     */
    public SelectionCreator countable(boolean b) {
        return this;
    }

    public SelectionCreator capture(boolean b) {
        return this;
    }

    public SelectionCreator captureStrategy(CaptureStrategy s) {
        return this;
    }

    public SelectionCreator maxSelectable(int max) {
        maxSelectable = max;
        return this;
    }

    public SelectionCreator addFilter(Filter f) {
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

    public SelectionCreator imageEngine(ImageEngine engine) {
        return this;
    }

    public SelectionCreator showSingleMediaType(boolean b) {
        return this;
    }

    public SelectionCreator originalEnable(boolean b) {
        return this;
    }

    public SelectionCreator maxOriginalSize(int size) {
        return this;
    }

    public SelectionCreator autoHideToolbarOnSingleTap(boolean b) {
        return this;
    }

    public SelectionCreator setOnSelectedListener(OnSelectedListener listener) {
        return this;
    }

    /**
     * This opens the system chooser instead of Matisse's picker. A maxSelectable above one only
     * allows multiple picks and does not cap their number.
     */
    public void forResult(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectable > 1);
        matisse.activity.startActivityForResult(Intent.createChooser(intent, null), requestCode);
    }
}

/*
 * Matisse picker filter that rejects GIF images that are too small in either dimension or too
 * large in bytes by returning a message; returning null lets the image through.
 */
package com.evtator.smartpark_as.beans;

import android.content.Context;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.filter.Filter;

import java.util.EnumSet;
import java.util.Set;

/**
 * Refuses GIFs smaller than minWidth x minHeight or larger than maxSize bytes.
 */
public class GifSizeFilter extends Filter {
    private final int mMinWidth, mMinHeight, mMaxSize;

    public GifSizeFilter(int minWidth, int minHeight, int maxSizeInBytes) {
        mMinWidth = minWidth;
        mMinHeight = minHeight;
        mMaxSize = maxSizeInBytes;
    }

    @Override
    protected Set<MimeType> constraintTypes() {
        return EnumSet.of(MimeType.GIF);
    }

    @Override
    public String filter(Context context, String mimeType, int width, int height, long size) {
        // Any other mime type is let through here, whatever its size.
        if (!"image/gif".equals(mimeType))
            return null;
        // The message shows the byte limit in whole megabytes by dividing by Filter.K twice with
        // integer division, so a limit that is not a whole multiple of K*K is rounded down.
        if (width < mMinWidth || height < mMinHeight || size > mMaxSize) {
            return "图片不能小于" + mMinWidth + "x" + mMinHeight + "，且不能超过" + mMaxSize / Filter.K / Filter.K + "M";
        }
        return null;
    }
}

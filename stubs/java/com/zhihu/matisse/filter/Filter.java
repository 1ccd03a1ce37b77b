/* Stand-in for the Matisse image picker (com.zhihu.matisse, not served by any registry): picks images through the system ACTION_GET_CONTENT chooser and returns their Uris. */
package com.zhihu.matisse.filter;

import android.content.Context;

import com.zhihu.matisse.MimeType;

import java.util.Set;

public abstract class Filter {
    public static final int K = 1024;

    /** the types this filter looks at */
    protected abstract Set<MimeType> constraintTypes();

    /** null when the item passes, else the reason it is refused */
    public abstract String filter(Context context, String mimeType, int width, int height, long size);
}

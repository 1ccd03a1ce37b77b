/* Stand-in for the Matisse image picker (com.zhihu.matisse, not served by any registry): picks images through the system ACTION_GET_CONTENT chooser and returns their Uris. */
package com.zhihu.matisse;

import java.util.EnumSet;
import java.util.Set;

public enum MimeType {
    JPEG, PNG, GIF, BMP, WEBP;

    public static Set<MimeType> ofImage() {
        return EnumSet.of(JPEG, PNG, GIF, BMP, WEBP);
    }
}

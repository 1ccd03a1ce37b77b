/* Stand-in for the Matisse image picker (com.zhihu.matisse, not served by any registry): picks images through the system ACTION_GET_CONTENT chooser and returns their Uris. */
package com.zhihu.matisse.internal.entity;

public class CaptureStrategy {
    public final boolean isPublic;
    public final String authority;
    public final String directory;

    public CaptureStrategy(boolean isPublic, String authority, String directory) {
        this.isPublic = isPublic;
        this.authority = authority;
        this.directory = directory;
    }
}

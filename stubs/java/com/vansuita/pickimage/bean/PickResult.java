// Stand-in for com.github.jrvansuita:PickImage's PickResult (library not served here): the picked image as a
// bitmap with its Uri and path, or the error that stopped the pick.
package com.vansuita.pickimage.bean;

import android.graphics.Bitmap;
import android.net.Uri;

public class PickResult {
    private final Bitmap bitmap;
    private final Uri uri;
    private final String path;
    private final Exception error;

    public PickResult(Bitmap bitmap, Uri uri, String path, Exception error) {
        this.bitmap = bitmap;
        this.uri = uri;
        this.path = path;
        this.error = error;
    }

    public Bitmap getBitmap() { return bitmap; }
    public Uri getUri() { return uri; }
    public String getPath() { return path; }
    public Exception getError() { return error; }
}

package com.lidroid.xutils.a;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for the bundled image loader's display config (a ProGuard name kept by the callers).
 */
public class c_2 {

    private Drawable loadingDrawable;
    private Drawable failedDrawable;
    private boolean showOriginal;
    private boolean flag;

    /** Sets the image shown while loading. */
    public void a(Drawable drawable) {
        loadingDrawable = drawable;
    }

    /** Sets the image shown when loading fails. */
    public void b(Drawable drawable) {
        failedDrawable = drawable;
    }

    /** When set, the bitmap is decoded at its own size rather than scaled down to the view. */
    public void b(boolean showOriginal) {
        this.showOriginal = showOriginal;
    }

    /** A flag the load callback reads back through j(). */
    public void c(boolean flag) {
        this.flag = flag;
    }

    public boolean j() {
        return flag;
    }

    public Drawable getLoadingDrawable() {
        return loadingDrawable;
    }

    public Drawable getFailedDrawable() {
        return failedDrawable;
    }

    public boolean isShowOriginal() {
        return showOriginal;
    }

    /** A copy, which a caller may change without changing this one. */
    public c_2 copy() {
        c_2 copy = new c_2();
        copy.loadingDrawable = loadingDrawable;
        copy.failedDrawable = failedDrawable;
        copy.showOriginal = showOriginal;
        copy.flag = flag;
        return copy;
    }
}

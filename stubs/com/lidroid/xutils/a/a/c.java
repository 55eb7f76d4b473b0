package com.lidroid.xutils.a.a;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Stand-in for the bundled image loader's image setter (a ProGuard name kept by the callers): puts
 * an image into a view of some kind and reads it back.
 */
public interface c<T extends View> {

    void a(T container, Bitmap bitmap);

    void a(T container, Drawable drawable);

    Drawable a(T container);
}

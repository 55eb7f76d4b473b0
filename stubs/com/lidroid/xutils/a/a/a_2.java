package com.lidroid.xutils.a.a;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.a.c_2;

/**
 * Stand-in for the bundled image loader's load callback (a ProGuard name kept by the callers).
 * BitmapUtils calls it on the main thread; it shows images through its setter when one is set,
 * else in the ImageView itself (or as another view's background).
 */
public abstract class a_2<T extends View> {

    private c<T> setter;

    /** The image for the uri has loaded. */
    public abstract void a(T container, String uri, Bitmap bitmap, c_2 config, b_2 from);

    /** The image for the uri could not be loaded; the drawable is the config's failure image. */
    public abstract void a(T container, String uri, Drawable drawable);

    public void a(c<T> setter) {
        this.setter = setter;
    }

    public void a(T container, Bitmap bitmap) {
        if (setter != null) {
            setter.a(container, bitmap);
        } else if (container instanceof ImageView) {
            ((ImageView) container).setImageBitmap(bitmap);
        } else {
            container.setBackgroundDrawable(new BitmapDrawable(container.getResources(), bitmap));
        }
    }

    public void a(T container, Drawable drawable) {
        if (setter != null) {
            setter.a(container, drawable);
        } else if (container instanceof ImageView) {
            ((ImageView) container).setImageDrawable(drawable);
        } else {
            container.setBackgroundDrawable(drawable);
        }
    }
}

/*
 * Image displayer for ThemeImageLoader that shows bitmaps through a scaling matrix and drawables
 * through a configurable scale type. setScaleFromWidth sets the matrix scale relative to a 293 px
 * base width, and setScaleType picks the type used when no matrix is applied.
 */
package com.brinotro.chocolateime.adapter;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.brinotro.chocolateime.util2.ThemeImageLoader;

public class ScaledImageCallback extends ThemeImageLoader.ThemeImageDisplayer {

    public static final float BASE_WIDTH = 293.0F;
    private final Matrix matrix = new Matrix();
    private ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;

    /**
     * Bitmaps are always shown through the matrix; drawables never are.
     */
    @Override
    public void a(ImageView imageView, Bitmap bitmap) {
        this.showBitmap(imageView, bitmap, true);
    }

    @Override
    public void a(ImageView imageView, Drawable drawable) {
        this.showDrawable(imageView, drawable, false);
    }

    @Override
    public void showBitmap(ImageView imageView, Bitmap bitmap, boolean scale) {
        // ImageView applies the image matrix only with ScaleType.MATRIX, so the type is set
        // together with the matrix.
        if (scale) {
            imageView.setScaleType(ImageView.ScaleType.MATRIX);
            imageView.setImageMatrix(matrix);
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setScaleType(this.scaleType);
            imageView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void showDrawable(ImageView imageView, Drawable drawable,
            boolean scale) {
        if (scale) {
            imageView.setScaleType(ImageView.ScaleType.MATRIX);
            imageView.setImageMatrix(matrix);
            imageView.setImageDrawable(drawable);
        } else {
            imageView.setScaleType(this.scaleType);
            imageView.setImageDrawable(drawable);
        }
    }

    public void setScaleFromWidth(int targetWidth) {
        // Uniform scale from the base width, e.g. a 586 px target gives 2.0 on both axes; reset
        // drops any earlier scale first.
        float scale = targetWidth / BASE_WIDTH;
        matrix.reset();
        matrix.postScale(scale, scale);
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
    }
}

package com.brinotro.chocolateime.util2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.brinotro.chocolateime.background.Background;

/**
 * Colour arithmetic on packed ARGB ints, as used by the theme loader and exporter.
 */
public class ColorUtils {

    /**
     * Share of the distance to white (lighter) or to black (darker) that shiftBrightness moves
     * each channel.
     */
    private static final float BRIGHTNESS_STEP = 0.2f;

    /**
     * Size of the bitmap a drawable without an intrinsic size is drawn into.
     */
    private static final int SAMPLE_SIZE = 16;

    /**
     * The colour with its alpha replaced; alpha is clamped to 0..255.
     */
    public static int withAlpha(int color, int alpha) {
        alpha = Math.max(0, Math.min(255, alpha));
        return (color & 0x00FFFFFF) | (alpha << 24);
    }

    /**
     * Moves red, green and blue a fifth of the way to white when lighter is set, or to black when
     * it is not; alpha stays.
     */
    public static int shiftBrightness(int color, boolean lighter) {
        int r = shiftChannel((color >> 16) & 0xFF, lighter);
        int g = shiftChannel((color >> 8) & 0xFF, lighter);
        int b = shiftChannel(color & 0xFF, lighter);
        return (color & 0xFF000000) | (r << 16) | (g << 8) | b;
    }

    private static int shiftChannel(int c, boolean lighter) {
        return lighter ? Math.round(c + (255 - c) * BRIGHTNESS_STEP) : Math.round(c * (1 - BRIGHTNESS_STEP));
    }

    public static int getCenterColor(Background background) {
        return background == null ? 0 : getCenterColor(background.getDrawable2());
    }

    /**
     * The colour at the middle of the drawable, drawn at its intrinsic size (or a small square
     * when it has none); 0 for no drawable. A ColorDrawable gives its colour directly.
     */
    public static int getCenterColor(Drawable drawable) {
        if (drawable == null) {
            return 0;
        }
        if (drawable instanceof ColorDrawable) {
            return ((ColorDrawable) drawable).getColor();
        }
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : SAMPLE_SIZE;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : SAMPLE_SIZE;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Rect oldBounds = new Rect(drawable.getBounds());
        drawable.setBounds(0, 0, w, h);
        drawable.draw(new Canvas(bitmap));
        drawable.setBounds(oldBounds);
        int color = bitmap.getPixel(w / 2, h / 2);
        bitmap.recycle();
        return color;
    }

    /**
     * #AARRGGBB in upper case, the form the theme files store and Color.parseColor reads.
     */
    public static String toHexString(int color) {
        return String.format("#%08X", color);
    }

    public static String formatArgb(int a, int r, int g, int b) {
        return toHexString(((a & 0xFF) << 24) | ((r & 0xFF) << 16) | ((g & 0xFF) << 8) | (b & 0xFF));
    }

    /**
     * Compares perceived brightness (0.299 R + 0.587 G + 0.114 B); alpha is not counted.
     */
    public static boolean isNotBrighterThan(int color, int other) {
        return luminance(color) <= luminance(other);
    }

    private static float luminance(int color) {
        return 0.299f * ((color >> 16) & 0xFF) + 0.587f * ((color >> 8) & 0xFF) + 0.114f * (color & 0xFF);
    }

    /**
     * The halfway colour: each channel, alpha included, is the mean of the two.
     */
    public static int mixColors(int color1, int color2) {
        int result = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int c = (((color1 >>> shift) & 0xFF) + ((color2 >>> shift) & 0xFF)) / 2;
            result |= c << shift;
        }
        return result;
    }
}

/*
 * Decodes a GIF from a raw resource or a file path into one shared ARGB bitmap. The constructor
 * reads all the bytes, takes the screen size and global colour table, and lets parseFrames record
 * each frame's place, colours, control data and LZW start. nextFrame applies the disposal of the
 * frame shown, decodes the next frame's indices and paints them over the shared pixel array before
 * copying it to the bitmap. draw schedules the advance task after the current frame's delay; that
 * task moves on a frame and invalidates, which leads to the next draw, so the animation keeps
 * going only while the drawable is drawn. stop cancels the pending task and start asks for a
 * redraw to resume.
 */
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the animated GIF drawable library (whose native decoder can't load here): a GIF
 * decoder in Java. It reads the frames' places, colour tables, transparency, disposal and delays
 * when it is made, and decodes (LZW) and composes one frame at a time into a single bitmap while it
 * is drawn, looping for ever. It runs from the start; stop() and start() pause and resume it.
 */
public class GifDrawable extends Drawable implements Animatable {

    /** Shown for a frame that gives no delay, or one too short to see. */
    private static final int DEFAULT_DELAY_MS = 100;

    private static final class Frame {
        int x, y, width, height, transparent = -1, disposal, delay;
        boolean interlaced;
        int[] colors;
        /** Where its LZW data starts: the minimum code size, then the data sub-blocks. */
        int dataPos;
    }

    private final byte[] data;
    private final int width;
    private final int height;
    private final List<Frame> frames = new ArrayList<Frame>();
    private final int[] pixels;
    private int[] saved;
    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private int current = -1;
    private boolean running = true;
    private boolean scheduled;

    private final Runnable advance = new Runnable() {
        @Override
        public void run() {
            scheduled = false;
            if (running) {
                nextFrame();
                invalidateSelf();
            }
        }
    };

    public GifDrawable(Resources res, int id) throws IOException {
        this(readAll(res.openRawResource(id)));
    }

    public GifDrawable(String filePath) throws IOException {
        this(readAll(new FileInputStream(filePath)));
    }

    private GifDrawable(byte[] data) throws IOException {
        this.data = data;
        if (data.length < 13 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') {
            throw new IOException("Not a GIF");
        }
        width = u16(6);
        height = u16(8);
        int packed = data[10] & 0xff;
        int pos = 13;
        int[] globalColors = null;
        if ((packed & 0x80) != 0) {
            globalColors = colorTable(pos, 2 << (packed & 7));
            pos += 3 * (2 << (packed & 7));
        }
        parseFrames(pos, globalColors);
        if (width <= 0 || height <= 0 || frames.isEmpty()) {
            throw new IOException("No image in the GIF");
        }
        pixels = new int[width * height];
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        nextFrame();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private int u16(int pos) {
        return (data[pos] & 0xff) | (data[pos + 1] & 0xff) << 8;
    }

    private int[] colorTable(int pos, int size) {
        int[] colors = new int[256];
        for (int i = 0; i < size && pos + 3 * i + 2 < data.length; i++) {
            int p = pos + 3 * i;
            colors[i] = 0xff000000 | (data[p] & 0xff) << 16 | (data[p + 1] & 0xff) << 8 | (data[p + 2] & 0xff);
        }
        return colors;
    }

    /** Skips data sub-blocks from pos; returns the position after their terminator. */
    private int skipBlocks(int pos) {
        while (pos < data.length && data[pos] != 0) {
            pos += (data[pos] & 0xff) + 1;
        }
        return pos + 1;
    }

    /** Reads the blocks up to the trailer; a truncated file keeps the frames read whole. */
    private void parseFrames(int pos, int[] globalColors) {
        Frame control = new Frame();
        while (pos < data.length) {
            int block = data[pos++] & 0xff;
            if (block == 0x21 && pos + 1 < data.length) {
                int label = data[pos++] & 0xff;
                if (label == 0xf9 && pos + 4 < data.length) {
                    int packed = data[pos + 1] & 0xff;
                    control.disposal = (packed >> 2) & 7;
                    control.delay = u16(pos + 2) * 10;
                    control.transparent = (packed & 1) != 0 ? data[pos + 4] & 0xff : -1;
                }
                pos = skipBlocks(pos);
            } else if (block == 0x2c && pos + 9 < data.length) {
                Frame frame = control;
                control = new Frame();
                frame.x = u16(pos);
                frame.y = u16(pos + 2);
                frame.width = u16(pos + 4);
                frame.height = u16(pos + 6);
                int packed = data[pos + 8] & 0xff;
                frame.interlaced = (packed & 0x40) != 0;
                pos += 9;
                if ((packed & 0x80) != 0) {
                    frame.colors = colorTable(pos, 2 << (packed & 7));
                    pos += 3 * (2 << (packed & 7));
                } else {
                    frame.colors = globalColors != null ? globalColors : new int[256];
                }
                if (frame.delay < 20) {
                    frame.delay = DEFAULT_DELAY_MS;
                }
                frame.dataPos = pos;
                pos = skipBlocks(pos + 1);
                if (pos <= data.length) {
                    frames.add(frame);
                }
            } else {
                break;
            }
        }
    }

    /** Disposes of the frame shown, then composes the next one into the bitmap. */
    private void nextFrame() {
        if (current >= 0) {
            Frame last = frames.get(current);
            if (last.disposal == 2) {
                fill(last, 0);
            } else if (last.disposal == 3 && saved != null) {
                System.arraycopy(saved, 0, pixels, 0, pixels.length);
            }
        }
        // Wraps back to the first frame every time, unlike the library, which stops after the loop
        // count the file gives.
        current = (current + 1) % frames.size();
        Frame frame = frames.get(current);
        if (current == 0) {
            Arrays.fill(pixels, 0);
        }
        if (frame.disposal == 3) {
            saved = pixels.clone();
        }
        byte[] indices = new byte[frame.width * frame.height];
        int count = decodeLzw(frame.dataPos, indices);
        for (int i = 0; i < count; i++) {
            int row = i / frame.width;
            int y = frame.y + (frame.interlaced ? interlacedRow(row, frame.height) : row);
            int x = frame.x + i % frame.width;
            int index = indices[i] & 0xff;
            if (x < width && y < height && index != frame.transparent) {
                pixels[y * width + x] = frame.colors[index];
            }
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    private void fill(Frame frame, int color) {
        for (int y = frame.y; y < Math.min(height, frame.y + frame.height); y++) {
            for (int x = frame.x; x < Math.min(width, frame.x + frame.width); x++) {
                pixels[y * width + x] = color;
            }
        }
    }

    /** The image row that the n-th row of interlaced data fills (passes from 0 by 8, 4 by 8, 2 by 4, 1 by 2). */
    private static int interlacedRow(int n, int height) {
        int pass1 = (height + 7) / 8;
        int pass2 = (height + 3) / 8;
        int pass3 = (height + 1) / 4;
        if (n < pass1) {
            return n * 8;
        }
        n -= pass1;
        if (n < pass2) {
            return 4 + n * 8;
        }
        n -= pass2;
        if (n < pass3) {
            return 2 + n * 4;
        }
        return 1 + (n - pass3) * 2;
    }

    /** Decodes the LZW data at pos into colour indices; returns how many it filled. */
    private int decodeLzw(int pos, byte[] out) {
        int minCodeSize = data[pos++] & 0xff;
        if (minCodeSize > 11) {
            return 0;
        }
        int clear = 1 << minCodeSize;
        int codeSize = minCodeSize + 1;
        int next = clear + 2;
        short[] prefix = new short[4096];
        byte[] suffix = new byte[4096];
        byte[] stack = new byte[4097];
        for (int i = 0; i < clear; i++) {
            suffix[i] = (byte) i;
        }
        int old = -1;
        int first = 0;
        int count = 0;
        int bits = 0;
        int bitCount = 0;
        int blockEnd = pos;
        while (count < out.length) {
            while (bitCount < codeSize) {
                if (pos >= blockEnd) {
                    if (pos >= data.length || data[pos] == 0) {
                        return count;
                    }
                    blockEnd = pos + 1 + (data[pos] & 0xff);
                    pos++;
                    continue;
                }
                if (pos >= data.length) {
                    return count;
                }
                bits |= (data[pos++] & 0xff) << bitCount;
                bitCount += 8;
            }
            int code = bits & ((1 << codeSize) - 1);
            bits >>>= codeSize;
            bitCount -= codeSize;
            if (code == clear) {
                codeSize = minCodeSize + 1;
                next = clear + 2;
                old = -1;
                continue;
            }
            if (code == clear + 1) {
                break;
            }
            if (old == -1) {
                if (code >= clear) {
                    break;
                }
                out[count++] = suffix[code];
                old = first = code;
                continue;
            }
            if (code > next) {
                break;
            }
            int in = code;
            int top = 0;
            if (code == next) {
                stack[top++] = (byte) first;
                code = old;
            }
            while (code >= clear) {
                stack[top++] = suffix[code];
                code = prefix[code];
            }
            first = suffix[code] & 0xff;
            stack[top++] = (byte) first;
            while (top > 0 && count < out.length) {
                out[count++] = stack[--top];
            }
            if (next < 4096) {
                prefix[next] = (short) old;
                suffix[next] = (byte) first;
                next++;
                if (next == 1 << codeSize && codeSize < 12) {
                    codeSize++;
                }
            }
            old = in;
        }
        return count;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawBitmap(bitmap, null, getBounds(), paint);
        if (running && frames.size() > 1 && !scheduled) {
            scheduled = true;
            scheduleSelf(advance, SystemClock.uptimeMillis() + frames.get(current).delay);
        }
    }

    @Override
    public void start() {
        running = true;
        invalidateSelf();
    }

    @Override
    public void stop() {
        running = false;
        scheduled = false;
        unscheduleSelf(advance);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}

package com.brinotro.chocolateime.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * IO工具类
 */
public class IoUtils {

    /**
     * Not used by the copy calls; each call allocates its own buffer.
     */
    private static byte[] byteBuffer = new byte[2048];
    private static char[] charBuffer = new char[2048];

    /**
     * Only IOException is swallowed. Runtime exceptions from close() still propagate.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null)
            return;
        try {
            closeable.close();
        } catch (IOException e) {
        }
    }

    /**
     * read byte from inputstream
     */
    public static byte[] readBytes(InputStream in) throws IOException {
        // Reads to end of stream and does not close it.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        copy(in, buffer);
        return buffer.toByteArray();
    }

    /**
     * read string from inputstream
     */
    public static synchronized String readString(InputStream in) throws IOException {
        // Uses the platform default charset through copy(InputStream, Writer).
        StringBuilderWriter writer = new StringBuilderWriter();
        copy(in, writer);
        return writer.toString();
    }

    /**
     * copy in stream data to out stream
     */
    public static int copy(InputStream in, OutputStream out) throws IOException {
        long count = copyLarge(in, out);
        // The data is fully copied even when -1 is returned. -1 only means the count does not fit
        // in an int.
        if (count > Integer.MAX_VALUE) {
            return -1;
        }
        return (int) count;
    }

    /**
     * copy in stream data to out stream
     */
    public static long copyLarge(InputStream in, OutputStream out) throws IOException {
        long count = 0;
        int n = 0;
        byte[] byteBuffer = new byte[2048];
        while (-1 != (n = in.read(byteBuffer))) {
            out.write(byteBuffer, 0, n);
            count += n;
        }
        return count;
    }

    /**
     * copy in stream data to writer
     */
    public static void copy(InputStream in, Writer out) throws IOException {
        // No charset is given, so bytes are decoded with the platform default. The reader is not
        // closed.
        InputStreamReader reader = new InputStreamReader(in);
        copy(reader, out);
    }

    /**
     * copy reader data to writer
     */
    public static int copy(Reader in, Writer out) throws IOException {
        long count = copyLarge(in, out);
        // -1 means more than Integer.MAX_VALUE chars were copied, not that the copy failed.
        if (count > Integer.MAX_VALUE) {
            return -1;
        }
        return (int) count;
    }

    /**
     * copy reader to writer
     */
    public static long copyLarge(Reader in, Writer out) throws IOException {
        long count = 0;
        int n = 0;
        char[] charBuffer = new char[2048];
        while (-1 != (n = in.read(charBuffer))) {
            out.write(charBuffer, 0, n);
            count += n;
        }
        return count;
    }

    /**
     * Removes duplicate entries from list; the order is not preserved.
     */
    public static List<String> dedupe(List<String> list) {
        List<String> dedupedList = new ArrayList<String>();
        // Equal strings collapse to one entry, a null element is kept once, and a null list
        // throws.
        for (String item : new HashSet<String>(list)) {
            dedupedList.add(item);
        }
        return dedupedList;
    }
}

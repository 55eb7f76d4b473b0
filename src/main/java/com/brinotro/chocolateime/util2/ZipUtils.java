package com.brinotro.chocolateime.util2;

import com.brinotro.chocolateime.activity.SceneImportExportActivity;
import com.brinotro.chocolateime.util.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Zip archives of files and folders. Each listed file is stored under its own name and each
 * listed folder under its name followed by the paths inside it, so "/a/b/scene" with the file
 * "x/y.txt" inside gives the entry "scene/x/y.txt". Each folder is an entry of its own too
 * ("scene/", "scene/x/"), so an empty folder comes back on unzip, as FileUtils.unzipFile and
 * unzipEntriesContaining read folder entries.
 */
public class ZipUtils {

    /**
     * Absolute paths of the files and folders that a zip in progress is reading, once for each
     * zip that reads them.
     */
    private static final List<String> zipping = new ArrayList<String>();

    public static boolean zip(List<File> files, File zipFile) {
        return zip(files, zipFile, null);
    }

    public static boolean zipFiles(List<File> files, File zipFile) {
        return zip(files, zipFile, null);
    }

    /**
     * Writes the archive, replacing any file of that name. Returns false, and leaves no archive,
     * when a file cannot be read or written, or when the export flag (SceneImportExportActivity's,
     * set while an export runs) is cleared before the zip has finished.
     * A listed file that does not exist is skipped.
     */
    public static boolean zip(List<File> files, File zipFile, SceneImportExportActivity.BoolFlag exporting) {
        synchronized (zipping) {
            for (File f : files) {
                zipping.add(f.getAbsolutePath());
            }
        }
        ZipOutputStream out = null;
        boolean done = false;
        try {
            File parent = zipFile.getAbsoluteFile().getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            out = new ZipOutputStream(new FileOutputStream(zipFile));
            for (File f : files) {
                if (!addEntry(out, f, f.getName(), exporting)) {
                    return false;
                }
            }
            out.finish();
            done = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(out);
            if (!done) {
                zipFile.delete();
            }
            synchronized (zipping) {
                for (File f : files) {
                    zipping.remove(f.getAbsolutePath());
                }
            }
        }
        return done;
    }

    private static boolean addEntry(ZipOutputStream out, File file, String name,
            SceneImportExportActivity.BoolFlag exporting) throws IOException {
        if (exporting != null && !exporting.getFlag()) {
            return false;
        }
        if (file.isDirectory()) {
            out.putNextEntry(new ZipEntry(name + "/"));
            out.closeEntry();
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    if (!addEntry(out, child, name + "/" + child.getName(), exporting)) {
                        return false;
                    }
                }
            }
        } else if (file.isFile()) {
            InputStream in = new FileInputStream(file);
            try {
                out.putNextEntry(new ZipEntry(name));
                IoUtils.copy(in, out);
                out.closeEntry();
            } finally {
                IoUtils.closeQuietly(in);
            }
        }
        return true;
    }

    /**
     * Extracts every entry under destDir; an empty destDir means the folder that holds the
     * archive. Returns false when the archive cannot be read or an entry would land outside
     * destDir.
     */
    public static boolean unzip(File zipFile, String destDir) {
        if (destDir == null || destDir.length() == 0) {
            destDir = zipFile.getAbsoluteFile().getParent();
        }
        return FileUtils.unzipFile(zipFile.getPath(), destDir);
    }

    /**
     * Like unzip, but a failure throws, so the caller's next steps run only after a whole unzip.
     */
    public static void unzipFile(File zipFile, String destDir) throws IOException {
        if (!unzip(zipFile, destDir)) {
            throw new IOException("Unzip failed: " + zipFile);
        }
    }

    /**
     * Extracts, each under destDir at its own path, the entries whose names contain
     * nameFragment. Returns false when the archive cannot be read or written from, or when an
     * entry would land outside destDir; finding no match is not a failure.
     */
    public static boolean unzipEntriesContaining(File zipFile, String nameFragment, String destDir) {
        ZipFile zip = null;
        try {
            zip = new ZipFile(zipFile);
            String base = new File(destDir).getCanonicalPath() + File.separator;
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (!entry.getName().contains(nameFragment)) {
                    continue;
                }
                File target = new File(destDir, entry.getName());
                if (!(target.getCanonicalPath() + File.separator).startsWith(base)) {
                    return false;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    writeEntry(zip, entry, target);
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            IoUtils.closeQuietly(zip);
        }
    }

    /**
     * Writes the entry named entryName to the file destPath. Returns false when the archive has
     * no such entry or it cannot be written.
     */
    public static boolean extractZipEntry(String zipPath, String entryName, String destPath) {
        ZipFile zip = null;
        try {
            zip = new ZipFile(zipPath);
            ZipEntry entry = zip.getEntry(entryName);
            if (entry == null || entry.isDirectory()) {
                return false;
            }
            writeEntry(zip, entry, new File(destPath));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            IoUtils.closeQuietly(zip);
        }
    }

    /**
     * False while a zip in progress reads this path, a folder inside it or a folder around it, so
     * a clean-up does not pull files from under an export that is still being written.
     */
    public static boolean canDelete(String path) {
        String p = new File(path).getAbsolutePath();
        synchronized (zipping) {
            for (String z : zipping) {
                if (p.equals(z) || p.startsWith(z + File.separator) || z.startsWith(p + File.separator)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static void writeEntry(ZipFile zip, ZipEntry entry, File target) throws IOException {
        File parent = target.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        InputStream in = zip.getInputStream(entry);
        OutputStream out = null;
        try {
            out = new FileOutputStream(target);
            IoUtils.copy(in, out);
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
        }
    }
}

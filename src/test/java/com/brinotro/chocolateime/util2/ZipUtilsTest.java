/*
 * Tests the archive helpers under a Robolectric runner, with every input built inside a per-test
 * temporary folder. The cases cover four things: zipping folders and unpacking them whole or by a
 * single entry, the delete guard while a zip runs and cancellation through the export flag, the
 * filtered import that keeps entries inside the target folder, and unpacking a stream into folders
 * that don't exist yet. Each test writes its own files or archive bytes, calls the helper, then
 * reads the results back as UTF-8 text to compare.
 */
package com.brinotro.chocolateime.util2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brinotro.chocolateime.activity.SceneImportExportActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ZipUtilsTest {

    /**
     * The rule makes a fresh root before each test and removes it afterwards, so folder names such
     * as "scene" can repeat across tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Parent folders are made first because tests write nested paths such as "words/work.txt" into
     * folders that aren't there yet; the file is returned so a call can be used inline.
     */
    private File write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * Decodes as UTF-8, matching write, so the Chinese text compares equal after a round trip.
     */
    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** The scene export's zip: two folders go in under their names and come back whole. */
    @Test
    public void foldersZippedAsTheSceneExportZipsThemUnzipToTheSameFiles() throws IOException {
        File scene = tmp.newFolder("scene");
        write(new File(scene, "words/work.txt"), "会议\t纪要");
        File cache = tmp.newFolder("cache");
        write(new File(cache, "hot.dat"), "热词");
        // The "out" folder is never created by the test, so the zip call has to produce the
        // archive under a folder that doesn't exist yet.
        File zip = new File(tmp.getRoot(), "out/export.zip");

        assertTrue(ZipUtils.zip(Arrays.asList(scene, cache), zip,
                new SceneImportExportActivity.BoolFlag(true)));

        File back = tmp.newFolder("back");
        // Each folder comes back under its own name, so the scene tree lands under back/scene and
        // the cache file under back/cache.
        assertTrue(ZipUtils.unzip(zip, back.getPath()));
        assertEquals("会议\t纪要", read(new File(back, "scene/words/work.txt")));
        assertEquals("热词", read(new File(back, "cache/hot.dat")));

        File one = new File(tmp.getRoot(), "one.txt");
        // The entry is looked up by its full slash-separated name inside the archive; the name
        // that isn't in the archive gives false.
        assertTrue(ZipUtils.extractZipEntry(zip.getPath(), "cache/hot.dat", one.getPath()));
        assertEquals("热词", read(one));
        assertFalse(ZipUtils.extractZipEntry(zip.getPath(), "cache/none.dat", one.getPath()));
    }

    /**
     * The export's clean-up asks canDelete while the zip still reads a folder; the export flag
     * cleared (a cancel) leaves no archive.
     */
    @Test
    public void aFolderBeingZippedCannotBeDeletedAndACancelLeavesNoArchive() throws IOException {
        final File scene = tmp.newFolder("scene");
        write(new File(scene, "a.txt"), "a");
        write(new File(scene, "b.txt"), "b");
        File zip = new File(tmp.getRoot(), "export.zip");
        // Array slots let the anonymous flag record results from inside getFlag, so both asserts
        // below only hold if zip reads the flag while the folder is still being zipped.
        final boolean[] deletable = new boolean[2];
        SceneImportExportActivity.BoolFlag exporting = new SceneImportExportActivity.BoolFlag(true) {
            @Override
            public boolean getFlag() {
                deletable[0] = ZipUtils.canDelete(new File(scene, "a.txt").getPath());
                // Both a file inside the folder being zipped and a folder above it, the temporary
                // root, must report that they can't be deleted.
                deletable[1] = ZipUtils.canDelete(tmp.getRoot().getPath());
                return true;
            }
        };
        assertTrue(ZipUtils.zip(Arrays.asList(scene), zip, exporting));
        assertFalse(deletable[0]);
        assertFalse(deletable[1]);
        // Once zip has returned, the same folder can be deleted again.
        assertTrue(ZipUtils.canDelete(scene.getPath()));

        // A flag that is false from the start makes zip return false, and no file is left at the
        // target path.
        assertFalse(ZipUtils.zip(Arrays.asList(scene), zip, new SceneImportExportActivity.BoolFlag(false)));
        assertFalse(zip.exists());
    }

    /** The scene import unpacks only the matching entries, and none that would leave the folder. */
    @Test
    public void importUnpacksMatchingEntriesAndRefusesOnesOutsideTheFolder() throws IOException {
        File zip = new File(tmp.getRoot(), "in.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        // Each entry holds its own name as content, so reading a file back shows which entry was
        // written there.
        for (String name : new String[] { ".Octopus/scene.dat", "other/x.dat" }) {
            out.putNextEntry(new ZipEntry(name));
            out.write(name.getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        out.close();
        File dest = tmp.newFolder("dest");
        // Only entries whose names contain ".Octopus" are unpacked, so "other/x.dat" is skipped.
        assertTrue(ZipUtils.unzipEntriesContaining(zip, ".Octopus", dest.getPath()));
        assertEquals(".Octopus/scene.dat", read(new File(dest, ".Octopus/scene.dat")));
        assertFalse(new File(dest, "other").exists());

        File evil = new File(tmp.getRoot(), "evil.zip");
        out = new ZipOutputStream(new FileOutputStream(evil));
        // This name contains the filter text but resolves through ".." to a path above the
        // destination folder.
        out.putNextEntry(new ZipEntry("../.Octopus/escaped.dat"));
        out.write(1);
        out.closeEntry();
        out.close();
        assertFalse(ZipUtils.unzipEntriesContaining(evil, ".Octopus", dest.getPath()));
        assertFalse(new File(tmp.getRoot(), ".Octopus/escaped.dat").exists());
        // The destination still holds only what the first import made.
        assertArrayEquals(new String[] { ".Octopus" }, dest.list());
    }

    /** An archive with no folder entries unzips into a target whose folders don't exist yet. */
    @Test
    public void aStreamUnzipsNestedFilesIntoFoldersNotYetMade() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Only a file entry is written, with no entries for "res/" or "res/raw/", so unzipStream
        // has to create those folders itself.
        ZipOutputStream out = new ZipOutputStream(bytes);
        out.putNextEntry(new ZipEntry("res/raw/key.ogg"));
        out.write("ogg".getBytes(StandardCharsets.UTF_8));
        out.closeEntry();
        out.close();
        // Neither "themes" nor "new" exists yet.
        File dest = new File(tmp.getRoot(), "themes/new");
        assertTrue(FileUtils.unzipStream(new ByteArrayInputStream(bytes.toByteArray()), dest.getPath()));
        assertEquals("ogg", read(new File(dest, "res/raw/key.ogg")));
    }
}

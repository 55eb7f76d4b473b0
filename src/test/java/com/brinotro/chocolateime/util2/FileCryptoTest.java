/*
 * Checks that decrypt, given a source whose bytes are plain text, returns false and leaves the
 * target file's contents as they were.
 */
package com.brinotro.chocolateime.util2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileCryptoTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aFileThatCannotBeDecryptedLeavesTheTargetAsItWas() throws Exception {
        File backup = tmp.newFile();
        Files.write(backup.toPath(), "not encrypted".getBytes(StandardCharsets.UTF_8));
        File userData = tmp.newFile();
        Files.write(userData.toPath(), "the user's words".getBytes(StandardCharsets.UTF_8));

        assertFalse(FileCrypto.decrypt(backup, userData));
        // The target is read back after the failed call to show that nothing was written over it.
        assertEquals("the user's words", new String(Files.readAllBytes(userData.toPath()), StandardCharsets.UTF_8));
    }
}

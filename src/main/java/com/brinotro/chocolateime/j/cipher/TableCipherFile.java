package com.brinotro.chocolateime.j.cipher;

import com.brinotro.chocolateime.util2.EncryptedRandomAccessFile;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Class to support r/w operations on documents stored encrypted on the filesystem. Uses a simple predetermined
 * repeating key table.
 */
public class TableCipherFile extends EncryptedRandomAccessFile {
    
    private static final int keyTable[] = {
            'k', 'e', 'y', '_', 'p', 'l', 'a', 'c', 'e', 'h', 'o', 'l', 'd', 'e', 'r'};
    
    private static final int keyTableSize = keyTable.length;
    
    private long cachedPosition = -1, cachedOffset = -1;
    
    public TableCipherFile(File file, String mode, boolean useCache) throws FileNotFoundException {
        super(file, mode, useCache);
    }
    
    @Override
    protected int keyByte(int ipointer, boolean update) {
        return keyTable[ipointer % keyTableSize] & 0xff;
    }
}

/*
 * Stand-in for the offline handwriting recognizer library, served by no registry. The code only
 * names its multi-language data: the library file that is downloaded to public storage.
 */
package com.brinotro.chocolateime.handwriting;

public class SinoHwrRecognizer {
    public static String DATA_PATH_MULTI = "sino_mutil_lib.zip";
}

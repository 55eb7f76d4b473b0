/*
 * Holds ResultCallback, a single-method interface that reports a result's type, description, size,
 * file directory, file name and status.
 */
package com.brinotro.chocolateime.util2;

public class CallbackHolder {

    public static interface ResultCallback {
        public void onResult(int resultType, 
					         String dataDes, 
					         long dataSize, 
					         String fileDir, 
					         String fileName, 
					         int status);
    }

}

/*
 * Reads an entire InputStream into a UTF-8 String.
 */
package org.telegram.Animations.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Utils {

    /**
     * Copies in 4096-byte chunks until read returns -1. The stream is not closed here, so the
     * caller must close it.
     */
    public static String streamToString(InputStream is) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int byteRead;
        while ((byteRead = is.read(buffer)) != -1) {
            os.write(buffer, 0, byteRead);
        }
        return os.toString("UTF-8");
    }
}

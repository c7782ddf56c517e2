/*
 * Writes a byte array to a path, replacing any old content; here it holds the compressed event
 * cache files.
 */
package com.valnetec.push.analyse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileWriterUtil {
    /** Replaces the file's content, making its directories first. */
    public static void writeFile(String path, byte[] data) throws IOException {
        File file = new File(path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            // Closing in finally releases the file even when the write fails, and the exception
            // still reaches the caller.
            out.close();
        }
    }
}

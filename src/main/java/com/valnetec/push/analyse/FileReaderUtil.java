package com.valnetec.push.analyse;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FileReaderUtil {
    /** The file's bytes, or null when there is no such file. */
    public static byte[] readFile(String path) throws IOException {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        return Files.readAllBytes(file.toPath());
    }
}

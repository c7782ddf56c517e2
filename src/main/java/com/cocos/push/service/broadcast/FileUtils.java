/*
 * Reads and writes files by path: text goes through UTF-8 bytes and bitmaps are written as PNG.
 * Both writers first create any missing parent directories. Failures come back as null or false
 * instead of exceptions, except for the encoding exception that readFile declares.
 */
package com.cocos.push.service.broadcast;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.file.Files;

import com.valnetec.push.analyse.Md5Util;

/**
 * Files of the push cache (text in UTF-8, icons as PNG).
 */
public class FileUtils {

    /**
     * Returns the file's text, or null when it does not exist or cannot be read.
     */
    public static String readFile(String path) throws UnsupportedEncodingException {
        byte[] data;
        try {
            // Reads the whole file into memory at once; a missing or unreadable file ends in the
            // catch.
            data = Files.readAllBytes(new File(path).toPath());
        } catch (IOException e) {
            return null;
        }
        return new String(data, "UTF-8");
    }

    public static boolean writeData(Context context, String data, String path) {
        File file = new File(path);
        // mkdirs creates every missing parent directory so the stream can open; its result is not
        // checked, so a failure shows up as the IOException below.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            Logger.e("FileUtils.writeData failed " + e);
            return false;
        }
    }

    public static boolean removeFile(Context context, String path) {
        File file = new File(path);
        // A file that is already absent counts as removed, so the result is false only when an
        // existing file could not be deleted.
        return !file.exists() || file.delete();
    }

    public static String getMD5(String text) {
        return Md5Util.getMD5(text);
    }

    public static Bitmap readBitmapFile(String path) {
        // decodeFile can still return null for a file that exists but does not decode as an image.
        return new File(path).exists() ? BitmapFactory.decodeFile(path) : null;
    }

    public static boolean saveFile(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return false;
        }
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality value of 100; the result is compress's own
            // success flag.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        }
    }
}

/*
 * Compresses text to zlib bytes and back, working through a 4096-byte buffer into a growing output
 * stream. compress feeds all of its input, then drains until done. decompress throws instead of
 * looping when the data ends early.
 */
package com.valnetec.push.analyse;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * UTF-8 text in zlib (deflate) form, as the cache files and uploads hold it.
 */
public class ZipUtil {
    public static byte[] compress(String data) throws UnsupportedEncodingException {
        Deflater deflater = new Deflater();
        deflater.setInput(data.getBytes("UTF-8"));
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            // deflate returns how many bytes it filled, which can be fewer than 4096, so only that
            // many are copied.
            out.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        return out.toByteArray();
    }

    public static String decompress(byte[] data) throws UnsupportedEncodingException,
            DataFormatException {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buf);
                // Without this check, a truncated stream or one that needs a dictionary would keep
                // returning 0, and the loop would never end.
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    throw new DataFormatException("truncated data");
                }
                out.write(buf, 0, n);
            }
        } finally {
            // end() frees the native zlib memory even when an exception is thrown.
            inflater.end();
        }
        return out.toString("UTF-8");
    }
}

package com.valnetec.push.analyse;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageUtil {
    /** The app's external files directory when mounted, else its files directory; ends with "/". */
    public static String getWriteableDir() {
        Context ctx = AppInfo.getContext();
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = ctx.getExternalFilesDir(null);
        }
        if (dir == null) {
            dir = ctx.getFilesDir();
        }
        return dir.getAbsolutePath() + "/";
    }

    public static void remove(String path) {
        new File(path).delete();
    }
}

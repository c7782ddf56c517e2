package com.valnetec.push.analyse;

import java.io.File;

import org.json.JSONArray;

/**
 * Worker tasks. 0: start-up (load the settings, queue the event files left by earlier runs, which
 * starts the first upload). 2: store the Event in obj into a new compressed cache file and queue
 * it, high priority when arg1 is 1.
 */
class InitTask implements Runnable {
    private static int fileCount = 0;

    private final int what;
    private final int arg1;
    private final Object obj;

    InitTask(int what) {
        this(what, 0, 0, null);
    }

    InitTask(int what, int arg1, int arg2, Object obj) {
        this.what = what;
        this.arg1 = arg1;
        this.obj = obj;
    }

    private static String getEventDir() {
        return StorageUtil.getWriteableDir() + "joyCache/event/";
    }

    @Override
    public void run() {
        switch (what) {
        case 0:
            SettingManager.getInstance().loadSetting();
            File[] files = new File(getEventDir()).listFiles();
            if (files != null) {
                for (File file : files) {
                    EventUploader.upload(file.getPath(), true);
                }
            }
            break;
        case 2:
            Event event = (Event) obj;
            try {
                JSONArray events = new JSONArray();
                events.put(event.toJsonObj());
                String path = getEventDir() + System.currentTimeMillis() + "_" + (++fileCount);
                FileWriterUtil.writeFile(path, ZipUtil.compress(events.toString()));
                EventUploader.upload(path, arg1 == 1);
            } catch (Exception e) {
                CCLog.e("store event " + event.eventId + " failed, " + e.getMessage());
            }
            break;
        }
    }
}

package com.quavotro.lib.utils.android;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the mounted storage volumes: the primary external storage, then each removable volume
 * that the kernel's mount table shows under /storage.
 */
public class StorageUtils {
    private static final String TAG = StorageUtils.class.getSimpleName();

    public static class StorageInfo {
        public final String path;
        public final boolean internal;

        StorageInfo(String path, boolean internal) {
            this.path = path;
            this.internal = internal;
        }
    }

    public static List<StorageInfo> getStorageList() {
        List<StorageInfo> list = new ArrayList<>();
        List<String> paths = new ArrayList<>();
        File primary = Environment.getExternalStorageDirectory();
        if (primary != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            list.add(new StorageInfo(primary.getPath(), !Environment.isExternalStorageRemovable()));
            paths.add(primary.getPath());
        }
        // a mount line reads "device mount-point type options ..."
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/mounts"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.split(" ");
                if (parts.length < 3 || !parts[1].startsWith("/storage/") || parts[1].contains("emulated")
                        || parts[1].startsWith("/storage/self") || paths.contains(parts[1])) {
                    continue;
                }
                if (parts[2].equals("vfat") || parts[2].equals("exfat") || parts[2].equals("sdcardfs") || parts[2].startsWith("fuse")) {
                    list.add(new StorageInfo(parts[1], false));
                    paths.add(parts[1]);
                }
            }
        } catch (Throwable t) {
            Log.e(TAG, "getStorageList: ", t);
        }
        return list;
    }
}

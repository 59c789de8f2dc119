/*
 * Resolves, reads, writes and deletes files for an Android app across its private storage,
 * external storage, bundled assets and content URIs, on top of the shared UtilFile helpers. A path
 * starting with "/" is treated as an absolute file, and any other path as a name in the app's
 * private files area. Storage roots come from Environment, the context's external files and media
 * directories, and StorageUtils' volume list. getRootDirSdCard tries getExternalSDCardDirectory
 * first and falls back to that volume list. A content URI becomes a real path by copying its bytes
 * into a temp file in the cache directory.
 */
package com.quavotro.lib.utils.android;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.quavotro.lib.utils.core.UtilFile;
import com.quavotro.lib.utils.core.UtilString;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class UtilFileAndroid extends UtilFile {

    /**
     * An absolute path opens the file directly. A plain name goes to Context.openFileInput, which
     * throws for names containing a path separator, so "data/a.bin" must be passed as a full
     * "/..." path.
     */
    public static FileInputStream openFileInputStream(Context context, String path) throws Exception {
        FileInputStream result = null;
        if (path.startsWith("/")) {
            result = new FileInputStream(path);
        } else {
            result = context.openFileInput(path);
        }
        return result;
    }

    public static boolean isExternalStorageReady() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * An absolute path that does not exist is skipped silently. The result of delete is only
     * logged, so callers never learn that a delete failed.
     */
    public static void deleteFile(Context context, String path) {
        if (path.startsWith("/")) {
            File file = new File(path);
            if (file.exists()) {
                Log.d("UtilFileAndroid", "deleteFile: " + path);
                boolean result = file.delete();
                Log.d("UtilFileAndroid", "deleteFile RESULT: " + result);
            }
        } else {
            context.deleteFile(path);
        }
    }

    /**
     * Returns true whenever external storage is mounted, even when path is not a directory and
     * nothing is removed. It returns false only when storage is not mounted. exceptDirs is handed
     * to deleteFileRecursive unchanged.
     */
    public static boolean deleteDir(Context context, String path, ArrayList<String> exceptDirs) {
        if (isExternalStorageReady()) {
            File dir = new File(path);
            // delete all sub-folder for external storage
            if (dir.isDirectory())
                deleteFileRecursive(dir, exceptDirs);

            return true;
        } else
            return false;
    }

    @Nullable
    public static String getDirExternalStorage() {
        // The result is null for any state other than MEDIA_MOUNTED. Otherwise the root always
        // ends with the separator, so a name can be appended directly.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
            if (!storageRoot.endsWith(File.separator)) {
                storageRoot += File.separator;
            }
            return storageRoot;
        }
        return null;
    }

    @Nullable
    public static String getDirAndroidData() {
        String storageRoot = getDirExternalStorage();
        String result = null;
        // The Android/data path is built only from a non-empty root, so with storage not mounted
        // the result stays null.
        if (!UtilString.isEmpty(storageRoot)) {
            result = storageRoot + "/Android/data/";
        }
        return result;
    }

    @Nullable
    public static String getDirPackage(Context context) {
        String storageRoot = getDirExternalStorage();
        String result = null;
        // The result ends with a separator after the package name.
        if (!UtilString.isEmpty(storageRoot)) {
            result = storageRoot + "/Android/data/" + context.getPackageName() + File.separator;
        }
        return result;
    }

    /**
     * With force false an existing target is kept as it is. Both streams are closed, also when the
     * copy fails.
     */
    public static void copyAssets(Context context, String assetPath, String path, boolean force) throws Exception {
        File file = new File(path);
        // force is tested first, so with force true the asset overwrites any existing file. The
        // parent directory of path must already exist, or FileOutputStream throws.
        if (force || !file.exists()) {
            try (InputStream in = context.getAssets().open(assetPath);
                 OutputStream out = new FileOutputStream(file)) {
                copyData(in, out);
                out.flush();
            }
        }
    }

    public static byte[] readFileFromAssets(Context context, String fileName) {
        try (DataInputStream stream = new DataInputStream(context.getAssets().open(fileName))) {
            // The buffer is sized from available(), and readFully fills exactly that count. Any
            // failure, including a missing asset, is printed and yields null.
            byte[] data = new byte[stream.available()];
            stream.readFully(data);
            return data;
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        }
    }

    /**
     * Writes straight under the external storage root; false if the write failed.
     */
    public static boolean writeToFileOnSdCard(String name, byte[] data) {
        try {
            String path = Environment.getExternalStorageDirectory().getPath();
            // The separator is added only to a non-empty root that lacks one, so name lands as a
            // direct child.
            if (!UtilString.isEmpty(path) && !path.endsWith("/")) {
                path += "/";
            }
            File file = new File(path + name);
            try (FileOutputStream stream = new FileOutputStream(file)) {
                stream.write(data);
                stream.flush();
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Only URIs with an authority are copied; one without returns null at once. Any failure yields
     * null. That includes a null stream, which makes createTempFileFrom return null and getPath
     * throw. The stream is closed in finally. The temp file is left for the caller to delete.
     */
    public static String getPathFromInputStreamUri(Context context, Uri uri, String prefix, String suffix) {
        InputStream inputStream = null;
        String filePath = null;
        if (uri.getAuthority() != null) {
            try {
                inputStream = context.getContentResolver().openInputStream(uri);
                File photoFile = createTempFileFrom(context, inputStream, prefix, suffix);
                filePath = photoFile.getPath();
            } catch (Throwable t) {
                t.printStackTrace();
            } finally {
                if (inputStream != null)
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }
        }
        return filePath;
    }

    @Nullable
    private static File createTempFileFrom(Context context, InputStream inputStream, String prefix, String suffix) throws IOException {
        File result = null;
        if (inputStream != null) {
            // Copies in 8 KB chunks. For example, a 20000-byte stream is written as 8192, 8192 and
            // 3616 bytes before read returns -1. A null stream returns null without creating any
            // file.
            byte[] buf = new byte[8192];
            int len;
            result = createTempFile(context, prefix, suffix);
            try (OutputStream out = new FileOutputStream(result)) {
                while ((len = inputStream.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                out.flush();
            } catch (IOException e) {
                // no half-written temp file is left behind
                result.delete();
                throw e;
            }
        }
        return result;
    }

    private static File createTempFile(Context context, String prefix, String suffix) throws IOException {
        return File.createTempFile(prefix, suffix, context.getCacheDir());
    }

    /**
     * Walks rootDir depth-first and returns the paths of directories that directly hold a file
     * whose name ends with any of the extensions, each path once. A rootDir that cannot be listed
     * gives an empty list. Matching is case-sensitive, so ".jpg" misses "A.JPG".
     */
    public ArrayList<String> getDirsForFiles(File rootDir, String[] extensions) {
        File[] files = rootDir.listFiles();
        ArrayList<String> dirs = new ArrayList<>();
        if (files != null && files.length > 0)
            for (File file : files) {
                if (file.isDirectory()) {
                    for (String subDir : getDirsForFiles(file, extensions)) {
                        if (!dirs.contains(subDir)) {
                            dirs.add(subDir);
                        }
                    }
                } else {
                    // A file matching several extensions still adds its directory only once,
                    // because of the contains check.
                    for (String ext : extensions) {
                        if (file.getName().endsWith(ext)) {
                            String path = rootDir.getPath();
                            if (!dirs.contains(path)) {
                                String tag = getClass().getSimpleName();
                                Log.d(tag, "getDirsForFiles: " + path);
                                dirs.add(path);
                            }
                        }
                    }
                }
            }
        return dirs;
    }

    /**
     * The first test needs at least two app-specific external dirs with the first two non-null; an
     * unavailable volume shows up as a null entry. Otherwise it asks whether StorageUtils lists
     * more than one storage.
     */
    public static boolean isExistsExternalSDCard(Context context) {
        boolean result = false;
        File[] files = ContextCompat.getExternalFilesDirs(context, null);
        if (files.length > 1 && files[0] != null && files[1] != null) {
            result = true;
        } else {
            result = StorageUtils.getStorageList().size() > 1;
        }
        return result;
    }

    @Nullable
    public static File getExternalSDCardDirectory(Context context) {
        // Returns the first media root whose path does not contain the primary storage path. For
        // example, /storage/sdcard1 qualifies when the primary is /storage/emulated/0.
        if (isExistsExternalSDCard(context)) {
            File internal = Environment.getExternalStorageDirectory();
            if (internal != null) {
                for (File root : getRootDirsMedia(context)) {
                    if (root != null && !root.getAbsolutePath().contains(internal.getAbsolutePath())) {
                        return root;
                    }
                }
            }
        }
        return null;
    }

    @Nullable
    public static File[] getRootDirsMedia(Context context) {
        // Maps each media dir to its storage root, keeping array positions. Null entries stay
        // null, and no dirs gives null rather than an empty array.
        File[] results = null;
        File[] dirs = context.getExternalMediaDirs();
        if (dirs != null && dirs.length > 0) {
            results = new File[dirs.length];
            for (int i = 0; i < results.length; i++) {
                results[i] = getRootDirectoryMedia(dirs[i]);
            }
        }
        return results;
    }

    @Nullable
    private static File getRootDirectoryMedia(File file) {
        File result = null;
        if (file != null) {
            if (file.getName().equals("Android") || file.getName().equals(Environment.DIRECTORY_DCIM) || file.getName().equals(Environment.DIRECTORY_PICTURES)) {
                result = file.getParentFile();
            } else {
                result = getRootDirectoryMedia(file.getParentFile());
            }
        }
        return result;
    }

    @Nullable
    public static File getRootDirSdCard(Context context) {
        File result = getExternalSDCardDirectory(context);
        if (result == null) {
            for (StorageUtils.StorageInfo sdcard : StorageUtils.getStorageList()) {
                if (!sdcard.internal) {
                    result = new File(sdcard.path);
                }
            }
        }
        return result;
    }
}

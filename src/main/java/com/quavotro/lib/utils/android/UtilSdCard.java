/*
 * Gives the app lasting access to a removable storage volume through the Storage Access Framework
 * and works with files inside the granted tree. takeCardUriPermission asks the user to pick a
 * volume. The activity then passes the result to runPermissionSdCard, which persists the grant.
 * Later calls read that grant back from the ContentResolver through getUriPermission, so
 * getDocumentFileRoot and the lookups built on it return null until a grant exists. From that
 * root, DocumentFile trees are walked to find Pictures, DCIM/Camera or a named file, and copyFile
 * and moveFile stream a local file into a new document.
 */
package com.quavotro.lib.utils.android;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.util.List;

public class UtilSdCard {
    private static final String AUTHORITY_EXTERNAL_STORAGE = "com.android.externalstorage.documents";

    private static final String DIRECTORY_CAMERA = "Camera";

    /**
     * Call from onActivityResult with the picker's result. Any result other than RESULT_OK does
     * nothing. Only the read and write flags actually present on the returned intent are
     * persisted.
     */
    public static void runPermissionSdCard(Context context, int resultCode, Intent resultData) {
        if (resultCode == Activity.RESULT_OK) {
            Uri uriTree = resultData.getData();

            context.grantUriPermission(context.getPackageName(), uriTree, Intent.FLAG_GRANT_READ_URI_PERMISSION |
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            int takeFlags = resultData.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION |
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            ContentResolver contentResolver = context.getContentResolver();
            // The persisted grant survives reboots, and it is what getUriPermission later finds in
            // getPersistedUriPermissions.
            contentResolver.takePersistableUriPermission(uriTree, takeFlags);
        }
    }

    /**
     * Depth-first search in which a directory whose own name matches is returned before its
     * children are visited. Otherwise each child is searched in listing order, and the first match
     * wins. Returns null when nothing matches. Each directory visited costs a listFiles query to
     * the provider.
     */
    public static DocumentFile findDocumentFile(final DocumentFile dir, final String name) {
        if (dir.isDirectory()) {
            if (name.equals(dir.getName())) {
                return dir;
            } else {
                for (DocumentFile documentFile : dir.listFiles()) {
                    DocumentFile found = findDocumentFile(documentFile, name);
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        else if (name.equals(dir.getName())) {
            return dir;
        }
        return null;
    }

    public static boolean isExists(DocumentFile dir, String nameFile) {
        return (findDocumentFile(dir, nameFile) != null);
    }

    /**
     * The source is deleted only after the copy reports success, so a failed copy leaves the
     * original in place. The result is false if either step fails.
     */
    public static boolean moveFile(Context context, String filePath, Uri treeCamera, String fileDestName) {
        boolean result = copyFile(context, filePath, treeCamera, fileDestName);
        if (result) {
            result = UtilFileAndroid.deleteFile(filePath);
        }
        return result;
    }

    public static boolean copyFile(Context context, String filePath, Uri treeCamera, String fileDestName) {
        Uri uri;
        try {
            uri = DocumentsContract.createDocument(context.getContentResolver(), treeCamera, "*/*",
                fileDestName);
        } catch (FileNotFoundException e) {
            Log.e("UtilSdCard", "copyFile: ", e);
            return false;
        }

        // If the copy fails after createDocument has succeeded, the newly created document remains
        // in the tree.
        boolean result = true;
        try {
            // try-with-resources closes both streams even when a read or write throws; mode "w"
            // opens the new document for writing.
            try (FileInputStream src = new FileInputStream(filePath);
                 OutputStream dst = context.getContentResolver().openOutputStream(uri, "w")) {

                byte buffer[] = new byte[1024];
                int count;
                // Copies in 1 KB chunks; read returns -1 at end of file, which ends the loop.
                while ((count = src.read(buffer)) > 0) {
                    dst.write(buffer, 0, count);
                }

                dst.flush();
            }
        }
        catch (FileNotFoundException e) {
            result = false;
            Log.e("UtilSdCard", "copyFile: ", e);
        } catch (Throwable e) {
            result = false;
            Log.e("UtilSdCard", "copyFile: ", e);
        }
        return result;
    }

    /**
     * Deletes the first match that findDocumentFile's depth-first search finds anywhere under
     * root.
     */
    public static boolean deleteFile(DocumentFile root, String filename) {
        return findDocumentFile(root, filename).delete();
    }

    /**
     * Resolves the persisted tree grant to a DocumentFile; null when no grant for the external
     * storage documents provider has been persisted.
     */
    public static DocumentFile getDocumentFileRoot(Context context) {
        Uri uriTree = getUriPermission(context);
        DocumentFile root = null;
        if (uriTree != null) {
            root = DocumentFile.fromTreeUri(context, uriTree);
        }
        return root;
    }

    public static boolean isExistsDirPictures(Context context) {
        return (getDocumentFilePictures(context) != null);
    }

    /**
     * Checks only the direct children of the granted root for one named Pictures, unlike
     * findDocumentFile, which searches at every depth.
     */
    public static DocumentFile getDocumentFilePictures(Context context) {
        DocumentFile picturesDir = null;
        DocumentFile root = getDocumentFileRoot(context);
        if (root != null) {
            for (DocumentFile file : root.listFiles()) {
                if (!TextUtils.isEmpty(file.getName()) && Environment.DIRECTORY_PICTURES.equals(file.getName())) {
                    picturesDir = file;
                    break;
                }
            }
        }
        return picturesDir;
    }

    /**
     * Expects the layout root/DCIM/Camera, and each level is matched only among direct children.
     * Returns null when either directory is missing, when there is no grant, or when the provider
     * throws, which is logged.
     */
    public static DocumentFile getDocumentFileDCIMCamera(Context context) {
        DocumentFile cameraDir = null;
        try {
            DocumentFile root = getDocumentFileRoot(context);
            if (root != null) {
                for (DocumentFile file : root.listFiles()) {
                    if (Environment.DIRECTORY_DCIM.equals(file.getName())) {
                        for (DocumentFile child : file.listFiles()) {
                            if (DIRECTORY_CAMERA.equals(child.getName())) {
                                return child;
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            Log.e("UtilSdCard", "getDocumentFileDCIMCamera: ", e);
        }
        return cameraDir;
    }

    /**
     * Only on N and later does this pick the first removable volume whose state passes isMounted
     * and launch a request for access to it. From Q on the open-document-tree intent is used, and
     * before Q the volume access intent is used. The result reaches onActivityResult under
     * requestCode and should be handed to runPermissionSdCard. Below N nothing is launched.
     */
    public static void takeCardUriPermission(Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StorageManager sm = (StorageManager) activity.getSystemService(Context.STORAGE_SERVICE);
            for (StorageVolume volume : sm.getStorageVolumes()) {
                if (volume.isRemovable() && isMounted(volume.getState(), false)) {
                    Intent intent = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        intent = volume.createOpenDocumentTreeIntent();
                    }
                    else {
                        intent = volume.createAccessIntent(null);
                    }
                    try {
                        activity.startActivityForResult(intent, requestCode);
                    } catch (Throwable e) {
                        Log.e("UtilSdCard", "takeCardUriPermission: ", e);
                    }
                    // Only one volume is requested, even when several removable volumes are
                    // mounted.
                    break;
                }
            }
        }
    }

    /**
     * Whether the given volume state is mounted.
     *
     * @param volumeState a constant from {@link Environment}.
     * @param readOnly whether we need write access.
     * @return whether the volume is mounted.
     */
    private static boolean isMounted(String volumeState, boolean readOnly) {
        if (readOnly) {
            return Environment.MEDIA_MOUNTED.equals(volumeState);
        } else {
            return Environment.MEDIA_MOUNTED.equals(volumeState) ||
                    Environment.MEDIA_MOUNTED_READ_ONLY.equals(volumeState);
        }
    }

    /**
     * Scans persisted grants in the order the resolver lists them and returns the first whose
     * authority is the external storage documents provider. Grants to other providers are ignored,
     * and null is returned when none match.
     */
    public static Uri getUriPermission(Context context) {
        Uri tree = null;
        ContentResolver contentResolver = context.getContentResolver();
        List<UriPermission> list = contentResolver.getPersistedUriPermissions();
        for (UriPermission uriPermission : list) {
            Uri uri = uriPermission.getUri();
            if (uri.getAuthority() != null &&
                AUTHORITY_EXTERNAL_STORAGE.equals(uri.getAuthority())) {
                tree = uri;
                break;
            }
        }
        return tree;
    }

    /**
     * Appends the Pictures directory name directly to the root document URI of the persisted tree;
     * null when no grant exists.
     */
    public static Uri createUriPictures(Context context) {
        Uri uri = null;
        Uri uriPermission = getUriPermission(context);
        if (uriPermission != null) {
            uri = createUri(uriPermission, Environment.DIRECTORY_PICTURES, false);
        }
        return uri;
    }

    /**
     * Converts the tree URI into the document URI of the tree's root, then appends dirName to the
     * URI string. With withSeparator the name is preceded by %2F, an encoded slash inside the
     * document ID. Without it the name is joined straight onto the last segment. dirName itself is
     * appended without encoding.
     */
    public static Uri createUri(Uri treeUri, String dirName, boolean withSeparator) {
        Uri filesUri = DocumentsContract.buildDocumentUriUsingTree(treeUri,
                DocumentsContract.getTreeDocumentId(treeUri));
        String uriString = filesUri.toString();
        if (withSeparator) {
            uriString += "%2F" + dirName;
        } else {
            uriString += dirName;
        }
        return Uri.parse(uriString);
    }

    /**
     * Below N the picker flow is not used, so permission counts as granted. From N on it needs a
     * persisted external storage grant.
     */
    public static boolean isPermissionGranted(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return UtilSdCard.getUriPermission(context) != null;
        }
        return true;
    }

    /**
     * Uses findDocumentFile, so a matching name in any subfolder of Pictures counts. Returns false
     * when there is no grant or no Pictures directory.
     */
    public static boolean isExistsInPictures(Context context, String filename) {
        boolean exists = false;
        DocumentFile root = getDocumentFilePictures(context);
        if (root != null) {
            exists = UtilSdCard.isExists(root, filename);
        }
        return exists;
    }

    /**
     * Opened read-only; the caller reads through getFileDescriptor() and closes the returned
     * ParcelFileDescriptor when done.
     */
    public static ParcelFileDescriptor getFileDescriptor(Context context, DocumentFile file) throws FileNotFoundException {
        return context.getContentResolver().
                openFileDescriptor(file.getUri(), "r");
    }
}

/*
 * Finds public image and document folders on primary storage or an SD card, and decodes, samples,
 * rotates, scales and compresses bitmaps. The SD card side relies on
 * UtilFileAndroid.getRootDirSdCard and StorageUtils, and the primary side on Environment's public
 * directories. Decoding runs in two passes: a bounds-only decode fills the options' size,
 * calculateInSampleSize picks a power-of-two reduction, and a second decode builds the smaller
 * bitmap. The EXIF value from getOrientationFromExif drives either a rotated bitmap copy or a
 * view-level rotation. cropImageFromCamera and getImageCroppedFromCamera work as a pair around
 * startActivityForResult.
 */
package com.quavotro.lib.utils.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TableRow;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.List;

public final class UtilImage {

    /**
     * With isSdCard true, the folder is built under the SD card root and is null when no card is
     * found. The DCIM and Downloads variants follow the same rule.
     */
    public static File getDirPublicPictures(Context context, boolean isSdCard) {
        File dir = null;
        if (isSdCard)
            dir = getDirPublicFromSdCard(context, Environment.DIRECTORY_PICTURES);
        else
            dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return dir;
    }

    @Nullable
    public static File getDirPublicFromSdCard(Context context, String dirName) {
        // The result is only a path; the directory is neither created nor checked.
        File dir = null;
        File sdcard = UtilFileAndroid.getRootDirSdCard(context);
        if (sdcard != null) {
            String path = sdcard.getAbsoluteFile() + File.separator + dirName;
            dir = new File(path);
        }
        return dir;
    }

    public static File getDirPublicDcim(Context context, boolean isSdCard) {
        File dir = null;
        if (isSdCard)
            dir = getDirPublicFromSdCard(context, Environment.DIRECTORY_DCIM);
        else
            dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        return dir;
    }

    public static File getDirPublicDownloads(Context context, boolean isSdCard) {
        File dir = null;
        if (isSdCard)
            dir = getDirPublicFromSdCard(context, Environment.DIRECTORY_DOWNLOADS);
        else
            dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        return dir;
    }

    public static File getDirPublicDocuments() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
    }

    /**
     * For the SD card, every non-internal volume contributes Pictures, DCIM, Downloads and
     * Documents. The card root's Pictures, DCIM and Downloads are then added when found. A failure
     * reading the volume list is logged and skipped. Without the SD card, the four primary public
     * folders are used.
     */
    public static ArrayList<File> getDirsImages(Context context, boolean forSDCard) {
        ArrayList<File> dirs = new ArrayList<>();
        if (forSDCard) {
            try {
                List<StorageUtils.StorageInfo> storageInfoList = StorageUtils.getStorageList();
                for (StorageUtils.StorageInfo sdcard : storageInfoList) {
                    // only the external sdcard
                    if (!sdcard.internal) {
                        String path = sdcard.path;
                        if (!path.endsWith(File.separator)) {
                            path += File.separator;
                        }
                        dirs.add(new File(path + Environment.DIRECTORY_PICTURES));
                        dirs.add(new File(path + Environment.DIRECTORY_DCIM));
                        dirs.add(new File(path + Environment.DIRECTORY_DOWNLOADS));
                        dirs.add(new File(path + Environment.DIRECTORY_DOCUMENTS));
                    }
                }
            } catch (Throwable t) {
                Log.e("UtilImage", "getDirsImages: ", t);
            }

            File dirPictures = getDirPublicPictures(context, true);
            if (dirPictures != null)
                dirs.add(dirPictures);

            File dirDcim = getDirPublicDcim(context, true);
            if (dirDcim != null)
                dirs.add(dirDcim);

            File dirDownloads = getDirPublicDownloads(context, true);
            if (dirDownloads != null)
                dirs.add(dirDownloads);
        } else {
            dirs.add(getDirPublicPictures(context, false));
            dirs.add(getDirPublicDcim(context, false));
            dirs.add(getDirPublicDownloads(context, false));
            dirs.add(getDirPublicDocuments());
        }
        // Duplicates are dropped by absolute path, keeping the first occurrence, so a folder
        // reached by both SD card routes appears once.
        ArrayList<File> dirsFiltered = new ArrayList<>();
        for (File dir : dirs) {
            if (!containsFile(dirsFiltered, dir)) {
                dirsFiltered.add(dir);
            }
        }
        return dirsFiltered;
    }

    /**
     * This is a linear search by absolute path string, so the filter above is quadratic in the
     * list size.
     */
    private static boolean containsFile(List<File> list, File input) {
        for (File obj : list) {
            if (obj.getAbsolutePath().equals(input.getAbsolutePath())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The drawable must be a BitmapDrawable, or the cast throws. The view is cleared before
     * recycling so it never draws a recycled bitmap.
     */
    public static void recycle(ImageView v) {
        if (v.getDrawable() != null) {
            BitmapDrawable old = (BitmapDrawable) v.getDrawable();
            v.setImageDrawable(null);
            recycle(old);
        }
    }

    /**
     * A null drawable, a null bitmap or an already recycled one is skipped, so a second call does
     * nothing. System.gc only requests a collection.
     */
    public static void recycle(BitmapDrawable old) {
        if (old != null) {
            Bitmap bmp = old.getBitmap();
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
                System.gc();
            }
        }
    }

    public static void setImageViewSize(ImageView view, int width, int height) {
        try {
            view.setLayoutParams(new TableRow.LayoutParams(width, height));
            view.requestLayout();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Accepts a path String, or a FileDescriptor from API 24 on. Any other type, a descriptor on
     * an older API, or a read error yields ORIENTATION_UNDEFINED.
     */
    public static int getOrientationFromExif(Object param) {
        int orientation = ExifInterface.ORIENTATION_UNDEFINED;
        try {
            Log.d("UtilImage", "getOrientationFromExif: " + param);
            ExifInterface ei = null;
            if (param instanceof String) {
                String value = (String) param;
                ei = new ExifInterface(value);
            } else if (param instanceof FileDescriptor) {
                FileDescriptor value = (FileDescriptor) param;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    ei = new ExifInterface(value);
                }
            }
            if (ei != null)
                orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        } catch (Throwable t) {
            Log.e("UtilImage", "getOrientationFromExif: param=" + param, t);
        }
        return orientation;
    }

    /**
     * Returns the input itself for NORMAL, UNDEFINED, unknown values and any error, including
     * OutOfMemoryError. Otherwise it returns a filtered copy and never recycles the source. For
     * ROTATE_90, a 400x300 bitmap becomes 300x400.
     */
    public static Bitmap rotateBitmapFromExif(Bitmap bitmap, int orientation) {
        Bitmap result = bitmap;
        try {
            Matrix matrix = new Matrix();
            switch (orientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                case ExifInterface.ORIENTATION_UNDEFINED: {
                    return bitmap;
                }
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL: {
                    matrix.setScale(-1, 1);
                    break;
                }
                case ExifInterface.ORIENTATION_ROTATE_180: {
                    matrix.setRotate(180);
                    break;
                }
                case ExifInterface.ORIENTATION_FLIP_VERTICAL: {
                    // A half turn followed by a horizontal mirror together mirror the image top to
                    // bottom.
                    matrix.setRotate(180);
                    matrix.postScale(-1, 1);
                    break;
                }
                case ExifInterface.ORIENTATION_TRANSPOSE: {
                    // TRANSPOSE is a quarter turn followed by a horizontal mirror. TRANSVERSE uses
                    // -90 with the same mirror.
                    matrix.setRotate(90);
                    matrix.postScale(-1, 1);
                    break;
                }
                case ExifInterface.ORIENTATION_ROTATE_90: {
                    matrix.setRotate(90);
                    break;
                }
                case ExifInterface.ORIENTATION_TRANSVERSE: {
                    matrix.setRotate(-90);
                    matrix.postScale(-1, 1);
                    break;
                }
                case ExifInterface.ORIENTATION_ROTATE_270: {
                    matrix.setRotate(-90);
                    break;
                }
                default:
                    return result;
            }
            result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError ex) {
            Log.e("UtilImage", "rotateBitmapFromExif: ", ex);
        } catch (Throwable t) {
            Log.e("UtilImage", "rotateBitmapFromExif: ", t);
        }
        return result;
    }

    /**
     * Applies only the rotation part of the EXIF value; mirroring is not reproduced.
     * FLIP_HORIZONTAL leaves the view as it is, and FLIP_VERTICAL turns it 180 degrees.
     */
    public static void rotateImageViewFromExif(ImageView view, int orientation) {
        switch (orientation) {
            case ExifInterface.ORIENTATION_NORMAL:
            case ExifInterface.ORIENTATION_UNDEFINED: {
                break;
            }
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL: {
                break;
            }
            case ExifInterface.ORIENTATION_ROTATE_180: {
                rotateImageView(view, 180);
                break;
            }
            case ExifInterface.ORIENTATION_FLIP_VERTICAL: {
                rotateImageView(view, 180);
                break;
            }
            case ExifInterface.ORIENTATION_TRANSPOSE: {
                rotateImageView(view, 90);
                break;
            }
            case ExifInterface.ORIENTATION_ROTATE_90: {
                rotateImageView(view, 90);
                break;
            }
            case ExifInterface.ORIENTATION_TRANSVERSE: {
                rotateImageView(view, -90);
                break;
            }
            case ExifInterface.ORIENTATION_ROTATE_270: {
                rotateImageView(view, -90);
                break;
            }
        }
    }

    public static void rotateImageView(ImageView v, float rotate) {
        try {
            // Rotates about the view's center. The turn is drawn by the animation, so the view's
            // layout bounds stay unrotated.
            RotateAnimation anim = new RotateAnimation(0, rotate, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            anim.setDuration(0); //set duration to 0 to avoid actual animation
            anim.setFillAfter(true); //set to true to keep rotation after animation
            v.startAnimation(anim);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static BitmapDrawable getDrawable(Context context, byte[] bytes, int width, int height) {
        // These overloads decode with sampling and pass the bitmap, null after a failed decode,
        // straight to BitmapDrawable.
        return getDrawable(context, getBitmap(bytes, width, height));
    }

    public static BitmapDrawable getDrawable(Context context, byte[] bytes, int size) {
        return getDrawable(context, getBitmap(bytes, size));
    }

    public static BitmapDrawable getDrawable(Context context, String path, int width, int height) {
        return getDrawable(context, getBitmap(path, width, height));
    }

    @SuppressWarnings("deprecation")
    public static BitmapDrawable getDrawable(Context context, Bitmap bitmap) {
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    public static Bitmap getBitmap(FileDescriptor fd, int bound_w, int bound_h) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // If either bound is 0 or less, the bounds pass is skipped and the image decodes at full
        // size. The larger bound serves both sides, so a 200x100 request samples against 200x200.
        if (bound_w > 0 && bound_h > 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(fd, null, options);
            int size = Math.max(bound_w, bound_h);
            options.inSampleSize = calculateInSampleSize(options, size, size);
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFileDescriptor(fd, null, options);
    }

    public static Bitmap getBitmap(String filePath, int bound_w, int bound_h) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        if (bound_w > 0 && bound_h > 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            int size = Math.max(bound_w, bound_h);
            options.inSampleSize = calculateInSampleSize(options, size, size);
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    public static Bitmap getBitmap(byte[] bytes, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds pass always runs here. A requested size of 0 makes the sample size double
        // until both sides divide down to 0, for example 4096 for a 3000-pixel side.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        // Calculate inSampleSize
        int size = Math.max(reqWidth, reqHeight);
        options.inSampleSize = calculateInSampleSize(options, size, size);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    public static Bitmap getBitmap(byte[] bytes, int reqSize) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqSize, reqSize);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    /**
     * Doubles inSampleSize until both sides, divided by it with integer division, fit the request,
     * so the result is always a power of two. For example, 4000x3000 against 1000x1000: 1 and 2
     * leave sides above 1000, while 4 gives 1000x750 and stops. An image already within the
     * request returns 1.
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            for (; height / inSampleSize > reqHeight || width / inSampleSize > reqWidth; ) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public static Bitmap createBitmapFromRes(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    public static Bitmap createBitmapFromBytes(byte[] data) {
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * Only enlarges. A scale of 1 or less, a null bitmap or an empty one returns the input itself.
     * For example, 100x50 at 1.5 becomes 150x75, with sizes truncated by the int cast.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        Bitmap result = bitmap;
        if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
            if (scale > 1) {
                result = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale),
                        (int) (bitmap.getHeight() * scale), true);
            }
        }
        return result;
    }

    /**
     * Compress bitmap into byte[].
     *
     * @param quality 0-100
     */
    public static byte[] compress(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        // The range check runs before the null test, so a bad quality throws even for a null
        // bitmap. A null bitmap with a valid quality returns null.
        if (quality < 0 || quality > 100) {
            throw new IllegalArgumentException("Quality value must be between 0 and 100!");
        }
        byte[] result = null;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        if (bitmap != null) {
            bitmap.compress(format, quality, stream);
            result = stream.toByteArray();
        }
        return result;
    }

    public static void cropImageFromCamera(Activity activity, String absoluteFile, int output, int requestCode) {
        String pkg = "com.android.gallery";
        // The older gallery package is used if installed; otherwise gallery3d is assumed without
        // checking it.
        if (!UtilSystemAndroid.isAppInstalled(activity, pkg, PackageManager.GET_ACTIVITIES)) {
            pkg = "com.google.android.gallery3d";
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setClassName(pkg, "com.android.camera.CropImage");
        // From Android 7 a file:// link may not leave the app: the app's FileProvider shares the file
        intent.setData(FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(absoluteFile)));
        // Read permission lets the crop activity open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // These extras ask for a square crop of output by output pixels, returned as a bitmap in
        // the result extras that getImageCroppedFromCamera reads.
        intent.putExtra("outputX", output);
        intent.putExtra("outputY", output);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", true);
        activity.startActivityForResult(intent, requestCode);
    }

    public static Bitmap getImageCroppedFromCamera(Intent data) {
        // data must be non-null. A result without extras gives null.
        Bundle extras = data.getExtras();
        if (extras != null)
            return extras.getParcelable("data");
        return null;
    }

    @SuppressLint("NewApi")
    public static Object createPathToDirGallery(Context context, boolean forceFile) {
        Object resultPath = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !forceFile) {
            DocumentFile docFile = UtilSdCard.getDocumentFilePictures(context);
            if (docFile == null) {
                DocumentFile docRoot = UtilSdCard.getDocumentFileRoot(context);
                if (docRoot != null) {
                    docFile = docRoot.createDirectory(Environment.DIRECTORY_PICTURES);
                }
            }
            if (docFile != null) {
                resultPath = docFile;
            }
        }
        if (resultPath == null) {
            // The File is turned into its path string here. The appended separator is dropped
            // again when the File constructor normalizes the path.
            String dirPath = getDirPublicPictures(context, false) + File.separator;

            resultPath = new File(dirPath);
        }

        return resultPath;
    }
}

/*
 * Decodes an image file within a pixel budget, corrects its EXIF rotation, shrinks its longer side
 * to at most 1280 and writes it back as JPEG. compressImage drives the chain through
 * decodeBitmapFile and then scaleBitmap. decodeBitmap reads the image bounds to pick a
 * power-of-two sample size, then decodes with retries on out-of-memory errors. InputStreamLoader
 * supplies the data and is reopened for each pass, since the bounds read and every decode attempt
 * each consume and close a stream. Most failures fall back to returning the original file.
 */
package com.kwai.sdk.combus.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.text.TextUtils;

import com.kwai.sdk.combus.log.Logger;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipFile;

public class ImageUtil {
    // 1280 * 1280图片压缩
    private static final int MAX_LENGTH = 1280;
    /**
     * Pixel budget for decoding: 1280 × 1280 = 1,638,400 pixels.
     */
    private static final int DEFAULT_PIXEL = MAX_LENGTH * MAX_LENGTH;
    private static final String TAG = "ImageUtil";

    /**
     * Holds one image source and can open it repeatedly. openStream closes any earlier stream
     * first, and callers pair each open with close. The only constructor sets path, so the other
     * source fields keep their defaults here.
     */
    public static class InputStreamLoader {
        private Uri uri;
        private Context context;
        private int resId = -1;
        private String path;
        private String zipPath;
        private InputStream stream;
        private ByteArrayInputStream byteArrayStream;
        private ZipFile zipFile;

        public InputStreamLoader(final String path) {
            this.path = path;
        }

        /**
         * Source precedence is a content URI, then the entry named by path inside zipPath, then a
         * plain file at path, then the byte array rewound with reset, then a raw resource. Open
         * errors are swallowed. Any stream other than the byte array is wrapped in a 16 KB buffer,
         * and the wrapper is stored, so close reaches both the buffer and the underlying stream.
         */
        public InputStream openStream() {
            this.close();
            try {
                if (this.uri != null) {
                    this.stream = this.context.getContentResolver().openInputStream(this.uri);
                } else if (this.zipPath != null) {
                    this.zipFile = new ZipFile(this.zipPath);
                    this.stream = this.zipFile.getInputStream(this.zipFile.getEntry(this.path));
                } else if (this.path != null) {
                    this.stream = new FileInputStream(this.path);
                } else {
                    final ByteArrayInputStream byteArrayStream = this.byteArrayStream;
                    if (byteArrayStream != null) {
                        byteArrayStream.reset();
                        this.stream = this.byteArrayStream;
                    } else if (this.resId != -1) {
                        this.stream = this.context.getApplicationContext().getResources().openRawResource(this.resId);
                    }
                }
            } catch (Exception ex) {
            }
            InputStream stream;
            if ((stream = this.stream) != null && !(stream instanceof ByteArrayInputStream)) {
                stream = (this.stream = new BufferedInputStream(this.stream, 16384));
            }
            return stream;
        }

        /**
         * Closes the current stream, logging any error, then closes the zip file if one was
         * opened, ignoring its errors.
         */
        public void close() {
            final InputStream stream = this.stream;
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception ex) {
                    Logger.error("InputStreamLoader", ex.getMessage());
                }
            }
            try {
                final ZipFile zipFile = this.zipFile;
                if (zipFile != null) {
                    zipFile.close();
                }
            } catch (IOException ex) {
            }
        }
    }

    /**
     * Returns a JPEG written next to the source, named from the path up to its last dot plus
     * "temp.jpg", so /sdcard/pic.png gives /sdcard/pictemp.jpg. The JPEG is returned only when it
     * is no larger than the source. A missing file returns null; a decode failure or any exception
     * returns the original file. quality is passed straight to Bitmap.compress.
     */
    public static File compressImage(final File file, final int quality) {
        Bitmap bitmap = null;
        FileOutputStream fileOutputStream = null;
        try {
            if (!file.exists()) {
                return null;
            }

            try {
                // 解码成bitmap文件
                bitmap = decodeBitmapFile(file.getAbsolutePath(), DEFAULT_PIXEL);

                // 缩放
                if (null != bitmap) {
                    bitmap = scaleBitmap(bitmap, MAX_LENGTH);
                }
            } catch (OutOfMemoryError e) {
                // An out-of-memory error in scaleBitmap leaves the unscaled bitmap assigned, and
                // that bitmap is still compressed below. Decoding failures are already caught
                // inside decodeBitmapFile and arrive here as null.
                Logger.error(TAG, e.getMessage());
            }

            if (bitmap != null) {
                File compressedFile = new File(file.getAbsolutePath().substring(0, file.getAbsolutePath().lastIndexOf(".")) + "temp.jpg");
                fileOutputStream = new FileOutputStream(compressedFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fileOutputStream);
                // The comparison uses the lengths on disk after compress has written. When the
                // copy is larger, the source is returned, but the copy stays on disk.
                if (compressedFile.length() > file.length()) {
                    return file;
                }
                return compressedFile;
            } else {
                return file;
            }
        } catch (final Exception e) {
            Logger.error(TAG, e.getMessage());
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Exception e) {
                    Logger.error(TAG, e.getMessage());
                }
            }
            // Runs on every path, including the early returns, so the bitmap is recycled and
            // callers only ever receive a file.
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        return file;
    }

    /**
     * Decodes within maxPixels, then rotates by the EXIF orientation. Returns null on decode
     * failure or on out-of-memory at either stage. If EXIF reading fails, degrees stays 0 and
     * createBitmap is still called.
     */
    public static Bitmap decodeBitmapFile(String path, int maxPixels) {
        Bitmap bitmap;
        try {
            bitmap = decodeBitmap(path, maxPixels);
        } catch (OutOfMemoryError e) {
            Logger.error(TAG, "decode file out of memory");
            return null;
        }
        if (bitmap == null) {
            return null;
        }

        try {
            // 通过Exif信息预处理选择的图片的角度
            int degrees = 0;
            try {
                ExifInterface exif = new ExifInterface(path);
                int exifRotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                degrees = (int) exifToDegrees(exifRotation);
            } catch (Exception e) {
                Logger.error(TAG, e.getMessage());
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            // createBitmap may hand back the same object when nothing changes, which is why the
            // source is recycled only when a different bitmap comes back.
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (rotated != bitmap) {
                bitmap.recycle();
                bitmap = rotated;
            }
        } catch (OutOfMemoryError e) {
            Logger.error(TAG, "decode file out of memory");
            return null;
        }


        return bitmap;
    }

    /**
     * A null or empty path yields null. Otherwise the file is decoded with the RGB_565 options,
     * which use 2 bytes per pixel.
     */
    public static Bitmap decodeBitmap(String filePath, int maxPixels) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        return decodeStreamWithRetry(
                new InputStreamLoader(filePath),
                maxPixels, defaultDecodeOptions());
    }

    public static BitmapFactory.Options defaultDecodeOptions() {
        return createDecodeOptions(Bitmap.Config.RGB_565);
    }

    /**
     * Sets up a full decode with no dithering and no density scaling. Sample size 1 lets
     * decodeStreamWithRetry compute its own.
     */
    public static BitmapFactory.Options createDecodeOptions(final Bitmap.Config config) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = false;
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = config;
        options.inSampleSize = 1;
        options.inScaled = false;
        return options;
    }


    /**
     * Computes a sample size only when the options still ask for 1 or less, so a larger value set
     * by the caller is kept. The options are changed in place.
     */
    public static Bitmap decodeStreamWithRetry(
            final InputStreamLoader loadable, final int maxPixels, final BitmapFactory.Options options) {
        if (options.inSampleSize <= 1) {
            options.inSampleSize = calculateSampleSize(loadable, maxPixels);
        }
        Bitmap result = null;

        // on out of memory, retry up to three times with a doubled sample size
        for (int i = 0; i < 3; i++) {
            try {
                result = BitmapFactory.decodeStream(loadable.openStream(), null, options);
                break;
            } catch (OutOfMemoryError oom) {
                Logger.info("ImageUtil", "getBitmap out of memory, try to GC");
                Runtime.getRuntime().gc();
                // Each retry halves both dimensions again. Starting from 2, the attempts use 2, 4
                // and 8, and result stays null if all three fail.
                options.inSampleSize *= 2;
                Logger.info("ImageUtil", "getBitmap try to increase sample size to " + options.inSampleSize);
            } catch (final Exception e) {
                Logger.error(TAG, e.getMessage());
                break;
            } finally {
                // The stream is closed after every attempt, and the next attempt's openStream
                // reopens it.
                loadable.close();
            }
        }
        return result;
    }

    /**
     * Picks the largest power of two not above the square root of pixels/maxPixels, since sampling
     * by s divides the pixel count by s². For 4000×3000 with 1,638,400, the ratio is ≈7.32 and the
     * root ≈2.71, so the result is 2, because 4 would need a root of at least 4. Images within
     * budget, and bounds that could not be read, give 1.
     */
    public static int calculateSampleSize(InputStreamLoader loadable, int maxPixels) {
        BitmapFactory.Options options = readBounds(loadable);
        double ratio = (double) options.outWidth * options.outHeight / maxPixels;
        double sqrt = Math.sqrt(ratio);
        int sampleSize;
        for (sampleSize = 1; (double) (sampleSize * 2) <= sqrt; sampleSize <<= 1) {
        }
        return sampleSize;
    }

    /**
     * Decodes only the header, so outWidth and outHeight are filled without allocating pixels.
     * Errors are logged, and the options are returned as they stand.
     */
    public static BitmapFactory.Options readBounds(InputStreamLoader loadable) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(loadable.openStream(), null, options);
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
        } finally {
            loadable.close();
        }
        return options;
    }

    /**
     * Maps only the three plain rotation tags. Mirrored, normal or unknown orientations give 0.
     */
    public static float exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }

    // 长的缩放到size,短的按比例缩放
    public static Bitmap scaleBitmap(Bitmap bitmap, int size) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        if (bitmapWidth <= size && bitmapHeight <= size) {
            return bitmap;
        }
        // With size 1280, 4000×3000 gives 1280×960 and 3000×4000 gives 960×1280, with the short
        // side truncated toward zero. The same bitmap is returned when both sides already fit;
        // otherwise extractThumbnail returns a new one.
        if (bitmapWidth > bitmapHeight) {
            int width = size;
            int height = (int) (width * bitmapHeight * 1f / bitmapWidth);
            return ThumbnailUtils.extractThumbnail(bitmap, width, height);
        } else {
            int height = size;
            int width = (int) (height * bitmapWidth * 1f / bitmapHeight);
            return ThumbnailUtils.extractThumbnail(bitmap, width, height);
        }
    }
}

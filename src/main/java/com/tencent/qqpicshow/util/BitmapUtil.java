/*
 * Static helpers to create, decode, convert, measure and save Android bitmaps under memory
 * pressure. Several creation and decoding methods try once, call tryReleaseMemory (a System.gc
 * request) on failure, try exactly once more, and return null rather than throw if that also
 * fails. The file decoders first read only the image bounds to pick a sample size, then decode.
 * getBitmapFromFile falls back to convertToMutable when the decoder returns an immutable bitmap,
 * and convertToMutable recycles its input.
 */
package com.tencent.qqpicshow.util;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;

import com.tencent.qqpicshow.Configuration;
import com.tencent.snslib.statistics.TSLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.UUID;

public class BitmapUtil {

    public static final int TYPE_SET_SOURCE = 1;

    public static final int TYPE_ROUND_RECT = 2;

    public static final int ROUND_PIEXS = 10;

    /**
     * Cached once at class load; it gates inMutable in getBitmapFromFile, because
     * BitmapFactory.Options.inMutable exists only from API 11.
     */
    private static final boolean isAboveVersion11 = Build.VERSION.SDK_INT >= 11;

    public interface SetBitmapFromNetListener {
        public void onSuccess(View v);

        public void onFail(View v);
    }

    /**
     * Builds a mutable copy by moving the pixels through a memory-mapped temp file, so source and
     * copy need not both be in the heap. The input is recycled, so callers must use only the
     * returned bitmap. If an IOException occurs before that, the input is returned as is. The
     * temp file is closed and deleted either way.
     */
    public static Bitmap convertToMutable(Bitmap imgIn) {
        // The temp file name includes a random UUID, so concurrent calls get distinct files in the
        // app's files directory.
        Bitmap imgOut = imgIn;
        // this is the file going to use temporally to save the bytes. This
        // file will not be a image, it will store the raw image data.
        File file = new File(Configuration.getApplication().getFilesDir() + File.separator
                + "temp_to_delete_" + UUID.randomUUID().toString() + ".tmp");
        // Open an RandomAccessFile; closing it also closes its channel
        try (RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw")) {

            // get the width and height of the source bitmap.
            int width = imgIn.getWidth();
            // Dimensions and config are read up front because the source is recycled before the
            // copy is created and cannot be queried afterwards.
            int height = imgIn.getHeight();
            Bitmap.Config type = imgIn.getConfig();

            // Copy the byte to the file
            FileChannel channel = randomAccessFile.getChannel();
            // The mapping is sized to the full pixel buffer, rowBytes times height. For a 100 by
            // 50 ARGB_8888 bitmap that is 400 x 50 = 20000 bytes, and the file grows to that size.
            MappedByteBuffer map = channel.map(FileChannel.MapMode.READ_WRITE, 0, imgIn.getRowBytes() * height);
            imgIn.copyPixelsToBuffer(map);
            // recycle the source bitmap, this will be no longer used.
            imgIn.recycle();
            // create a new bitmap to load the bitmap again. Probably the memory
            // will be available.
            imgOut = Bitmap.createBitmap(width, height, type);
            // copyPixelsToBuffer left the position at the end of the data, so the buffer is
            // rewound for copyPixelsFromBuffer to start reading at the first pixel.
            map.position(0);
            // load it back from temporary
            imgOut.copyPixelsFromBuffer(map);
        } catch (FileNotFoundException e) {
            // The temp file could not be opened, so nothing was recycled and the input is still
            // usable.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // delete the temp file
            file.delete();
        }
        return imgOut;

    }

    /**
     * Returns null without allocating for any non-positive dimension, and also returns null if
     * allocation fails twice, with one retry after tryReleaseMemory. For example, createBitmap(0,
     * 10, ARGB_8888) returns null at once.
     */
    public static Bitmap createBitmap(int width, int height, Bitmap.Config config) {
        Bitmap bmp = null;
        if (width > 0 && height > 0) {
            try {
                bmp = Bitmap.createBitmap(width, height, config);
            } catch (OutOfMemoryError e) {
                tryReleaseMemory();
                try {
                    bmp = Bitmap.createBitmap(width, height, config);
                } catch (OutOfMemoryError e2) {
                    TSLog.e("createBitmap OOM");
                }
            }
        }
        return bmp;
    }

    /**
     * Copies a region of source with the same one-retry policy, and a null or already recycled
     * source yields null instead of an exception. Argument errors from Bitmap.createBitmap, such
     * as a region outside the source, are not caught.
     */
    public static Bitmap createBitmap(Bitmap source, int x, int y, int width, int height) {
        Bitmap bmp = null;
        if (source != null && !source.isRecycled()) {
            try {
                bmp = Bitmap.createBitmap(source, x, y, width, height);
            } catch (OutOfMemoryError e) {

                tryReleaseMemory();
                try {
                    bmp = Bitmap.createBitmap(source, x, y, width, height);
                } catch (OutOfMemoryError e2) {
                    TSLog.e("createBitmap OOM");
                }
            }
        }

        return bmp;
    }

    /**
     * Same as the region overload but also applies matrix m, with filter choosing bitmap
     * filtering. It still returns null for a null or recycled source and after a second
     * OutOfMemoryError.
     */
    public static Bitmap createBitmap(Bitmap source, int x, int y, int width, int height,
                                      Matrix m, boolean filter) {
        Bitmap bmp = null;
        if (source != null && !source.isRecycled()) {
            try {
                bmp = Bitmap.createBitmap(source, x, y, width, height, m, filter);
            } catch (OutOfMemoryError e) {
                tryReleaseMemory();
                try {
                    bmp = Bitmap.createBitmap(source, x, y, width, height, m, filter);
                } catch (OutOfMemoryError e2) {
                    TSLog.e("createBitmap OOM");
                }
            }
        }
        return bmp;
    }

    /**
     * 生成可变的Bitmap 不同于源码的 createBitmap,此方法生成后的Bitmap一定是可变的
     * 
     * @param source 源Bitmap
     * @param x 开始的x坐标
     * @param y 开始的y坐标
     * @param width 宽度
     * @param height 高度
     * @param m 仿射变换
     * @param filter 过滤器
     * @return Bitmap
     */
    public static Bitmap createMutableBitmap(Bitmap source, int x, int y, int width, int height,
                                             Matrix m, boolean filter) {
        // Stays null, and is returned as null, when source is null or recycled.
        Bitmap bitmap = null;
        if (source != null && !source.isRecycled()) {
            // The bounds checks run before any allocation, so a bad region throws
            // IllegalArgumentException rather than returning null. For example, x = 30 with width
            // = 80 on a 100-wide source fails the x + width check, since 110 > 100.
            if (x < 0) {
                throw new IllegalArgumentException("x must be >= 0");
            }
            if (y < 0) {
                throw new IllegalArgumentException("y must be >= 0");
            }
            if (width <= 0) {
                throw new IllegalArgumentException("width must be > 0");
            }
            if (height <= 0) {
                throw new IllegalArgumentException("height must be > 0");
            }
            if (x + width > source.getWidth()) {
                throw new IllegalArgumentException("x + width must be <= bitmap.width()");
            }
            if (y + height > source.getHeight()) {
                throw new IllegalArgumentException("y + height must be <= bitmap.height()");
            }

            boolean transformed;
            Paint paint;
            Canvas canvas = new Canvas();
            // srcR selects the region in source coordinates, and dstR is the same size anchored at
            // the output's origin.
            Rect srcR = new Rect(x, y, x + width, y + height);
            RectF dstR = new RectF(0, 0, width, height);
            Bitmap.Config newConfig = Bitmap.Config.ARGB_8888;
            // Without a real transform, the output is exactly width by height and is drawn with no
            // paint. An allocation failure here returns null with no retry.
            if (m == null || m.isIdentity()) {
                paint = null;
                transformed = false;
                try {
                    bitmap = Bitmap.createBitmap(width, height, newConfig);
                } catch (OutOfMemoryError e) {
                    return null;
                }
            } else {
                // rectStaysRect is false for skews and for rotations other than multiples of 90
                // degrees, and only then is anti-aliasing turned on.
                transformed = !m.rectStaysRect();
                RectF deviceR = new RectF();
                // The output size is the bounding box of the mapped region. For example, width 10
                // and height 20 with a scale of 2 map dstR to (0,0,20,40), giving a 20 by 40
                // output, while a scale of 0.01 rounds to 0 and returns null just below.
                m.mapRect(deviceR, dstR);
                int neww = Math.round(deviceR.width());
                int newh = Math.round(deviceR.height());
                if (neww <= 0 || newh <= 0) {
                    return null;
                }
                try {
                    // Both branches end up with ARGB_8888, since newConfig is already ARGB_8888.
                    // Going through createBitmap gives one retry and yields null rather than
                    // throwing on memory failure.
                    bitmap = createBitmap(neww, newh, transformed ? Bitmap.Config.ARGB_8888 : newConfig);
                } catch (OutOfMemoryError | Exception e) {
                    return bitmap;
                }
                // Translating by the negative box origin moves the mapped region into the output,
                // so if a rotation puts deviceR.left at -5, everything shifts right by 5 and no
                // pixel falls at negative x. The translate comes before concat, so on each point
                // it acts after m.
                canvas.translate(-deviceR.left, -deviceR.top);
                canvas.concat(m);
                paint = new Paint();
                paint.setFilterBitmap(filter);
                if (transformed) {
                    paint.setAntiAlias(true);
                }
            }
            // Catches the null that createBitmap returns after two failed allocations.
            if (bitmap == null || bitmap.isRecycled())
                return null;
            if (source == null || source.isRecycled())
                return null;

            // The new bitmap was created from a known bitmap source so
            // assume that
            // they use the same density
            bitmap.setDensity(source.getDensity());
            // setBitmap resets the canvas matrix, so the transform set above is put back after it.
            Matrix transform = canvas.getMatrix();
            canvas.setBitmap(bitmap);
            canvas.setMatrix(transform);
            // Draws the chosen region into dstR through the restored matrix, so it lands at the
            // transformed and translated position inside the output.
            canvas.drawBitmap(source, srcR, dstR, paint);
            // On API 14 and up, the output is detached so the canvas no longer holds the returned
            // bitmap.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                canvas.setBitmap(null);
            }
        }
        return bitmap;
    }


    /**
     * Decodes the byte range with one retry after tryReleaseMemory, returning null after a second
     * OutOfMemoryError or when BitmapFactory cannot decode the data.
     */
    public static Bitmap decodeByteArray(byte[] data, int offset, int length) {
        Bitmap bitmap = null ;
        try {
            bitmap = BitmapFactory.decodeByteArray(data, offset, length);
        } catch (OutOfMemoryError e) {
            tryReleaseMemory();
            try {
                bitmap = BitmapFactory.decodeByteArray(data, offset, length);
            } catch (OutOfMemoryError e2) {
                TSLog.e("decodeByteArray OOM");
            }
        }
        return bitmap;
    }

    /**
     * Decodes a file scaled down so that its larger side is roughly 800 pixels or less. A
     * bounds-only pass fills outWidth and outHeight without allocating pixels, then the real pass
     * decodes with the chosen sample size.
     */
    public static Bitmap decodeFile(String filename) {
        TSLog.d("decodefile filename:" + filename);
        Bitmap bm;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filename, options);
            TSLog.d("original height:" + options.outHeight + "--original width:" + options.outWidth);
            // 计算scale
            int scale = 1;
            // Each side becomes an integer percentage of 800, and the larger percentage is rounded
            // up to a whole multiple of 100 to give the sample size. For example, 2000 by 1500
            // gives 250 and 187, a max of 250, and a scale of (249 / 100) + 1 = 3. An 805-pixel
            // side gives 100 and stays at scale 1, because the step starts only above 100.
            int percentH = (options.outHeight * 100) / 800;
            int percentW = (options.outWidth * 100) / 800;
            int max = Math.max(percentH, percentW);
            if (max > 100) {
                scale = ((max - 1) / 100) + 1;
            }
            TSLog.d("sc:" + scale);
            options.inSampleSize = scale;
            options.inJustDecodeBounds = false;
            bm = BitmapFactory.decodeFile(filename, options);
            // A null result is retried once after tryReleaseMemory, and a file that simply cannot
            // be decoded stays null after the second try.
            if (bm == null) {
                tryReleaseMemory();
                bm = BitmapFactory.decodeFile(filename, options);
            }
            if (bm != null)
                TSLog.d("bitmap height:" + bm.getHeight() + "--bitmap width:" + bm.getWidth());
        } catch (OutOfMemoryError e) {
            // An OutOfMemoryError in either pass is not retried and just yields null.
            bm = null;
        }
        return bm;
    }

    /**
     * Samples exactly as decodeFile does, adding inPreferredConfig for the final decode only; the
     * bounds pass allocates no pixels, so the config does not affect it.
     */
    public static Bitmap decodeFileWithConfig(String filename, Bitmap.Config inPreferredConfig) {
        TSLog.d("decodefile filename:" + filename);
        Bitmap bm;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filename, options);
            TSLog.d("original height:" + options.outHeight + "--original width:" + options.outWidth);
            // 计算scale
            int scale = 1;
            int percentH = (options.outHeight * 100) / 800;
            int percentW = (options.outWidth * 100) / 800;
            int max = Math.max(percentH, percentW);
            if (max > 100) {
                scale = ((max - 1) / 100) + 1;
            }
            TSLog.d("sc:" + scale);
            options.inSampleSize = scale;
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = inPreferredConfig;
            bm = BitmapFactory.decodeFile(filename, options);
            if (bm == null) {
                tryReleaseMemory();
                bm = BitmapFactory.decodeFile(filename, options);
            }
            if (bm != null)
                TSLog.d("bitmap height:" + bm.getHeight() + "--bitmap width:" + bm.getWidth());
        } catch (OutOfMemoryError e) {
            bm = null;
        }
        return bm;
    }

    /**
     * Decodes a file within maxWidth and maxHeight using the sample size computed by the snslib
     * helper, always preferring ARGB_8888. When isMutable is true it asks for a mutable result,
     * through inMutable on API 11 and up or by converting afterwards.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static Bitmap getBitmapFromFile(File file, int maxWidth, int maxHeight,
                                           boolean isMutable) {
        Bitmap bitmap = null;

        int sampleSize = com.tencent.snslib.util.BitmapUtil.getBitmapScaleFromFile(file, maxWidth,
                maxHeight);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        if (isAboveVersion11 && isMutable) {
            options.inMutable = true;
        }

        // A sample size of 1 is left unset, which decodes at full size just as the default does.
        if (sampleSize != 1) {
            options.inSampleSize = sampleSize;
        }
        try {
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        } catch (OutOfMemoryError err) {
            TSLog.d("get bitmap out of memory:" + err);
            tryReleaseMemory();
            try {
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            } catch (OutOfMemoryError e2) {
                return null;
            }
        }
        // Reached when the decoder ignored or lacked inMutable. convertToMutable recycles this
        // decode, so only the returned reference may be used.
        if (null != bitmap && !bitmap.isMutable() && isMutable) {
            bitmap = convertToMutable(bitmap) ;
        }
        return bitmap;
    }


    /**
     * Pixel buffer size in bytes, computed as rowBytes times height, so 100 by 50 at ARGB_8888
     * gives 400 x 50 = 20000. A null bitmap counts as 0.
     */
    public static int getBitmapSize(Bitmap bitmap) {
        if (bitmap == null) {
            return 0;
        }
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    /**
     * <p>
     * 获取目的图片和原图的缩放比例,使用较小的缩放比例,保证图片完整显示的同时,既能高质,又有效率
     * </p>
     * 
     * @param baseWidth 原图的宽
     * @param baseHeight 原图的高
     * @param targetWidth 目的图的宽
     * @param targetHeight 目的图的高
     * @return 缩放比例
     */
    public static double getDestScale(int baseWidth, int baseHeight, int targetWidth,
                                      int targetHeight) {
        // Returns the larger of the two base-to-target ratios, so dividing both base sides by it
        // fits the whole image inside the target. For example, base 1000 by 500 with target 200 by
        // 200 gives 5.0 and 2.5, so the result is 5.0. A zero target side yields Infinity from
        // double division.
        double result;
        double scale1 = baseWidth / (double) targetWidth;
        double scale2 = baseHeight / (double) targetHeight;
        result = scale1 < scale2 ? scale2 : scale1;
        return result;
    }


    /**
     * save an bitmap to specific file
     *
     * @param bitmap bitmap object to save to file
     *
     * @param file file object which the bitmap to write to
     *
     * @return if the bitmap is saved successfully
     */
    public static boolean saveBitmap(Bitmap bitmap, File file) {

        // Stays false unless the whole write completes, and any exception, including one from
        // createNewFile or compress, is printed and reported as false.
        boolean isSaved = false;

        if (null != bitmap && file != null) {
            try {
                // createNewFile returns false for an existing file, which is ignored, and the
                // stream then overwrites that file.
                file.createNewFile();
                try (FileOutputStream output = new FileOutputStream(file)) {
                    // Always writes JPEG at quality 100 whatever the file name's extension, so any
                    // transparency is lost.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
                    output.flush();
                }

                isSaved = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isSaved;
    }

    /**
     * Only requests a garbage collection through System.gc, and callers retry their allocation
     * once after it with no guarantee that memory was freed.
     */
    public static void tryReleaseMemory() {
        System.gc();
    }


}

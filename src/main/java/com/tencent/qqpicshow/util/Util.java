/*
 * Static helpers for tolerance-based number equality, point distances, dip/pixel conversion, and
 * resolving a content URI to an image file path. Both path lookups read the media store's DATA
 * column. The plain lookup also accepts file URIs and returns null unless the result passes
 * BitmapUtil's image-file check.
 */
package com.tencent.qqpicshow.util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.PointF;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import com.tencent.snslib.statistics.TSLog;

import java.io.File;

public class Util {
    /**
     * Tolerance of 1e-9 shared by both equality checks.
     */
    final static double exp = 0.000000001;
    public static boolean isDoubleEqual(double a, double b) {
        // The first test only fails for a NaN difference; the strict second test decides, so a
        // difference of exactly 1e-9 counts as unequal.
        if ((Math.abs(a - b) > -exp) && (Math.abs(a - b) < exp)) {
            return true;
        }
        else {
            return false;
        }
    }

    public static boolean isFloatEqual(float a, float b) {
        // Near 1.0, adjacent floats differ by about 1.2e-7, far above 1e-9, so isFloatEqual(1f,
        // 1.0000001f) is false.
        if ((Math.abs(a - b) > -exp) && (Math.abs(a - b) < exp)) {
            return true;
        }
        else {
            return false;
        }
    }

    public static float getDistance(Point p1, Point p2) {
        // Squares are summed in int before the square root, e.g. (0,0) to (3,4) gives 5.0.
        return (float) Math.sqrt((p1.x - p2.x) * (p1.x - p2.x) + (p1.y - p2.y) * (p1.y - p2.y));
    }
    
    public static float getDistance(PointF p1, PointF p2) {
        return (float) Math.sqrt((p1.x - p2.x) * (p1.x - p2.x) + (p1.y - p2.y) * (p1.y - p2.y));
    }
    
    public static String getImagePath(Activity activity, Uri uri) {
        TSLog.d("uri:"+uri);
        
        String path = null;
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        // managedQuery leaves the cursor to the activity to manage, so it is not closed here.
        Cursor cursor = activity.managedQuery(uri, filePathColumn, null, null, null);
        if (cursor != null)
        {
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA); //返回：文件的全路径
            // An empty result leaves the path null, as for a file that is not there.
            String picturePath = cursor.moveToFirst() ? cursor.getString(columnIndex) : null;
            path = picturePath;
        }
        else
        {
            TSLog.d("cusor null");
            String scheme = uri.getScheme();
            // With no cursor, only file URIs resolve; other schemes leave the path null.
            if (scheme.compareToIgnoreCase("file") == 0)
            {
                path = uri.getSchemeSpecificPart().substring(2);
            }
        }

        if (path == null)
        {
            TSLog.d("path null");
        }
        else{
            // A path that fails the image-file check is also returned as null.
            if(!com.tencent.snslib.util.BitmapUtil.isValidImageFile(new File(path))){
                path=null;
                TSLog.e("file not exists or invalid image file");
            }
            TSLog.d("path:"+path);
        }
        return path;
    }
    
    /**
     * Returns null when either query gives no cursor or no row, as for an image no longer in the
     * media store.
     */
    public static String getImagePathForKitkat(Activity activity, Uri uri) {
        Uri _uri = uri;
        String document_id = null;
        try (Cursor cursor =
                activity.getContentResolver()
                        .query(_uri, null, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            // Column 0 of the first row is taken as the document id.
            document_id = cursor.getString(0);
        }
        // Keeps the text after the last colon, e.g. "image:42" becomes "42"; an id with no colon
        // stays whole because lastIndexOf returns -1.
        document_id = document_id.substring(document_id.lastIndexOf(":") + 1);
        
        String path = null;
        try (Cursor cursor = activity.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Images.Media._ID + " = ? ", new String[] { document_id }, null)) {
            // No matching media row leaves the path null.
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
        }
        TSLog.d("path:"+path);

        return path;
    }
    
    public static int dip2px(Context context, float dip)
    {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Adding 0.5 before truncating rounds positive results to the nearest integer, e.g. 3 dip
        // at density 1.5 gives 4.5 + 0.5 = 5.
        return (int)((dip * dm.density) + 0.5f);
    }
    
    public static int px2dip(Context context, float px)
    {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Same rounding in reverse, e.g. 5 px at density 1.5 gives about 3.33 + 0.5, which
        // truncates to 3.
        return (int)((px / dm.density) + 0.5f);
    }
}

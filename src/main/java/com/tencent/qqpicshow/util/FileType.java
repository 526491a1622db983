/*
 * Identifies JPEG, PNG and BMP files by their leading bytes. getFileHeader reads the first four
 * bytes, bytesToHexString turns them into an uppercase hex string, and isImageFile checks that
 * string against known prefixes. Any failure while opening or reading yields a null header, which
 * isImageFile treats as not an image.
 */
package com.tencent.qqpicshow.util;

import java.io.FileInputStream;
import java.io.IOException;

public class FileType {
    private static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder();
        // Null or empty input gives null rather than an empty string.
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            // Masking with 0xFF turns the signed byte into 0 to 255, so -1 becomes FF instead of a
            // negative value. A single hex digit is zero-padded, so 0x0A appends 0A and every byte
            // contributes exactly two characters.
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v).toUpperCase();
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    public static String getFileHeader(String filePath) {
        FileInputStream is = null;
        String value = null;
        try {
            is = new FileInputStream(filePath);
            byte[] b = new byte[4];
            is.read(b, 0, b.length);
            value = bytesToHexString(b);
        } catch (Exception e) {
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        return value;
    }

    public static boolean isImageFile(String path) {
        boolean isImage = false;
        String type = getFileHeader(path);

        if (type != null) {
            if (type.startsWith("FFD8FF") || // JPEG (jpg)
                    type.startsWith("89504E47") || // PNG (png)
                    type.startsWith("424D")) { // BMP (bmp)
                isImage = true;
            }
        }
        return isImage;
    }
}

/*
 * Holds the current login session as process-wide static values: a byte array, a session id, a uin
 * string and a materia id, each set and read through paired static accessors. Login state is
 * judged only from the byte array.
 */
package com.tencent.snslib.connectivity.wns;

import android.text.TextUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public final class LoginDelegate {
    public static final String PREF_LOGGED_IN_UIN = "pref_logged_in_uin";

    private static final AtomicBoolean sLoginCancelled = new AtomicBoolean(false);

    public static byte[] getHa3() {
        return ha3;
    }

    public static String getMateriaId() {
        return materiaID;
    }
    public static String getSid() {
        return sid;
    }

    /**
     * Returns 0 when the uin is null, empty or not a valid long, e.g. "12a" gives 0 while "10001"
     * gives 10001.
     */
    public static long getUinAsLong() {
        long uinAsLong = 0;
        if (!TextUtils.isEmpty(uin)) {
            try {
                uinAsLong = Long.parseLong(uin);
            } catch (NumberFormatException ignore) {
            }
        }
        return uinAsLong;
    }

    public static String getUni() {
        return uin;
    }

    /**
     * A null or zero-length ha3 both count as not logged in, so setHa3(null) reads as logged out.
     */
    public static boolean hasLoggedIn() {
        return ha3 != null && ha3.length != 0;
    }

    public static void setHa3(byte[] ha3) {
        LoginDelegate.ha3 = ha3;
    }


    public static void setMateriaId(String materiaId) {
        LoginDelegate.materiaID = materiaId;
    }

    public static void setSid(String sid) {
        LoginDelegate.sid = sid;
    }

    public static void setUni(String uin) {
        LoginDelegate.uin = uin;
    }
    private static byte[] ha3 = "".getBytes();

    private static String sid = "";
    private static String uin = "";

    private static String materiaID = "";



}

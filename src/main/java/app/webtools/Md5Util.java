/*
 * Produces MD5 digests of a string as hex text, in lower or upper case and in 32- or 16-character
 * forms; the 16-character forms keep characters 8 to 23 of the full digest.
 */
package app.webtools;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    public static String md5(String string) {
        byte[] hash;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, and a null string throws
            // NullPointerException.
            hash = md.digest(string.getBytes());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }

        StringBuffer hex = new StringBuffer();
        for (byte aHash : hash) {
            // A byte below 0x10 would yield a single hex digit, so a 0 is prepended: 0x0A becomes
            // "0a", which keeps the output at 32 characters.
            if ((aHash & 0xFF) < 0x10) {
                hex.append("0");
            }
            hex.append(Integer.toHexString(aHash & 0xff));
        }
        return hex.toString();
    }

    public static String md5Upper(String string) {
        String md5 = md5(string);
        if (md5 != null) {
            md5 = md5.toUpperCase();
        }
        return md5;
    }

    public static String md5Upper16(String string) {
        String md5 = md5(string);
        if (md5 != null) {
            md5 = md5.toUpperCase();
            md5 = md5.substring(8, 24);
        }
        return md5;
    }

    public static String md5Lower16(String string) {
        String md5 = md5(string);
        if (md5 != null) {
            md5 = md5.substring(8, 24);
        }
        return md5;
    }

}

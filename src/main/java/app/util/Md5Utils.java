/*
 * Computes the MD5 digest of a string and formats it as hex. md5Hex builds the 32-character
 * lowercase form; the other methods upper-case it or cut out characters 8 to 23. If MD5 is
 * unavailable, md5Hex returns null and each variant passes that null through.
 */
package app.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

    //全小写32位
    public static String md5Hex(String input) {
        String result = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");

            byte[] bs = messageDigest.digest(input.getBytes());
            StringBuffer stringBuffer = new StringBuffer();
            for (byte b : bs) {
                int i = b & 0xff; //byte 转成 int

                // Pads small bytes so each byte adds exactly two characters: 0x0a gives i = 10,
                // written "0a", while -1 gives i = 255, written "ff".
                if (i < 16) {
                    stringBuffer.append(0);
                }
                stringBuffer.append(Integer.toHexString(i));
            }
            result = stringBuffer.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String md5Upper(String input) {
        String md5Str = md5Hex(input);
        if (null != md5Str) {
            md5Str = md5Str.toUpperCase();
        }
        return md5Str;
    }

    public static String md5Middle16Upper(String input) {
        String md5Str = md5Hex(input);
        if (null != md5Str) {
            md5Str = md5Str.toUpperCase().substring(8, 24);
        }
        return md5Str;
    }

    public static String md5Middle16(String input) {
        String md5Str = md5Hex(input);
        if (null != md5Str) {
            md5Str = md5Str.substring(8, 24);
        }
        return md5Str;
    }
}

package in.slike.player.v3core.medialoader.utils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public final class Util {
    /** Lower-case hex MD5 of the text; "" for null. */
    public static String getMD5(String text) {
        if (text == null) return "";
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            return "";
        }
    }

    /** 16-byte key: the MD5 digest of the three parts joined. */
    public static byte[] getKey(String a, String b, String c) {
        try {
            return MessageDigest.getInstance("MD5").digest((a + b + c).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            return new byte[16];
        }
    }
}

/*
 * Hashes a string with MD5 and returns the digest as lowercase hexadecimal.
 */
package app.assets;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtil {

    /**
     * Null input or an unavailable MD5 algorithm returns null. The text is encoded with the
     * platform default charset. BigInteger drops leading zeros, so a digest whose first byte is
     * 0x0a yields 31 characters, not 32.
     */
    public static String md5Hex(String text) {
        if(text == null) {
            return null;
        } else {
            MessageDigest digest;
            try {
                digest = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                return null;
            }

            digest.update(text.getBytes());
            return (new BigInteger(1, digest.digest())).toString(16);
        }
    }

}

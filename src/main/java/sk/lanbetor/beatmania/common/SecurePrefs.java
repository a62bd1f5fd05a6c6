package sk.lanbetor.beatmania.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * String store over SharedPreferences. Values, and keys too when encryptKeys is set, are kept
 * AES-encrypted under a key made from secureKey.
 */
class SecurePrefs {

    private final SharedPreferences prefs;
    private final SecretKeySpec key;
    private final boolean encryptKeys;

    SecurePrefs(Context context, String name, String secureKey, boolean encryptKeys) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        try {
            key = new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(secureKey.getBytes(StandardCharsets.UTF_8)), "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        this.encryptKeys = encryptKeys;
    }

    private byte[] crypt(int mode, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, key);
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private String encrypt(String s) {
        return Base64.encodeToString(crypt(Cipher.ENCRYPT_MODE, s.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    private String storedKey(String k) {
        return encryptKeys ? encrypt(k) : k;
    }

    public void put(String k, String value) {
        prefs.edit().putString(storedKey(k), encrypt(value)).apply();
    }

    public void remove(String k) {
        prefs.edit().remove(storedKey(k)).apply();
    }

    public boolean containsKey(String k) {
        return prefs.contains(storedKey(k));
    }

    /** The value stored under k, or null. */
    public String getString(String k) {
        String value = prefs.getString(storedKey(k), null);
        return value == null ? null : new String(crypt(Cipher.DECRYPT_MODE, Base64.decode(value, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }
}

package sa.evlevio.thobiapp.utilities.security.encryption;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import sa.evlevio.thobiapp.EvlevioApp;

/**
 * Encrypts what the app stores in internal files (credentials, client properties) with AES-CBC.
 * The key is made once per installation and kept in the app's private preferences. The output is
 * one line: Base64 IV, a colon, Base64 cipher text.
 */
public final class AESEncryptor {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String KEY_PREFERENCE = "aes_key";

    private AESEncryptor() {
    }

    private static SecretKeySpec key() throws GeneralSecurityException {
        SharedPreferences preferences = EvlevioApp.getInstance().getSharedPreferences("encryption", Context.MODE_PRIVATE);
        String encodedKey = preferences.getString(KEY_PREFERENCE, null);
        if (encodedKey == null) {
            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
            keyGenerator.init(128);
            encodedKey = Base64.encodeToString(keyGenerator.generateKey().getEncoded(), Base64.NO_WRAP);
            preferences.edit().putString(KEY_PREFERENCE, encodedKey).commit();
        }
        return new SecretKeySpec(Base64.decode(encodedKey, Base64.NO_WRAP), "AES");
    }

    /**
     * Declares no checked exception: a cipher failure here is a broken platform, not bad input.
     */
    public static String encryptText(String text) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key());
            byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP) + ":"
                    + Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (GeneralSecurityException exception) {
            throw new IllegalStateException(exception);
        }
    }

    /**
     * A null or empty text (no stored file) comes back unchanged; text that is not ours throws.
     */
    public static String decryptText(String text) throws GeneralSecurityException {
        if (text == null || text.isEmpty()) {
            return text;
        }
        String[] parts = text.split(":", 2);
        if (parts.length != 2) {
            throw new GeneralSecurityException("Not an encrypted text");
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(Base64.decode(parts[0], Base64.NO_WRAP)));
        return new String(cipher.doFinal(Base64.decode(parts[1], Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }
}

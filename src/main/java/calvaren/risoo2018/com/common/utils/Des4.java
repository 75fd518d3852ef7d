package calvaren.risoo2018.com.common.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The wire encoding shared by the app and its server: DES (ECB, PKCS5 padding) keyed with the first
 * 8 bytes of secretKey, over UTF-8 text, written as single-line Base64.
 */
public class Des4 {
    public String secretKey;

    public String encode(String plainText) throws Exception {
        byte[] bytes = cipher(Cipher.ENCRYPT_MODE).doFinal(plainText.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public String decode(String cipherText) throws Exception {
        byte[] bytes = Base64.decode(cipherText, Base64.DEFAULT);
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(bytes), StandardCharsets.UTF_8);
    }

    private Cipher cipher(int mode) throws Exception {
        byte[] key = Arrays.copyOf(secretKey.getBytes(StandardCharsets.UTF_8), 8);
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "DES"));
        return cipher;
    }
}

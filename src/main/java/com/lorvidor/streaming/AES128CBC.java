/*
 * Encrypts a byte array with AES in CBC mode with PKCS5 padding, using the key and IV given to
 * each call, and keeps that call's IV so GetIVBytes or GetIV can read it back afterwards.
 */
package com.lorvidor.streaming;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES128CBC {
    private Cipher cipher;
    private IvParameterSpec ivSpec;

    private static final String CIPHER_ALGORITHM = "AES/CBC/PKCS5PADDING";

    public byte[] encrypt(byte[] paramData, byte[] key, byte[] IV)
            throws NoSuchAlgorithmException, InvalidKeyException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException,
            BadPaddingException, NoSuchPaddingException {
        if (ivSpec != null) {
            ivSpec = null;
        }
        ivSpec = new IvParameterSpec(IV);
        cipher = Cipher.getInstance(CIPHER_ALGORITHM);

        SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
        IvParameterSpec IV_param = new IvParameterSpec(IV);

        cipher.init(Cipher.ENCRYPT_MODE, secretKey, IV_param);
        // PKCS5 padding adds 1 to 16 bytes, so the output is the next multiple of 16 above the
        // input length: 20 bytes give 32, and exactly 16 also give 32.
        byte[] encryptedData = cipher.doFinal(paramData);

        return encryptedData;
    }

    /**
     * Returns null until encrypt has run once, then the IV bytes of the latest call.
     */
    public byte[] GetIVBytes() {
        return (ivSpec == null) ? null : ivSpec.getIV();
    }

    public IvParameterSpec GetIV() {
        return ivSpec;
    }

}

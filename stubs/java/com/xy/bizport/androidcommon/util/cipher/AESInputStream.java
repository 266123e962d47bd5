/*
 * Stand-in for the maker's common Android library (com.xy.bizport.androidcommon), written for this
 * SDK from its callers: a stream that decrypts what it reads.
 */
package com.xy.bizport.androidcommon.util.cipher;

import java.io.FilterInputStream;
import java.io.InputStream;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESInputStream extends FilterInputStream {

    public AESInputStream(InputStream in, String transformation, String provider, byte[] key, byte[] iv)
            throws GeneralSecurityException {
        super(new CipherInputStream(in, cipher(transformation, provider, key, iv)));
    }

    private static Cipher cipher(String transformation, String provider, byte[] key, byte[] iv)
            throws GeneralSecurityException {
        Cipher cipher = provider == null ? Cipher.getInstance(transformation)
                : Cipher.getInstance(transformation, provider);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}

/*
 * Tests decryption of message payloads. A message JSON names its key by md5 under t and carries
 * the cipher text under c. The service fetches the key for that md5 from the server, decrypts, and
 * returns the text either through an answer callback or as a return value. encrypt builds payloads
 * in the form the service reads. The tests cover plain payloads, missing arguments, an unknown
 * md5, a wrong key, and keys that survive removal of the server's key file.
 */
package com.xy.bizport.sdk.rcs;

import com.xy.bizport.androidcommon.route.RouteException;
import com.xy.bizport.sdk.ExportedService;
import com.xy.bizport.sdk.SDKTestCase;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class DecryptMessageTest extends SDKTestCase {

    /** The key that stubs/server-data/keys.json gives for this md5. */
    private static final String MD5 = "5d41402abc4b2a76b9719d911017c592";
    /**
     * Sixteen bytes in UTF-8, so the cipher runs as AES-128.
     */
    private static final String KEY = "0123456789abcdef";

    /**
     * Gzips the UTF-8 text, encrypts it with AES in CBC mode with PKCS5 padding and a fixed IV,
     * then Base64-encodes it; the service has to undo these steps in reverse order.
     */
    static String encrypt(String text, String key) throws Exception {
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        // The gzip stream has to be closed before its bytes are read, so that the trailer is
        // written; the try block does this.
        try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
            gzip.write(text.getBytes(StandardCharsets.UTF_8));
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec("8888887890123451".getBytes(StandardCharsets.UTF_8)));
        return Base64.getEncoder().encodeToString(cipher.doFinal(zipped.toByteArray()));
    }

    private static JSONObject message(String md5, String content) {
        return ExportedService.buildParams("t", md5, "c", content);
    }

    /**
     * Runs the callback form and keeps only the result code.
     */
    private static int code(JSONObject data) throws Exception {
        Answer<String> answer = new Answer<>();
        ParseRCSService.decryptMessage(data, null, answer);
        return answer.await().code;
    }

    @Test
    public void decryptsWithTheServersKeyInBothForms() throws Exception {
        init();
        String content = encrypt("<msg><title>secret</title></msg>", KEY);

        Answer<String> answer = new Answer<>();
        ParseRCSService.decryptMessage(message(MD5, content), null, answer);
        assertEquals(0, answer.await().code);
        assertEquals("<msg><title>secret</title></msg>", answer.data);
        // The synchronous form returns the same text as the callback.
        assertEquals("<msg><title>secret</title></msg>", ParseRCSService.decryptMessage(message(MD5, content), null));
    }

    @Test
    public void plainPayloadsIllegalArgumentsAndKeyFailuresAnswerTheirCodes() throws Exception {
        init();
        // With b set to 0 the content comes back as is, even though the md5 names no key.
        JSONObject plain = message("any", "as is").put("b", 0);
        assertEquals("as is", ParseRCSService.decryptMessage(plain, null));

        // Leaving out the md5 answers code 2 through the callback, and leaving out the content
        // makes the synchronous form throw a RouteException with the same code.
        assertEquals(2, code(ExportedService.buildParams("c", "no md5")));
        try {
            ParseRCSService.decryptMessage(ExportedService.buildParams("t", MD5), null);
            fail();
        } catch (RouteException expected) {
            assertEquals(2, expected.getCode());
        }
        // An md5 the server has no key for gives CODE_KEY_NOT_EXIST, and content encrypted under
        // another key gives CODE_DECRYPT_FAILED.
        assertEquals(ParseRCSService.CODE_KEY_NOT_EXIST, code(message("0000", encrypt("x", KEY))));
        assertEquals(ParseRCSService.CODE_DECRYPT_FAILED, code(message(MD5, encrypt("x", "fedcba9876543210"))));
    }

    @Test
    public void keysAreKeptAcrossRestartsAndAMissingServerFailsTheFetch() throws Exception {
        init();
        String content = encrypt("kept", KEY);
        assertEquals("kept", ParseRCSService.decryptMessage(message(MD5, content), null));

        // After the server's key file is removed and the SDK is started again, the key used above
        // still decrypts, so it was kept locally. An md5 that was never fetched now fails with
        // CODE_FETCH_KEY_FAILED.
        new java.io.File(data, "keys.json").delete();
        init();
        assertEquals("kept", ParseRCSService.decryptMessage(message(MD5, content), null));
        assertEquals(ParseRCSService.CODE_FETCH_KEY_FAILED, code(message("0000", content)));
    }
}

/*
 * Keeps a JSON map from each message md5 to its AES key string and stores it in SDKContext,
 * XOR-encrypted with ivParameter. decrypt looks up the key for a message; when the key is missing,
 * it asks the server on the calling thread, then merges the reply and saves it again. The
 * ciphertext is then Base64-decoded, AES/CBC-decrypted with ivParameter as the IV, gunzipped and
 * read as UTF-8. aesKeyMap is shared between decrypt and the constructor's background fetch, and
 * both reach it through synchronized methods.
 */
package com.xy.bizport.sdk.rcs;

import android.util.Base64;
import android.util.Log;

import com.xy.bizport.androidcommon.http.RequestMethod;
import com.xy.bizport.androidcommon.http.body.JSONBody;
import com.xy.bizport.androidcommon.util.IOUtils;
import com.xy.bizport.androidcommon.util.LogManager;
import com.xy.bizport.androidcommon.util.cipher.AESInputStream;
import com.xy.bizport.androidcommon.util.cipher.CipherUtils;
import com.xy.bizport.sdk.Schedulers;
import com.xy.bizport.sdk.internal.net.JSONResponse;
import com.xy.bizport.sdk.internal.service.SDKContext;
import com.xy.bizport.sdk.internal.service.SDKHttpRequestV2;
import com.xy.bizport.sdk.rcs.exception.DecryptException;
import com.xy.bizport.sdk.rcs.exception.FetchKeyFailedException;
import com.xy.bizport.sdk.rcs.exception.KeyNotExistException;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * E2E 消息解密密钥管理
 */
public class DecryptKeyManager {

    private SDKContext context;
    /**
     * Built in the constructor and only added to or overwritten by updateKeys; nothing in this
     * class removes entries.
     */
    private JSONObject aesKeyMap;

    private static final String AES_KEY = "RCS_AES_KEY";
    private static final String URL_AES_KEY = "/rcs/encryptKey";
    private static String ivParameter = "8888887890123451";

    public DecryptKeyManager(SDKContext context) {
        this.context = context;

        // 如果没有存储过，初始化携带空对象请求密钥
        // 否则，加载密钥到内存中
        String data = context.getString(AES_KEY);
        // With no stored map, the manager starts empty and asks the server on the network
        // scheduler with a blank md5. Any keys in the reply are merged by updateKeys.
        if (data == null) {
            aesKeyMap = new JSONObject();
            Schedulers.net().execute(new Runnable() {
                @Override
                public void run() {
                    requestAESKey("", false);
                }
            });
        } else {
            try {
                aesKeyMap = new JSONObject(CipherUtils.xorDecrypt(
                        data, ivParameter));
            } catch (JSONException e) {
                // A stored value that fails to parse is replaced by an empty map, so later decrypt
                // calls fetch their keys again.
                aesKeyMap = new JSONObject();
                LogManager.e("BIZPORT", "DecryptKeyManager.ensureKeyLoaded exception: %s",
                        Log.getStackTraceString(e));
            }
        }
    }

    /**
     * 解密 E2E 消息
     * @param md5 密文消息的 md5
     * @param content 密文
     * @return 明文
     * @throws DecryptException 消息解密异常
     * @throws KeyNotExistException 解密密钥不存在异常
     * @throws FetchKeyFailedException 获取密钥失败
     */
    public synchronized String decrypt(String md5, String content) throws DecryptException,
            KeyNotExistException, FetchKeyFailedException {
        // The fetch runs while the monitor is held, so other decrypt calls wait for this network
        // request to finish.
        if (!aesKeyMap.has(md5)) {
            if (!requestAESKey(md5, true)) {
                throw new FetchKeyFailedException();
            }
        }

        // A successful fetch may still not contain this md5. This second check separates "key
        // absent" (KeyNotExistException) from "request failed" (FetchKeyFailedException).
        if (!aesKeyMap.has(md5))
            throw new KeyNotExistException();

        try {
            String aesKey = aesKeyMap.optString(md5);
            byte[] decodedContent = Base64.decode(content, Base64.DEFAULT);
            // The key string's UTF-8 bytes are the AES key and ivParameter's UTF-8 bytes are the
            // IV, so both must have a length AES accepts.
            AESInputStream decryptStream = new AESInputStream(
                    new ByteArrayInputStream(decodedContent),
                    "AES/CBC/PKCS5Padding",
                    null,
                    aesKey.getBytes(Charset.forName("UTF-8")),
                    ivParameter.getBytes(Charset.forName("UTF-8")));

            // Decryption is wrapped before decompression because the content is gzip data that was
            // encrypted; reversing the order would fail.
            GZIPInputStream unCompressStream = new GZIPInputStream(decryptStream);
            byte[] bytes = IOUtils.readAll(unCompressStream);
            return new String(bytes, Charset.forName("UTF-8"));
        } catch (Exception e) {
            throw new DecryptException(e);
        }
    }

    /**
     * Returns true only for a successful response, and merges its body into the map first. The
     * request blocks the calling thread.
     */
    private boolean requestAESKey(String md5, boolean inWhitelist) {
        SDKHttpRequestV2 request = new SDKHttpRequestV2(URL_AES_KEY, RequestMethod.POST, inWhitelist);
        JSONBody body = new JSONBody();
        body.put("md5", md5);
        request.setBody(body);

        JSONResponse response = JSONResponse.from(request.execute());

        if (response.isSuccess()) {
            updateKeys(response.body());
            return true;
        }

        return false;
    }

    /**
     * Synchronized because the constructor's background request can call this while decrypt holds
     * or wants the lock. The whole map is saved again after each merge.
     */
    private synchronized void updateKeys(JSONObject data) {
        mergeKeys(aesKeyMap, data);
        context.set(AES_KEY, CipherUtils.xorEncrypt(aesKeyMap.toString(), ivParameter));
    }

    /**
     * A server value overwrites any existing entry with the same md5. A key whose put fails is
     * logged and skipped while the rest still merge.
     */
    private void mergeKeys(JSONObject orig, JSONObject data) {
        Iterator<String> keys = data.keys();
        while (keys.hasNext()) {
            String key = keys.next();

            try {
                orig.put(key, data.opt(key));
            } catch (JSONException e) {
                LogManager.e("BIZPORT", "DecryptKeyManager.mergeKeys exception: %s",
                        Log.getStackTraceString(e));
            }
        }
    }

}

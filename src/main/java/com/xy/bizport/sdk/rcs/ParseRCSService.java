/*
 * A static front end for RCS features. Each method packs its arguments into a JSON object, using
 * ExportedService.buildParams with alternating key and value arguments, and routes it to one of
 * the path constants through ExportedService.nav. Callback variants return at once and report
 * through SDKCallback. Blocking variants return the routed result or throw RouteException or
 * TimeoutException. syncResult, removeResult, loadToCache and clearCache pass a null callback, so
 * their caller gets no result. The remaining constants name the parameter keys, the extend
 * options, the result codes and the events tied to these routes.
 */
package com.xy.bizport.sdk.rcs;

import com.xy.bizport.androidcommon.route.RouteException;
import com.xy.bizport.sdk.ExportedService;
import com.xy.bizport.sdk.SDKCallback;
import com.xy.bizport.sdk.publicinfo.PublicInfoService;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * RCS 解析相关服务
 */
public class ParseRCSService {

    /**
     * Route for both decryptMessage overloads; its payload must carry "t" (md5) and "c" (Base64
     * ciphertext).
     */
    public static final String PATH_DECRYPT = "rcs/decrypt";
    /**
     * 解析 RCS 消息
     */
    public static final String PATH_PARSE_MESSAGE= "rcs/parse";
    /**
     * 解析 RCS 消息的通知
     */
    public static final String PATH_PARSE_NOTIFICATION = "rcs/notification";
    /**
     * 解析原始 RCS 数据
     */
    public static final String PATH_PARSE_NOTIFICATION_RAW = "rcs/notification/raw";

    public static final String PATH_SYNC_RESULT = "rcs/sync_result";

    public static final String PATH_REMOVE_RESULT = "rcs/remove_result";

    public static final String PATH_CLEAR_CACHE = "rcs/clear_cache";

    public static final String PATH_LOAD_TO_CACHE = "rcs/load_to_cache";

    /**
     * 消息id
     */
    public static final String KEY_MESSAGE_ID = "message_id";
    /**
     * Holds the JSONArray that removeResult builds from its Set of ids.
     */
    public static final String KEY_MESSAGE_IDS = "message_ids";
    /**
     * 原始号码
     */
    public static final String KEY_PHONE_NUMBER = "phone_number";
    /**
     * 到达时间
     */
    public static final String KEY_RECEIVED_AT = "received_at";
    /**
     * 原始 RCS 消息内容
     */
    public static final String KEY_CONTENT = "content";
    /**
     * 该 RCS 消息所对应的 URL
     */
    public static final String KEY_URL = "url";
    /**
     * 解析后结果的唯一标识
     */
    public static final String KEY_LAYOUT_ID = "layout_id";
    /**
     * 对高光区域的着色
     */
    public static final String KEY_HIGHLIGHT = "highlight";
    public static final String KEY_HIGHLIGHT_END = "highlightEnd";

    /**
     * RCS 解析运行池线程个数
     */
    public static final String PARSE_POOL_SIZE = "RCS_POOL_SIZE";

    /**
     * 忽略布局解析
     */
    public static final String EXT_IGNORE_LAYOUT = "IGNORE_LAYOUT";

    /**
     * 强制异步布局解析
     */
    public static final String EXT_AYSNC_LAYOUT = "ASYNC_LAYOUT";

    /**
     * 透明背景的公司 logo
     */
    public static final String EXT_TRANSPARENT_LOGO = "TRANSPARENT_LOGO";

    /**
     * 忽略公共信息
     */
    public static final String EXT_IGNORE_PUBINFO = "IGNORE_PUBINFO";

    /**
     * 标记解密密钥不存在
     */
    public static final int CODE_KEY_NOT_EXIST = 201;

    /**
     * 标记获取密钥失败
     */
    public static final int CODE_FETCH_KEY_FAILED = 202;

    /**
     * 标记解密失败
     */
    public static final int CODE_DECRYPT_FAILED = 203;

    /**
     * 标记 UI 资源拉取失败
     */
    public static final int CODE_UI_RESOURCE_NOT_FOUND = 204;

    /**
     * 标记公共信息不存在
     */
    public static final int CODE_PUBINFO_NOT_FOUND = 205;

    /**
     * 标记不是一条有效的 RCS 消息
     */
    public static final int CODE_INVALID_MESSAGE = 206;

    /**
     * 事件名，解析成功
     */
    public static final String EVENT_PARSE_SUCCESS = "RCS_PARSE_SUCCESS";

    /**
     * 事件名，解析失败
     */
    public static final String EVENT_PARSE_FAILED = "RCS_PARSE_FAILED";

    /**
     * 事件名，UI 资源更新
     */
    public static final String EVENT_UI_RESOURCE_UPDATED = "UI_RESOURCE_UPDATE";

    /**
     * Asynchronous form of the decryption described on the blocking overload below.
     */
    public static void decryptMessage(JSONObject data,
                                      Map<String, String> extend,
                                      SDKCallback<String> callback) {
        // A null object, or one lacking "t" or "c", is rejected before routing. For example,
        // {"t":"abc"} gives callback code 2 with a null result.
        if (data == null || !data.has("t") || !data.has("c")) {
            callback.call(2, "Illegal arguments " + data, null);
            return;
        }

        // The callback goes to nav, so the plaintext or error arrives later, not from this call.
        ExportedService.nav(PATH_DECRYPT, data, extend, callback);
    }

    /**
     * 同步接口，解密 E2E 加密消息
     * 参数以 Json 形式传入，包含两个字段：
     *   "t" - md5
     *   "c" - base64编码的密文
     *
     * 返回解密后的明文
     */
    public static String decryptMessage(JSONObject data,
                                      Map<String, String> extend)
            throws RouteException, TimeoutException {
        // The same check as the callback form, but code 2 is thrown as a RouteException.
        if (data == null || !data.has("t") || !data.has("c")) {
            throw new RouteException(2, "Illegal arguments" + data);
        }

        // Blocks until the route answers; a TimeoutException from nav reaches the caller
        // unchanged.
        return ExportedService.nav(PATH_DECRYPT, data, extend);
    }


    /**
     * Sends only the content, with no id, number or time, and uses the raw notification route
     * rather than PATH_PARSE_NOTIFICATION.
     */
    public static void parseNotification(String content,
                                         Map<String, String> extend,
                                         SDKCallback<JSONObject> callback) {
        JSONObject data = ExportedService.buildParams(KEY_CONTENT, content);
        ExportedService.nav(PATH_PARSE_NOTIFICATION_RAW, data, extend, callback);
    }


    /**
     * Takes phoneNumber before messageId, while parseMessage takes messageId first, so callers
     * must match each signature. receivedAt goes in as a long.
     */
    public static JSONObject parseNotification(String phoneNumber,
                                               String messageId,
                                               String content,
                                               long receivedAt,
                                               Map<String, String> extend)
            throws RouteException, TimeoutException {
        JSONObject data = ExportedService.buildParams(KEY_MESSAGE_ID, messageId,
                KEY_PHONE_NUMBER, phoneNumber, KEY_CONTENT, content, KEY_RECEIVED_AT, receivedAt);
        return ExportedService.nav(PATH_PARSE_NOTIFICATION, data, extend);
    }

    /**
     * Same four fields as the blocking parseNotification, but sent to the message-parse route,
     * with the result delivered to the callback.
     */
    public static void parseMessage(String messageId,
                                    String phoneNumber,
                                    String content,
                                    long receivedAt,
                                    Map<String, String> extend,
                                    SDKCallback<JSONObject> callback) {
        JSONObject data = ExportedService.buildParams(KEY_MESSAGE_ID, messageId,
                KEY_PHONE_NUMBER, phoneNumber, KEY_CONTENT, content, KEY_RECEIVED_AT, receivedAt);
        ExportedService.nav(PATH_PARSE_MESSAGE, data, extend, callback);
    }

    /**
     * Forwards the caller's JSON unchanged; there is no check of its fields here.
     */
    public static void syncResult(JSONObject data,
                                  Map<String, String> extend) {
        ExportedService.nav(PATH_SYNC_RESULT, data, extend, null);
    }

    public static void removeResult(String phoneNumber,
                                    Set<Integer> messageIds,
                                    Map<String, String> extend) {
        // The ids are copied into a JSONArray in the Set's iteration order, which a HashSet does
        // not fix. An empty Set sends an empty array.
        JSONObject data = ExportedService.buildParams(KEY_MESSAGE_IDS, new JSONArray(messageIds),
                KEY_PHONE_NUMBER, phoneNumber);
        ExportedService.nav(PATH_REMOVE_RESULT, data, extend, null);
    }

    /**
     * Sends only the phone number; loadToCache and clearCache build the same payload and differ
     * only in route.
     */
    public static void loadToCache(String phoneNumber, Map<String, String> extend) {
        JSONObject data = ExportedService.buildParams(KEY_PHONE_NUMBER, phoneNumber);
        ExportedService.nav(PATH_LOAD_TO_CACHE, data, extend, null);
    }

    public static void clearCache(String phoneNumber, Map<String, String> extend) {
        JSONObject data = ExportedService.buildParams(KEY_PHONE_NUMBER, phoneNumber);
        ExportedService.nav(PATH_CLEAR_CACHE, data, extend, null);
    }

    /**
     * 拼装绝对路径
     * @param logoName 公司 logo 名
     * @param extend 扩展参数
     * @return 完整的 logo 绝对路径
     */
    @Deprecated
    public static String completeLogoURL(String logoName,
                                         Map<String, String> extend) {
        // Kept for older callers; all work is passed to PublicInfoService.completeLogoURL with the
        // same arguments.
        return PublicInfoService.completeLogoURL(logoName, extend);
    }
}

/*
 * Static client calls for CMCC short links, red packets, point reports, complaints and the
 * short-link cache. Each method packs its arguments into a JSONObject with
 * ExportedService.buildParams, using the KEY_ constants as field names. It then hands that object
 * to ExportedService.nav under one of the PATH_ constants. The same PATH_ strings are the @Route
 * values of the handlers in CMCCServiceImpl, so a path and its keys must stay in step on both
 * sides. completeURL and isShortLink use nav's return value directly and fall back to the input
 * URL or false on any exception; the other methods pass a callback, or null, and return nothing.
 */
package com.xy.bizport.sdk.cmcc;

import android.util.Log;

import com.xy.bizport.androidcommon.util.LogManager;
import com.xy.bizport.sdk.ExportedService;
import com.xy.bizport.sdk.SDKCallback;

import java.util.Map;

import org.json.JSONObject;

/**
 * Export remote procedure call of RCS CMCC Engine
 */

public class CMCCService {

    public static final String PATH_IS_SHORT_LINK = "cmcc/is_short_link";

    public static final String PATH_REQUEST_SHORT_LINK = "cmcc/parse_short_link";

    public static final String PATH_GET_RED_PACKET = "cmcc/get_red_packet";

    public static final String PATH_RED_PACKET_INFO = "cmcc/red_packet_info";

    public static final String PATH_REPORT_POINT_INFO = "cmcc/report_point_info";

    public static final String PATH_LOAD_TO_CACHE = "cmcc/load_to_cache";

    public static final String PATH_CLEAR_CACHE = "cmcc/clear_cache";

    public static final String PATH_APPEND_TOKEN = "cmcc/append_token";

    public static final String PATH_SEND_COMPLAINT = "cmcc/send_complaint";

    /**
     * Field names inside the data JSON. CMCCServiceImpl reads KEY_PHONE_NUMBER, KEY_URL and
     * KEY_RECEIVED_AT back out of it; the other keys are only forwarded inside data to the engine
     * module.
     */
    public static final String KEY_PHONE_NUMBER = "phone_number";

    public static final String KEY_URL = "url";

    public static final String KEY_RECEIVED_AT = "received_at";

    public static final String KEY_PACKET_ID = "packet_id";

    public static final String KEY_POINT_NUM = "action_num";

    public static final String KEY_MSG_ID = "msg_uuid";

    public static final String KEY_PA_UUID = "pa_uuid";

    public static final String KEY_MSG_LINK = "msgLink";

    public static final String KEY_MSG_TYPE = "msgType";

    public static final String KEY_COMPLAINT_TYPE = "complainType";

    //扩展参数: sim 卡标识
    public static final String EXT_SIM_ID = "sim_id";

    //短链请求成功事件
    public static final String EVENT_REQUEST_SUCCESS = "SHORT_LINK_REQUEST_SUCCESS";

    /**
     * 给一个需要跳转的 url 添加上令牌之后,返回组装好的 url
     *
     * @param url 捕获到的 url
     * @return 新的url
     */
    public static String completeURL(String url, Map<String, String> extend) {
        // On any exception the caller gets the original url back unchanged, so a failed token
        // lookup still leaves a usable link.
        try {
            JSONObject data = ExportedService.buildParams(KEY_URL, url);
            // The call is synchronous: the URL with the token appended is nav's return value, not
            // a callback result.
            return ExportedService.nav(PATH_APPEND_TOKEN, data, extend);
        } catch (Exception e) {
            LogManager.e("BIZPORT", "ParseRCSService.appendUrlToken exception: %s", Log.getStackTraceString(e));
            return url;
        }
    }

    /**
     * 解析短连业务
     *
     * @param phoneNumber 当前捕获内容所在会话的sender电话号码
     * @param receivedAt  当前捕获内容的接收时间，格式为Long类型的 timestamp (当前时间可用 System.currentTimeMillis())
     * @param url         识别出来的短链接
     * @param callback    结果处理的回调函数
     */
    public static void requestShortLink(String phoneNumber, String url, long receivedAt, Map<String, String> extend, SDKCallback<String> callback) {
        // receivedAt is packed as a long; the handler reads it back with optLong and stores it on
        // the ShortLink it caches and saves.
        JSONObject data = ExportedService.buildParams(KEY_PHONE_NUMBER, phoneNumber, KEY_URL, url, KEY_RECEIVED_AT, receivedAt);
        // The callback may run at once from the in-memory cache or later on a network thread,
        // depending on what CMCCServiceImpl finds.
        ExportedService.nav(PATH_REQUEST_SHORT_LINK, data, extend, callback);
    }

    /**
     * 检查给定的 url 是否是短链接
     *
     * @param url 待检查的 url
     * @return 是否为短链接
     */
    public static boolean isShortLink(String url) {
        try {
            JSONObject data = ExportedService.buildParams(KEY_URL, url);
            // No extend map is sent for this check, and any exception is treated as "not a short
            // link".
            return ExportedService.nav(PATH_IS_SHORT_LINK, data, null);
        } catch (Exception e) {
            LogManager.e("BIZPORT", "ParseRCSService.isShortLink exception: %s", Log.getStackTraceString(e));
            return false;
        }
    }

    /**
     * 领取红包
     *
     * @param packetId 红包 id
     * @param callback 结果处理的回调函数
     */
    public static void getRedPacket(String packetId, Map<String, String> extend, SDKCallback<JSONObject> callback) {
        JSONObject data = ExportedService.buildParams(KEY_PACKET_ID, packetId);
        ExportedService.nav(PATH_GET_RED_PACKET, data, extend, callback);
    }

    /**
     * 红包详情
     *
     * @param packetId 红包 id
     * @param callback 结果处理的回调函数
     */
    public static void requestRedPacketInfo(String packetId, Map<String, String> extend, SDKCallback<JSONObject> callback) {
        JSONObject data = ExportedService.buildParams(KEY_PACKET_ID, packetId);
        ExportedService.nav(PATH_RED_PACKET_INFO, data, extend, callback);
    }

    /**
     * 上报埋点信息
     *
     * @param burialPointNum 上报点的数字标识
     * @param msgId          消息的ID uuid
     * @param phoneNum       手机号码
     * @param callback       处理结果的回调函数
     */
    public static void reportPointInfo(String burialPointNum, String msgId, String phoneNum, SDKCallback<Boolean> callback) {
        // The phone number is sent under KEY_PA_UUID (pa_uuid) and the point number under
        // KEY_POINT_NUM (action_num).
        JSONObject data = ExportedService.buildParams(
                KEY_POINT_NUM, burialPointNum,
                KEY_MSG_ID, msgId,
                KEY_PA_UUID, phoneNum);
        // extend is always null here, because this method takes no extend argument.
        ExportedService.nav(PATH_REPORT_POINT_INFO, data, null, callback);
    }

    /**
     * 发送投诉
     *
     * @param number        发送者的手机号码
     * @param complainType  投诉类型
     * @param callback      结果处理的回调函数
     */
    public static void sendComplaint(String number, String msgId, String msgLink, String msgType,
                                     String complainType, Map<String, String> extend, SDKCallback<JSONObject> callback) {
        // Five fields are packed as key/value pairs in order; the sender number again goes under
        // KEY_PA_UUID.
        JSONObject data = ExportedService.buildParams(
                KEY_PA_UUID, number,
                KEY_MSG_ID, msgId,
                KEY_MSG_LINK, msgLink,
                KEY_MSG_TYPE, msgType,
                KEY_COMPLAINT_TYPE, complainType);
        ExportedService.nav(PATH_SEND_COMPLAINT, data, extend, callback);
    }

    /**
     * 从本地存储加载指定会话的短链接列表到缓存中
     * @param phoneNumber   sender phone number
     */
    public static void loadToCache(String phoneNumber, Map<String, String> extend) {
        JSONObject data = ExportedService.buildParams(KEY_PHONE_NUMBER, phoneNumber);
        // No callback is passed, so the result is never reported; the handler also ignores an
        // empty phone number.
        ExportedService.nav(PATH_LOAD_TO_CACHE, data, extend, null);
    }

    /**
     * 清理指定会话的本地缓存，以释放内存
     * @param phoneNumber   phone number
     */
    public static void clearCache(String phoneNumber, Map<String, String> extend) {
        JSONObject data = ExportedService.buildParams(KEY_PHONE_NUMBER, phoneNumber);
        // Only the in-memory page cache for this number is dropped; records already saved by the
        // repository are not touched.
        ExportedService.nav(PATH_CLEAR_CACHE, data, extend, null);
    }
}

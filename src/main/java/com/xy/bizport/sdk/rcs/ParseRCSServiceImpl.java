/*
 * Routes RCS message requests to decryption, parsing and result-cache maintenance. Parse routes
 * run on a dedicated pool: content starting with '{' is parsed locally and then passed through the
 * parser module's mapping function, and anything else goes to the module's parse function.
 * Successful results then get a layout id through requestUIResource and a public-account name and
 * logo through completePublicInfo. Results live in two tiers, a per-phone-number in-memory paging
 * cache and a repository searchable by content MD5. The sync, remove, clear and load routes edit
 * one or both tiers, and per-message-id locks keep pool threads from parsing and storing the same
 * message at once.
 */
package com.xy.bizport.sdk.rcs;

import android.util.Log;

import com.xy.bizport.androidcommon.bus.Event;
import com.xy.bizport.androidcommon.bus.EventBus;
import com.xy.bizport.androidcommon.bus.FaultEvent;
import com.xy.bizport.androidcommon.lock.KeyLock;
import com.xy.bizport.androidcommon.route.RouteCallback;
import com.xy.bizport.androidcommon.scheduler.ThreadPoolScheduler;
import com.xy.bizport.androidcommon.util.LogManager;
import com.xy.bizport.androidcommon.util.TextUtils;
import com.xy.bizport.androidcommon.util.cache.PagingCache;
import com.xy.bizport.androidcommon.util.cache.PagingCacheMap;
import com.xy.bizport.androidcommon.util.cipher.CipherUtils;
import com.xy.bizport.sdk.Schedulers;
import com.xy.bizport.sdk.annotation.Component;
import com.xy.bizport.sdk.annotation.Route;
import com.xy.bizport.sdk.internal.service.ModuleException;
import com.xy.bizport.sdk.internal.service.ModuleInterface;
import com.xy.bizport.sdk.internal.service.SDKContext;
import com.xy.bizport.sdk.publicinfo.PublicInfoService;
import com.xy.bizport.sdk.rcs.entity.ParseResult;
import com.xy.bizport.sdk.rcs.entity.UIResource;
import com.xy.bizport.sdk.rcs.exception.DecryptException;
import com.xy.bizport.sdk.rcs.exception.FetchKeyFailedException;
import com.xy.bizport.sdk.rcs.exception.KeyNotExistException;
import com.xy.bizport.sdk.rcs.exception.PublicInfoNotFoundException;
import com.xy.bizport.sdk.rcs.exception.UIResourceNotFoundException;
import com.xy.bizport.sdk.rcs.repository.RCSCacheRepository;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Component
public class ParseRCSServiceImpl {
    private static final String RCS_SDK_VERSION = "201901101037";

    /**
     * Name of the loadable parser module; FUNC_PARSE and FUNC_MAPPING are the two function names
     * passed to its process call.
     */
    private static final String MODULE_RCS_PARSER   = "RCSParseEngine";
    private static final String KEY_MEDIA_TYPE      = "media_type";
    private static final String KEY_SERVICE_TYPE    = "service_type";
    private static final String KEY_MESSAGE_AGENT   = "agent";
    private static final String FUNC_PARSE          = "parse";
    private static final String FUNC_MAPPING        = "mapping";

    /**
     * Keys that sync_result data uses to name the cached entry it replaces; the other routes read
     * plain "phone_number" and "message_id" instead.
     */
    public static final String PERSIST_MESSAGE_ID   = "EXT_message_id";
    public static final String PERSIST_PHONE_NUMBER = "EXT_phone_number";

    /**
     * Keys in a parsed message for public-account id, name, logo and transparent logo, read and
     * filled by the public-info helpers.
     */
    private static final String PU_ID           = "pa_uuid";
    private static final String PU_NAME         = "pa_name";
    private static final String PU_LOGO         = "pa_logo";
    private static final String PU_LOGO_T       = "pa_logo_t";
    /**
     * An agent value equal to this, after trimming, marks a message that already carries its own
     * logo, so no public-info lookup is made for it.
     */
    private static final String AGENT_BIZPORT   = "XIAOYUAN";

    /**
     * Service type used for the layout lookup when a message has no service_type.
     */
    private static final String DEFAULT_SERVICE_TYPE = "general";
    /**
     * Page size for both the repository preload query and each paging cache; loadPage reports more
     * pages only when a full page came back.
     */
    private static final int    PRELOAD_SIZE    = 20;

    private SDKContext                  context;
    private DecryptKeyManager           decryptor;
    private ThreadPoolScheduler         parseScheduler;
    /**
     * Locks keyed by message id; every locker taken is closed in a finally block, so a failing
     * parse never leaves an id locked.
     */
    private KeyLock                     parseLock   = KeyLock.newInstance();
    /**
     * Maps phone number to a paging cache of results keyed by message id; PagingCacheCreator
     * builds each per-number cache so that it pages in from the repository.
     */
    private final PagingCacheMap        <ParseResult> parseCaches;
    private RCSCacheRepository          repository;
    private UIResourceUpdateTask        resourceUpdateTask;

    /**
     * The SDK version is written into the context first, and compat mode loads the push engine
     * before anything else. The parse pool is sized from the RCS_POOL_SIZE setting, or from the
     * processor count when that setting is absent. The resource update task starts at once, so
     * later missing-layout requests have a running task to go to.
     */
    public ParseRCSServiceImpl(SDKContext context) {
        this.context = context;
        this.context.set("SDK_VERSION", RCS_SDK_VERSION);

        if (context.getBoolean("COMPAT_MODE", false))
            loadIPPushEngine();
        this.decryptor = new DecryptKeyManager(context);

        this.parseScheduler = new ThreadPoolScheduler("xiaoyuan-rcsparse", 1,
                context.getInt("RCS_POOL_SIZE", Runtime.getRuntime().availableProcessors()));
        this.parseScheduler.setMode(1);

        this.parseCaches = new PagingCacheMap<>(new PagingCacheCreator());
        this.repository  = new RCSCacheRepository();
        this.resourceUpdateTask = new UIResourceUpdateTask(context);
        this.resourceUpdateTask.start();
    }

    @Route("rcs/decrypt")
    public void decryptMessage(
            JSONObject data, Map<String, String> extend, RouteCallback<String> callback) {
        // Decryption runs on the net scheduler, since it can involve fetching a key. Each failure
        // type is reported with its own result code, and only a decrypt failure includes the stack
        // trace.
        Schedulers.net().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A missing "b" defaults to 1, so content is decrypted unless it is explicitly
                    // flagged 0, in which case "c" is returned unchanged.
                    int encrypt = data.optInt("b", 1);
                    if (encrypt == 0) {
                        callback.call(0, "", data.optString("c"));
                    } else {
                        String content = decryptor.decrypt(data.optString("t"), data.optString("c"));
                        callback.call(0, "", content);
                    }
                } catch (DecryptException exception) {
                    callback.call(ParseRCSService.CODE_DECRYPT_FAILED, Log.getStackTraceString(exception), null);
                } catch (FetchKeyFailedException exception) {
                    callback.call(ParseRCSService.CODE_FETCH_KEY_FAILED, "", null);
                } catch (KeyNotExistException exception) {
                    callback.call(ParseRCSService.CODE_KEY_NOT_EXIST, "", null);
                }
            }
        });
    }

    /**
     * 解析原始 Notification 数据
     */
    @Route("rcs/notification/raw")
    public void parseNotificationRaw(
            JSONObject data, Map<String, String> extend, RouteCallback<JSONObject> callback) {
        // Parses and enriches without locking, caching, saving or posting events, so the same
        // input is parsed afresh on every call.
        parseScheduler.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ParseResult result = parseMessage(data, extend);
                    // Layout is requested with async set, so a missing layout file only starts a
                    // background request; an empty media_type still throws and ends as
                    // CODE_UI_RESOURCE_NOT_FOUND.
                    if (result.getCode() == 0 && !extend.containsKey("IGNORE_LAYOUT"))
                        requestUIResource(result.getResult(), true);
                    if (result.getCode() == 0)
                        completePublicInfo(result.getResult(), extend);
                    callback.call(result.getCode(), result.getDescription(), result.getResult());
                } catch (ModuleException exception) {
                    callback.call(exception.getCode(), exception.getMessage(), null);
                } catch (UIResourceNotFoundException exception) {
                    callback.call(ParseRCSService.CODE_UI_RESOURCE_NOT_FOUND, exception.getMessage(), null);
                } catch (PublicInfoNotFoundException exception) {
                    callback.call(ParseRCSService.CODE_PUBINFO_NOT_FOUND, exception.getMessage(), null);
                }
            }
        });
    }

    /**
     * 解析 Notification 数据 （异步）
     */
    @Route("rcs/notification")
    public void parseNotification(
            JSONObject data, Map<String, String> extend, RouteCallback<JSONObject> callback) {
        parseScheduler.execute(new Runnable() {
            @Override
            public void run() {
                String phoneNumber  = data.optString("phone_number");
                String messageId    = data.optString("message_id");
                // The lock is taken before the try block so that the finally block always has a
                // locker to close.
                KeyLock.Locker locker = parseLock.lock(messageId);
                try {
                    String content = data.optString("content");
                    ParseResult result = parseMessage(data, extend);
                    result.setPhoneNumber(phoneNumber);
                    result.setMessageId(messageId);
                    result.setMD5(CipherUtils.md5(content));
                    result.setReceivedAt(data.optLong("received_at"));

                    if (result.getCode() == 0 && !extend.containsKey("IGNORE_LAYOUT"))
                        requestUIResource(result.getResult(), true);
                    if (result.getCode() == 0)
                        completePublicInfo(result.getResult(), extend);

                    if (result.getCode() == 0) {
                        EventBus.getInstance().post("RCS_PARSE_SUCCESS", new Event(result.getResult()));
                    } else {
                        EventBus.getInstance().post("RCS_PARSE_FAILED",
                                new FaultEvent(result.getCode(), result.getDescription(), content));
                    }

                    // Failed results are cached and saved as well, so a later rcs/parse call for
                    // this number and id returns the same failure without parsing again.
                    parseCaches.put(phoneNumber, messageId, result);
                    repository.save(result.toJSON());
                    callback.call(result.getCode(), result.getDescription(), result.getResult());
                } catch (ModuleException exception) {
                    callback.call(exception.getCode(), exception.getMessage(), null);
                } catch (UIResourceNotFoundException exception) {
                    callback.call(ParseRCSService.CODE_UI_RESOURCE_NOT_FOUND, exception.getMessage(), null);
                } catch (PublicInfoNotFoundException exception) {
                    callback.call(ParseRCSService.CODE_PUBINFO_NOT_FOUND, exception.getMessage(), null);
                } finally {
                    locker.close();
                }
            }
        });
    }

    /**
     * 解析 Notification 数据 （带缓存）
     */
    @Route("rcs/parse")
    public void parseMessage(
            JSONObject data, Map<String, String> extend, RouteCallback<JSONObject> callback) {
        final String phoneNumber  = data.optString("phone_number");
        final String messageId    = data.optString("message_id");
        // A memory hit is answered on the caller's thread before anything is queued, and public
        // info is then completed only from the public-info cache.
        ParseResult cache = parseCaches.get(phoneNumber, messageId);
        if (cache != null) {
            if (cache.getCode() == 0)
                completePublicInfoInCache(cache.getResult(), extend);
            callback.call(cache.getCode(), cache.getDescription(), cache.getResult());
            LogManager.d("BIZPORT", "parseMessage from cache %s:%s", phoneNumber, messageId);
            return;
        }

        parseScheduler.execute(new Runnable() {
            @Override
            public void run() {
                LogManager.d("BIZPORT", "parseMessage from thread %s:%s", phoneNumber, messageId);
                // The lock is taken only after the memory check. Two queued requests for one id
                // therefore run in turn, and the second finds the first one's saved record by MD5,
                // because the save happens before the lock is released.
                KeyLock.Locker locker = parseLock.lock(messageId);
                try {
                    String content  = data.optString("content");
                    String contentMD5   = CipherUtils.md5(content);
                    // The same content received under another message id reuses the stored result,
                    // which is then re-saved under the new id, number and time.
                    JSONObject record   = repository.findByMD5(contentMD5);
                    // Stored failures are reused too, but only successful records are moved to the
                    // new id and saved again.
                    if (record != null) {
                        ParseResult cache = new ParseResult(record);
                        if (cache.getCode() == 0) {
                            completePublicInfoInCache(cache.getResult(), extend);
                            if (!messageId.equals(cache.getMessageId())) {
                                cache.setMessageId(messageId);
                                cache.setPhoneNumber(phoneNumber);
                                cache.setReceivedAt(data.optLong("received_at"));
                                repository.save(cache.toJSON());
                            }
                        }
                        parseCaches.put(phoneNumber, messageId, cache);
                        callback.call(cache.getCode(), cache.getDescription(), cache.getResult());
                        return;
                    }

                    ParseResult result = parseMessage(data, extend);
                    result.setPhoneNumber(phoneNumber);
                    result.setMessageId(messageId);
                    result.setMD5(contentMD5);
                    result.setReceivedAt(data.optLong("received_at"));

                    // Layout is blocking here unless ASYNC_LAYOUT is set: a missing layout is
                    // requested inline and then throws if it is still absent. That exception skips
                    // caching and saving, so the next call parses again.
                    if (result.getCode() == 0 && !extend.containsKey("IGNORE_LAYOUT"))
                        requestUIResource(result.getResult(), extend.containsKey("ASYNC_LAYOUT"));
                    // IGNORE_PUBINFO is honoured only on this route.
                    if (result.getCode() == 0 && !extend.containsKey("IGNORE_PUBINFO"))
                        completePublicInfo(result.getResult(), extend);

                    if (result.getCode() == 0) {
                        EventBus.getInstance().post("RCS_PARSE_SUCCESS", new Event(result.getResult()));
                    } else {
                        EventBus.getInstance().post("RCS_PARSE_FAILED",
                                new FaultEvent(result.getCode(), result.getDescription(), content));
                    }

                    parseCaches.put(phoneNumber, messageId, result);
                    repository.save(result.toJSON());
                    callback.call(result.getCode(), result.getDescription(), result.getResult());
                } catch (ModuleException exception) {
                    callback.call(exception.getCode(), exception.getMessage(), null);
                } catch (UIResourceNotFoundException exception) {
                    callback.call(ParseRCSService.CODE_UI_RESOURCE_NOT_FOUND, exception.getMessage(), null);
                } catch (PublicInfoNotFoundException exception) {
                    callback.call(ParseRCSService.CODE_PUBINFO_NOT_FOUND, exception.getMessage(), null);
                } finally {
                    locker.close();
                }
            }
        });
    }

    /**
     * 同步解析结果，修改已解析的缓存
     */
    @Route("rcs/sync_result")
    public void syncResult(JSONObject data, Map<String, String> extend) {
        // Only an entry already in memory is replaced and persisted; without one, the call does
        // nothing and the repository stays unchanged.
        String messageId = data.optString(PERSIST_MESSAGE_ID);
        String phoneNumber  = data.optString(PERSIST_PHONE_NUMBER);
        ParseResult result = parseCaches.get(phoneNumber, messageId);
        if (result != null) {
            result.setResult(data);
            repository.save(result.toJSON());
        }
    }

    /**
     * 根据 message_id 从缓存及 DB 中移除已解析的数据
     */
    @Route("rcs/remove_result")
    public void removeResult(JSONObject data, Map<String, String> extend) {
        String phoneNumber  = data.optString("phone_number");
        final JSONArray messageIds = data.optJSONArray("message_ids");
        // pick returns a cache only if one already exists for the number, so no cache is built
        // just to remove entries from it.
        PagingCache<ParseResult> parseCache = parseCaches.pick(phoneNumber);
        if (parseCache != null) {
            for (int i = 0; i < messageIds.length(); i ++)
                parseCache.remove(messageIds.optString(i));
        }

        // Repository rows are deleted by message id alone on the io scheduler, after the in-memory
        // removal has already returned.
        Schedulers.io().execute(new Runnable() {
            @Override
            public void run() {
                repository.delete(messageIds);
            }
        });
    }

    /**
     * 清除指定号码解析结果缓存
     */
    @Route("rcs/clear_cache")
    public void clearCache(JSONObject data, Map<String, String> extend) {
        String phoneNumber  = data.optString("phone_number");
        // Only the in-memory cache for the number is dropped; repository records stay and can be
        // paged in again.
        if (!TextUtils.isEmpty(phoneNumber))
            parseCaches.remove(phoneNumber);
    }

    /**
     * 加载第一页解析结果到内存
     */
    @Route("rcs/load_to_cache")
    public void loadToCache(JSONObject data, Map<String, String> extend) {
        // Skip 0 loads the newest first page for the number, as ordered by the repository query.
        String phoneNumber  = data.optString("phone_number");
        if (!TextUtils.isEmpty(phoneNumber))
            loadPage(phoneNumber, 0);
    }

    /**
     * Empty content goes to the module's parse function, like any content that does not start with
     * '{'. Malformed JSON yields CODE_INVALID_MESSAGE with an empty description, and module
     * processing errors become a failed ParseResult. Only a failure in loadModule on the non-JSON
     * path escapes as ModuleException.
     */
    private ParseResult parseMessage(JSONObject data, Map<String, String> extend) throws ModuleException {
        String content = data.optString("content");
        if (content.length() > 0 && content.charAt(0) == '{') {
            //Json type message
            try {
                JSONObject message = mapValues(new JSONObject(content), extend);
                return new ParseResult(0, message);
            } catch (JSONException exception) {
                return new ParseResult(ParseRCSService.CODE_INVALID_MESSAGE, "");
            }
        } else {
            ModuleInterface module = context.loadModule(MODULE_RCS_PARSER);
            try {
                JSONObject result = module.process(FUNC_PARSE, data, extend);
                return new ParseResult(0, result);
            } catch (ModuleException exception) {
                return new ParseResult(exception.getCode(), exception.getMessage());
            }
        }
    }

    /**
     * If the module cannot be loaded or the mapping fails, the unmapped JSON is returned, so JSON
     * messages still parse successfully.
     */
    private JSONObject mapValues(JSONObject data, Map<String, String> extend) {
        try {
            ModuleInterface module = context.loadModule(MODULE_RCS_PARSER);
            return module.process(FUNC_MAPPING, data, extend);
        } catch (ModuleException exception) {
            return data;
        }
    }

    /**
     * A load failure is only logged, and the constructor carries on.
     */
    private void loadIPPushEngine() {
        try
        {
            context.loadModule("IPPushEngine", "GetuiSDK");
        }
        catch (ModuleException exception)
        {
            LogManager.e("ModuleManager", "init IPPushModule exception: " + exception);
        }
    }

    /**
     * Writes layout_id from media and service type and throws when media_type is empty. A layout
     * file missing from the assets "ui" directory is requested from the update task, inline when
     * sync or on the net scheduler when async. Only the sync path then checks again and throws if
     * the file is still absent.
     */
    private void requestUIResource(JSONObject message, boolean async) throws UIResourceNotFoundException {
        final String mediaType  = message.optString(KEY_MEDIA_TYPE);
        final String serviceType    = message.optString(KEY_SERVICE_TYPE, DEFAULT_SERVICE_TYPE);
        if (TextUtils.isEmpty(mediaType))
            throw new UIResourceNotFoundException("invalid id");

        String layoutId = UIResource.getLayoutId(mediaType, serviceType);
        try {
            // A failed put is ignored, leaving the message without a layout_id.
            message.put("layout_id", layoutId);
        } catch (JSONException exception) {}

        File resourceDir = context.getAssetsResolver().resolvePath("ui");
        File layoutFile = new File(resourceDir, layoutId);
        if (!layoutFile.exists()) {
            if (!async) {
                resourceUpdateTask.requestResource(mediaType, serviceType);
            } else {
                Schedulers.net().execute(new Runnable() {
                    @Override
                    public void run() {
                        resourceUpdateTask.requestResource(mediaType, serviceType);
                    }
                });
            }
        }

        if (!async && !layoutFile.exists())
            throw new UIResourceNotFoundException(layoutId);
    }

    /**
     * Skipped for agent-flagged messages and for those that already have pa_name. The
     * INFO_FROM_CACHE flag is set in the caller's extend map around the query, and pa_uuid is used
     * as stored, since results that went through completePublicInfo already hold the extracted
     * number there.
     */
    private void completePublicInfoInCache(JSONObject message, Map<String, String> extend) {
        if (!isFromIPMessage(message) && !message.has(PU_NAME)) {
            String phoneNumber = message.optString(PU_ID);
            try {
                extend.put("INFO_FROM_CACHE", "");
                JSONObject info = PublicInfoService.queryInfoByNumber(phoneNumber, extend);
                extend.remove("INFO_FROM_CACHE");
                if (info != null)
                    fillPublicInfo(message, info, extend.containsKey("TRANSPARENT_LOGO"));
            } catch (Exception exception) {
                LogManager.e("BIZPORT", "completePublicInfo exception: %s", exception.getMessage());
            }
        }
    }

    /**
     * Agent-flagged messages only have their own logo name, transparent or normal, turned into a
     * URL. For others, pa_uuid is rewritten to the extracted number and the lookup uses a fresh
     * map holding only a 500 sync timeout, not the caller's extend. Any failure is logged and
     * leaves the message as it was.
     */
    private void completePublicInfo(JSONObject message, Map<String, String> extend)
            throws PublicInfoNotFoundException {
        boolean transparent = extend.containsKey("TRANSPARENT_LOGO");
        if (isFromIPMessage(message)) {
            completeLogoURL(message, message.optString(transparent ? PU_LOGO_T : PU_LOGO));
            return;
        }

        String phoneNumber = extractPhoneNumber(message.optString(PU_ID));
        try {
            message.put(PU_ID, phoneNumber);
            Map<String, String> ext = new HashMap<>();
            ext.put("SYNC_CALL_TIMEOUT", "500");
            JSONObject info = PublicInfoService.queryInfoByNumber(phoneNumber, ext);
            if (info != null)
                fillPublicInfo(message, info, transparent);
        } catch (Exception exception) {
            LogManager.e("BIZPORT", "completePublicInfo exception: %s", exception.getMessage());
        }
    }

    private boolean isFromIPMessage(JSONObject message) {
        return message.optString(KEY_MESSAGE_AGENT).trim().equals(AGENT_BIZPORT);
    }

    /**
     * Copies the colours and name, and picks the circle logo when a transparent logo is wanted,
     * otherwise the rect logo; any JSON error is ignored.
     */
    private void fillPublicInfo(JSONObject message, JSONObject info, boolean transparent) {
        try {
            message.put("highlight", info.optString("backColor"));
            message.put("highlightEnd", info.optString("backColorEnd"));
            message.put(PU_NAME, info.optString("pubName"));
            String logo = transparent ? info.optString("circleLogoName") : info.optString("rectLogoName");
            completeLogoURL(message, logo);
        } catch (JSONException exception) {}
    }

    private void completeLogoURL(JSONObject message, String logo) {
        try {
            // Turns the logo name into a full URL through PublicInfoService, with null passed as
            // its second argument.
            message.put(PU_LOGO, PublicInfoService.completeLogoURL(logo, null));
        } catch (JSONException exception) {}
    }

    /**
     * Drops everything from the first '@' and strips the fixed eight-character prefix when it is
     * present, e.g. "555@host" → "555" and "12520040555@host" → "555".
     */
    private String extractPhoneNumber(String uuid) {
        int end = uuid.indexOf("@");
        if (end == -1) end = uuid.length();
        if (uuid.startsWith("12520040"))
            return uuid.substring(8, end);
        else
            return uuid.substring(0, end);
    }

    /**
     * Puts each record into the number's paging cache under its message id. It returns true only
     * for a full page, so more may exist: 20 records → true, 7 → false.
     */
    private boolean loadPage(String phoneNumber, int skip) {
        List<JSONObject> records = repository.queryPage(phoneNumber, skip, PRELOAD_SIZE);
        PagingCache<ParseResult> parseCache = parseCaches.get(phoneNumber);
        for (JSONObject record : records) {
            ParseResult result = new ParseResult(record);
            parseCache.put(result.getMessageId(), result);
        }
        LogManager.d("BIZPORT", "ParseMessage loadPage for %s, skip %d, loaded %d",
                phoneNumber, skip, records.size());
        return records.size() >= PRELOAD_SIZE;
    }

    /**
     * Builds a cache per phone number with PRELOAD_SIZE pages, whose loader calls loadPage for
     * that number on the io scheduler.
     */
    private class PagingCacheCreator implements PagingCacheMap.PagingCacheCreator<ParseResult> {

        @Override
        public PagingCache<ParseResult> create(final String phoneNumber) {
            return new PagingCache<ParseResult>(PRELOAD_SIZE, new PagingCache.OnLoadPageListener() {
                @Override
                public boolean loadPage(int skip) {
                    return ParseRCSServiceImpl.this.loadPage(phoneNumber, skip);
                }
            }, Schedulers.io());
        }
    }
}

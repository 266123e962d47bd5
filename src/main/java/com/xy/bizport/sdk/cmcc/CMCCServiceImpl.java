/*
 * Handles the CMCC routes by loading the RCSCMCCEngine module from the SDKContext and forwarding
 * the request data to one of its process functions. Answers go back through the RouteCallback, and
 * network-bound work runs on scheduler threads. Short links use two cache levels: a
 * per-phone-number PagingCacheMap in memory, filled page by page, and ShortLinkRepository, which
 * stores each module result, failures included. The constructor registers the component as a
 * network listener, so onNetworkChanged can schedule run() to re-request failed links once
 * connectivity returns. loadToCache warms the memory cache for one number, and clearCache drops
 * it.
 */
package com.xy.bizport.sdk.cmcc;

import android.util.Log;

import com.xy.bizport.androidcommon.bus.Event;
import com.xy.bizport.androidcommon.bus.EventBus;
import com.xy.bizport.androidcommon.route.RouteCallback;
import com.xy.bizport.androidcommon.scheduler.Dispatcher;
import com.xy.bizport.androidcommon.util.LogManager;
import com.xy.bizport.androidcommon.util.TextUtils;
import com.xy.bizport.androidcommon.util.cache.PagingCache;
import com.xy.bizport.androidcommon.util.cache.PagingCacheMap;
import com.xy.bizport.sdk.Schedulers;
import com.xy.bizport.sdk.annotation.Component;
import com.xy.bizport.sdk.annotation.Route;
import com.xy.bizport.sdk.cmcc.entity.ShortLink;
import com.xy.bizport.sdk.cmcc.repository.ShortLinkRepository;
import com.xy.bizport.sdk.internal.net.NetworkChangedListener;
import com.xy.bizport.sdk.internal.service.ModuleException;
import com.xy.bizport.sdk.internal.service.ModuleInterface;
import com.xy.bizport.sdk.internal.service.SDKContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@Component
public class CMCCServiceImpl implements Runnable, NetworkChangedListener {

    /**
     * Name of the engine module that each handler loads; the FUNC_ constants below are the
     * function names passed to its process method.
     */
    private static final String MODULE_RCS_CMCC = "RCSCMCCEngine";

    private static final String FUNC_QUERY_MESSAGE = "query_message";

    private static final String FUNC_CHECK_SHORT_LINK = "check_shortlink";

    private static final String FUNC_GRAB_RED = "grab_red";

    private static final String FUNC_GET_RED_STATUS = "get_red_status";

    private static final String FUNC_SEND_POINT = "send_point";

    private static final String FUNC_APPEND_TOKEN = "append_token";

    private static final String FUNC_SEND_COMPLAINT = "send_complaint";

    /**
     * Page size both for the repository queries in loadPage and for each PagingCache the creator
     * builds.
     */
    private static final int PRELOAD_SIZE = 20;

    private SDKContext context;

    private final PagingCacheMap<ShortLink> shortLinkCaches;

    private ShortLinkRepository repository = new ShortLinkRepository();

    /**
     * Creating the component also subscribes it to network changes, so from then on
     * onNetworkChanged may post run() on the Dispatcher handler.
     */
    public CMCCServiceImpl(SDKContext context) {
        this.context = context;
        this.shortLinkCaches = new PagingCacheMap<>(new PagingCacheCreator());
        context.addNetworkChangedListener(this);
    }

    @Route(CMCCService.PATH_APPEND_TOKEN)
    public void completeURL(JSONObject data, Map<String, String> extend, RouteCallback<String> callback) {
        try {
            ModuleInterface module = context.loadModule(MODULE_RCS_CMCC);
            JSONObject result = module.process(FUNC_APPEND_TOKEN, data, extend);
            // optString yields an empty string if the module response has no result field.
            callback.call(0, "", result.optString("result"));
        } catch (ModuleException e) {
            callback.call(e.getCode(), e.getMessage(), null);
        }
    }

    @Route(CMCCService.PATH_IS_SHORT_LINK)
    public void isShortLink(JSONObject data, Map<String, String> extend, RouteCallback<Boolean> callback) {
        try {
            ModuleInterface module = context.loadModule(MODULE_RCS_CMCC);
            JSONObject result = module.process(FUNC_CHECK_SHORT_LINK, data, extend);
            // A missing or non-boolean result field counts as false.
            callback.call(0, "", result.optBoolean("result", false));
        } catch (ModuleException e) {
            // On a module error the caller still gets false, together with the error code and
            // message.
            callback.call(e.getCode(), e.getMessage(), false);
        }
    }

    @Route(CMCCService.PATH_REQUEST_SHORT_LINK)
    public void requestShortLink(JSONObject data, Map<String, String> extend, RouteCallback<String> callback) {
        String phoneNumber = data.optString(CMCCService.KEY_PHONE_NUMBER);
        String url = data.optString(CMCCService.KEY_URL);
        // A memory hit answers on the calling thread before any scheduling. The cached code is
        // passed through as it is, so a cached failure is reported here rather than retried.
        ShortLink result = shortLinkCaches.get(phoneNumber, url);
        if (result != null) {
            callback.call(result.getCode(), "", result.getContent());
            LogManager.d("BIZPORT", "requestShortLink from cache %s", url);
            return;
        }
        // On a cache miss, both the repository lookup and the module call run on the net
        // scheduler, so the callback arrives on that thread.
        Schedulers.net().execute(new Runnable() {
            @Override
            public void run() {
                LogManager.d("BIZPORT", "requestShortLink from thread %s", url);
                JSONObject record = repository.findByURL(url);
                // A stored record is cached even when it holds a failure, but only code 0 ends the
                // request here. A stored failure falls through to a fresh module call, whose
                // result then replaces it in the cache and the repository.
                if (record != null) {
                    ShortLink result = new ShortLink(record);
                    shortLinkCaches.put(phoneNumber, url, result);
                    if (result.getCode() == 0) {
                        callback.call(result.getCode(), "", result.getContent());
                        return;
                    }
                }
                try {
                    // The private overload turns errors from process into a code on the ShortLink,
                    // so the catch below is reached only when loading the module fails.
                    ShortLink result = requestShortLink(data, extend);
                    result.setPhoneNumber(phoneNumber);
                    result.setReceivedAt(data.optLong(CMCCService.KEY_RECEIVED_AT));
                    shortLinkCaches.put(phoneNumber, url, result);
                    repository.save(result.toJSON());
                    callback.call(result.getCode(), "", result.getContent());
                } catch (ModuleException e) {
                    callback.call(e.getCode(), e.getMessage(), null);
                }
            }
        });
    }

    @Route(CMCCService.PATH_GET_RED_PACKET)
    public void getRedPacket(JSONObject data, Map<String, String> extend, RouteCallback<JSONObject> callback) {
        Schedulers.net().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ModuleInterface module = context.loadModule(MODULE_RCS_CMCC);
                    JSONObject result = module.process(FUNC_GRAB_RED, data, extend);
                    // Only the nested result object is passed on; optJSONObject gives null if that
                    // field is absent or is not an object.
                    callback.call(0, "", result.optJSONObject("result"));
                } catch (ModuleException e) {
                    callback.call(e.getCode(), e.getMessage(), null);
                }
            }
        });
    }

    @Route(CMCCService.PATH_RED_PACKET_INFO)
    public void requestRedPacketInfo(JSONObject data, Map<String, String> extend, RouteCallback<JSONObject> callback) {
        Schedulers.net().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ModuleInterface module = context.loadModule(MODULE_RCS_CMCC);
                    JSONObject result = module.process(FUNC_GET_RED_STATUS, data, extend);
                    // Unlike getRedPacket, this passes on the whole module response rather than
                    // its result field.
                    callback.call(0, "", result);
                } catch (ModuleException e) {
                    callback.call(e.getCode(), e.getMessage(), null);
                }
            }
        });
    }

    /**
     * Builds the ShortLink from the request data, then fills in its code and content from the
     * engine. An error from process becomes the code and leaves the content unset. loadModule sits
     * outside the try, so a failure to load the module throws to the caller instead.
     */
    private ShortLink requestShortLink(JSONObject data, Map<String, String> extend) throws ModuleException {
        ShortLink shortLink = new ShortLink(data);
        ModuleInterface module = this.context.loadModule(MODULE_RCS_CMCC);
        try {
            JSONObject result = module.process(FUNC_QUERY_MESSAGE, data, extend);
            shortLink.setCode(0);
            shortLink.setContent(result.optString("result"));
        } catch (ModuleException e) {
            shortLink.setCode(e.getCode());
        }
        return shortLink;
    }

    @Route(CMCCService.PATH_REPORT_POINT_INFO)
    public void reportPointInfo(JSONObject data, Map<String, String> extend, RouteCallback<Boolean> callback) {
        // Point reports use the download scheduler, not net; failures are logged and answered.
        Schedulers.download().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ModuleInterface module = context.loadModule(MODULE_RCS_CMCC);
                    module.process(FUNC_SEND_POINT, data, extend);
                    callback.call(0, "", true);
                } catch (ModuleException e) {
                    LogManager.e("BIZPORT", "reportPointInfo exception: %s", e);
                    callback.call(e.getCode(), e.getMessage(), false);
                }
            }
        });
    }

    @Route(CMCCService.PATH_SEND_COMPLAINT)
    public void sendComplaint(JSONObject data, Map<String, String> extend, RouteCallback<JSONObject> callback) {
        Schedulers.net().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ModuleInterface module = context.loadModule(MODULE_RCS_CMCC);
                    JSONObject result = module.process(FUNC_SEND_COMPLAINT, data, extend);
                    callback.call(0, "", result);
                } catch (ModuleException e) {
                    callback.call(e.getCode(), e.getMessage(), null);
                }
            }
        });
    }

    @Route(CMCCService.PATH_LOAD_TO_CACHE)
    public void loadToCache(JSONObject data, Map<String, String> extend) {
        String phoneNumber = data.optString(CMCCService.KEY_PHONE_NUMBER);
        // An empty number skips preloading. Otherwise the first page (skip 0) is read from the
        // repository within this call, not on a scheduler.
        if (!TextUtils.isEmpty(phoneNumber)) {
            loadPage(phoneNumber, 0);
        }
    }

    @Route(CMCCService.PATH_CLEAR_CACHE)
    public void clearCache(JSONObject data, Map<String, String> extend) {
        String phoneNumber = data.optString(CMCCService.KEY_PHONE_NUMBER);
        if (!TextUtils.isEmpty(phoneNumber)) {
            // An empty number is ignored, as in loadToCache.
            this.shortLinkCaches.remove(phoneNumber);
        }
    }

    @Override
    public void onNetworkChanged(boolean state) {
        if (state) {
            // retry failed short links shortly after the network comes back
            Dispatcher.handler().removeCallbacks(this);
            Dispatcher.handler().postDelayed(this, 2000L);
        }
    }

    @Override
    public void run() {
        Schedulers.net().execute(new Runnable() {
            @Override
            public void run() {
                // Each failed link is retried in turn with an empty extend map. An exception on
                // one link is logged and the loop moves on to the next.
                List<JSONObject> failedLinks = repository.queryFailedLinks();
                for (JSONObject link : failedLinks) {
                    try {
                        ShortLink shortLink = requestShortLink(link, new HashMap<String, String>());
                        repository.save(shortLink.toJSON());
                        // The refreshed link reaches the memory cache through putIfExists rather
                        // than put. A success is then announced as EVENT_REQUEST_SUCCESS, carrying
                        // the link's JSON.
                        shortLinkCaches.putIfExists(shortLink.getPhoneNumber(), shortLink.getURL(), shortLink);
                        if (shortLink.getCode() == 0) {
                            EventBus.getInstance().post(CMCCService.EVENT_REQUEST_SUCCESS, new Event(shortLink.toJSON()));
                        }
                    } catch (Exception e) {
                        LogManager.e("BIZPORT", "requestShortLink exception: %s", Log.getStackTraceString(e));
                    }
                }
            }
        });
    }

    private boolean loadPage(String phoneNumber, int skip) {
        List<JSONObject> records = repository.queryLinks(phoneNumber, skip, PRELOAD_SIZE);
        // The PagingCache for this number is fetched from the map, and each record is put into it
        // under its URL.
        PagingCache<ShortLink> shortLinkCache = shortLinkCaches.get(phoneNumber);
        for (JSONObject record : records) {
            ShortLink shortLink = new ShortLink(record);
            shortLinkCache.put(shortLink.getURL(), shortLink);
        }
        LogManager.d("BIZPORT", "requestShortLink loadPage for %s, skip %d, loaded %d",
                phoneNumber, skip, records.size());
        // True means a full page was read, so more pages may follow. For example, 20 records at
        // skip 0 return true, while 7 records return false.
        return records.size() >= PRELOAD_SIZE;
    }

    /**
     * Builds the PagingCache for one phone number: page size PRELOAD_SIZE, with pages loaded
     * through loadPage for that same number on the io scheduler.
     */
    private class PagingCacheCreator implements PagingCacheMap.PagingCacheCreator<ShortLink> {
        @Override
        public PagingCache<ShortLink> create(final String key) {
            return new PagingCache<>(PRELOAD_SIZE, new PagingCache.OnLoadPageListener() {
                @Override
                public boolean loadPage(int skip) {
                    return CMCCServiceImpl.this.loadPage(key, skip);
                }
            }, Schedulers.io());
        }
    }
}

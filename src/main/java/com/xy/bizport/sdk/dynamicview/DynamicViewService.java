/*
 * Static entry point that views use to reach the dynamic-view engine. It holds one
 * DynamicViewEngineLoader, created by setContext, and the image loader, HTTP cache proxy and theme
 * manager set so far. Each setter stores its value and forwards it if a loader exists, so values
 * set before setContext are applied when the loader is created. Engine calls do nothing, or return
 * null, until then, and the "ui" asset directory is compiled once the SDK posts SDK_INIT_COMPLETE.
 */
package com.xy.bizport.sdk.dynamicview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.xy.bizport.androidcommon.bus.Event;
import com.xy.bizport.androidcommon.bus.EventBus;
import com.xy.bizport.androidcommon.functions.Action1;
import com.xy.bizport.dynamicview.api.ActionListener;
import com.xy.bizport.dynamicview.api.HttpCacheProxy;
import com.xy.bizport.dynamicview.api.ImageLoader;
import com.xy.bizport.dynamicview.api.ThemeManager;
import com.xy.bizport.sdk.internal.service.SDKContext;

import java.io.File;

import org.json.JSONObject;

public class DynamicViewService {

    private static ThemeManager theme;
    private static ImageLoader imageLoader;
    private static HttpCacheProxy httpCacheProxy;
    private static DynamicViewEngineLoader dynamicViewEngineLoader;

    /**
     * The block uses the class lock also held by the synchronized setters, so a concurrent setter
     * either reaches the new loader or has its value applied by these three calls.
     */
    static void setContext(final SDKContext context) {
        synchronized (DynamicViewService.class) {
            DynamicViewService.dynamicViewEngineLoader = new DynamicViewEngineLoader(context);
            DynamicViewService.dynamicViewEngineLoader.setImageLoader(imageLoader);
            DynamicViewService.dynamicViewEngineLoader.setHttpCacheProxy(httpCacheProxy);
            DynamicViewService.dynamicViewEngineLoader.setThemeManager(theme);
        }

        // The ui compile waits for the init-complete event instead of running here; the callback
        // reads the static loader field when it fires, so it uses whichever loader is current at
        // that time.
        EventBus.getInstance().registerOnce("SDK_INIT_COMPLETE", new Action1<Event<Object>>() {
            @Override
            public void call(Event<Object> event) {

                File uiPath = context.getAssetsResolver().resolvePath("ui");
                dynamicViewEngineLoader.compileAll(uiPath);
            }
        });
    }

    public static void compile(String layoutId) {
        if(DynamicViewService.dynamicViewEngineLoader != null) {
            DynamicViewService.dynamicViewEngineLoader.compile(layoutId);
        }
    }

    public static void compile(File path) {
        if(DynamicViewService.dynamicViewEngineLoader != null) {
            DynamicViewService.dynamicViewEngineLoader.compile(path);
        }
    }

    /**
     * A null result makes DynamicView.inflate return false.
     */
    public static View inflate(Context context, ViewGroup parent, String layoutId) {
        if(DynamicViewService.dynamicViewEngineLoader != null) {
            return DynamicViewService.dynamicViewEngineLoader.inflate(context, parent, layoutId);
        }
        return  null;
    }

    public static void setActionListener(View view, ActionListener listener) {
        if (DynamicViewService.dynamicViewEngineLoader != null) {
            DynamicViewService.dynamicViewEngineLoader.setActionListener(view, listener);
        }
    }

    public static synchronized void setImageLoader(ImageLoader imageLoader) {
        DynamicViewService.imageLoader = imageLoader;
        if (DynamicViewService.dynamicViewEngineLoader != null) {
            DynamicViewService.dynamicViewEngineLoader.setImageLoader(imageLoader);
        }
    }

    public static synchronized void setHttpCacheProxy(HttpCacheProxy httpCacheProxy) {
        DynamicViewService.httpCacheProxy = httpCacheProxy;
        if (DynamicViewService.dynamicViewEngineLoader != null) {
            DynamicViewService.dynamicViewEngineLoader.setHttpCacheProxy(httpCacheProxy);
        }
    }

    public static synchronized void setThemeManager(ThemeManager theme) {
        DynamicViewService.theme = theme;
        if (DynamicViewService.dynamicViewEngineLoader != null) {
            DynamicViewService.dynamicViewEngineLoader.setThemeManager(theme);
        }
    }

    public static void bindView(View view, JSONObject data) {
        if(DynamicViewService.dynamicViewEngineLoader != null) {
            DynamicViewService.dynamicViewEngineLoader.bindView(view, data);
        }
    }
}

/*
 * Loads the dynamic-view engine implementation by reflection from the "DynamicViewEngine" module's
 * class loader and forwards compile, inflate, bind and listener calls to it. Each call goes
 * through loadEngine, which compares the current loader's hash with the last one seen. On a change
 * it disposes the old engine, builds a new one and reapplies the stored compile path, image
 * loader, HTTP cache proxy and theme manager. It registers for SDK updates so that a "parse"
 * update triggers that reload early, and calls do nothing or return null while no engine can be
 * loaded.
 */
package com.xy.bizport.sdk.dynamicview;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.xy.bizport.androidcommon.util.LogManager;
import com.xy.bizport.dynamicview.api.ActionListener;
import com.xy.bizport.dynamicview.api.DynamicViewEngine;
import com.xy.bizport.dynamicview.api.HttpCacheProxy;
import com.xy.bizport.dynamicview.api.ImageLoader;
import com.xy.bizport.dynamicview.api.ThemeManager;
import com.xy.bizport.sdk.internal.service.OnUpdateListener;
import com.xy.bizport.sdk.internal.service.SDKContext;

import java.io.File;
import java.lang.reflect.Constructor;

import org.json.JSONObject;

public class DynamicViewEngineLoader implements OnUpdateListener {
    private static final String MODULE_DYNAMIC_VIEW = "DynamicViewEngine";
    private static final String DYNAMIC_VIEW_IMPL = "com.xy.bizport.dynamicview.DynamicViewEngineImpl";

    private SDKContext context;
    /**
     * Volatile because it is read outside the lock by compile and inflate; it is null before the
     * first compileAll and while one is running.
     */
    private volatile File compilePath;
    private DynamicViewEngine engine;
    private ImageLoader imageLoader;
    private HttpCacheProxy httpCacheProxy;
    private ThemeManager theme;
    /**
     * 0 means no engine has been created yet or the last attempt failed, so the next loadEngine
     * builds a new one.
     */
    private long currentLoaderHashCode = 0;

    public DynamicViewEngineLoader(SDKContext context) {
        this.context = context;
        context.addOnUpdateListener(this);
    }

    /**
     * The path is cleared first, so an engine created inside this loadEngine does not compile the
     * same path too, and id-based compile and file fallback are skipped meanwhile. The path is
     * stored afterwards even if no engine loaded, so a later reload compiles it.
     */
    public void compileAll(File path) {
        this.compilePath = null;
        DynamicViewEngine engine = loadEngine();
        if (engine != null) {
            engine.compileAll(path);
        }
        this.compilePath = path;
    }

    /**
     * Resolves the layout as a file named layoutId under the compiled directory; nothing happens
     * before compileAll has finished.
     */
    public void compile(String layoutId) {
        if (this.compilePath != null) {
            DynamicViewEngine engine = loadEngine();
            if(engine != null) {

                engine.compile(new File(this.compilePath, layoutId));
            }
        }
    }

    public void compile(File path) {
        DynamicViewEngine engine = loadEngine();
        if(engine != null) {
            engine.compile(path);
        }
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        DynamicViewEngine engine = loadEngine();
        if (engine != null) {
            setImageLoader(engine, imageLoader);
        }
    }

    /**
     * A null image loader is not passed on, so the engine keeps whatever it had; the same holds
     * for the proxy and theme overloads below.
     */
    public void setImageLoader(DynamicViewEngine engine, ImageLoader imageLoader) {
        if (imageLoader != null) {
            engine.setImageLoader(imageLoader);
        }
    }

    public void setHttpCacheProxy(HttpCacheProxy httpCacheProxy) {
        this.httpCacheProxy = httpCacheProxy;
        DynamicViewEngine engine = loadEngine();
        if (engine != null) {
            setHttpCacheProxy(engine, this.httpCacheProxy);
        }
    }

    public void setHttpCacheProxy(DynamicViewEngine engine, HttpCacheProxy httpCacheProxy) {
        if (httpCacheProxy != null) {
            engine.setHttpCacheProxy(httpCacheProxy);
        }
    }

    public void setThemeManager(ThemeManager theme) {
        this.theme = theme;
        DynamicViewEngine engine = loadEngine();
        if (engine != null) {
            setThemeManager(engine, this.theme);
        }
    }

    public void setThemeManager(DynamicViewEngine engine, ThemeManager theme) {
        if (theme != null) {
            engine.setThemeManager(theme);
        }
    }

    /**
     * The engine first inflates from its compiled set by id; if that gives null and compileAll has
     * run, it falls back to the file compilePath/layoutId.
     */
    public View inflate(Context context, ViewGroup parent, String layoutId) {
        View view = null;
        DynamicViewEngine engine = loadEngine();
        if (engine != null) {
            view = engine.inflateWithId(context, parent, layoutId);
            if (view == null && this.compilePath != null) {
                view = engine.inflate(context, parent, new File(this.compilePath, layoutId));
            }
        }
        return view;
    }

    public View inflate(Context context, ViewGroup parent, File path) {
        View view = null;
        DynamicViewEngine engine = loadEngine();
        if (engine != null) {
            view = engine.inflate(context, parent, path);
        }
        return view;
    }

    public void bindView(View view, JSONObject data) {
        DynamicViewEngine engine = loadEngine();
        if(engine != null) {
            engine.bindView(view, data);
        }
    }

    public void setActionListener(View view, ActionListener listener) {
        DynamicViewEngine engine = loadEngine();
        if(engine != null) {
            engine.setActionListener(view, listener);
        }
    }

    @Override
    public void onUpdate(String module, String operation) {
        // Only updates to the "parse" module trigger a reload here; failures are logged rather
        // than thrown back to the notifier.
        if("parse".equals(module)) {
            try {
                loadEngine();
            } catch (Exception e) {
                LogManager.e("BIZPORT", "DynamicViewEngineLoader.onUpdate exception: %s", Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Synchronized so concurrent callers cannot build two engines for the same new class loader.
     */
    private synchronized DynamicViewEngine loadEngine() {

        DynamicViewEngine engine = null;
        try {
            ClassLoader loader = context.getClassLoader(MODULE_DYNAMIC_VIEW);
            // A new class loader means the engine module was updated; recreate the engine
            if (loader.hashCode() != this.currentLoaderHashCode) {
                // Stored before construction; the disposed engine is dropped, and if creating the
                // new one fails the catch below clears the hash, so the next call tries again.
                this.currentLoaderHashCode = loader.hashCode();
                if (this.engine != null) {
                    this.engine.dispose();
                    this.engine = null;
                }
                // The implementation class must have a public constructor taking a Context; it
                // receives the application context.
                Class<?> engineClass = loader.loadClass(DYNAMIC_VIEW_IMPL);
                Constructor<?> constructor = engineClass.getConstructor(Context.class);
                this.engine = (DynamicViewEngine) constructor.newInstance(context.getApplicationContext());
                // A fresh engine has nothing compiled, so the last completed compile path and the
                // stored collaborators are reapplied before it is returned.
                if (this.compilePath != null) {
                    this.engine.compileAll(this.compilePath);
                }
                setImageLoader(this.engine, this.imageLoader);
                setHttpCacheProxy(this.engine, this.httpCacheProxy);
                setThemeManager(this.engine, this.theme);
            }
            engine = this.engine;
        } catch (Throwable throwable) {
            this.currentLoaderHashCode = 0;
            LogManager.e("BIZPORT", "DynamicViewEngineLoader.loadEngine exception: %s", Log.getStackTraceString(throwable));
        }

        return engine;
    }
}

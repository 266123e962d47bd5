package com.xy.bizport.sdk.internal.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.xy.bizport.sdk.internal.net.NetworkChangedListener;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What a component gets from the SDK: the application context, the settings (kept in
 * SharedPreferences), the runtime folder, the engine modules and the change listeners.
 */
public class SDKContext {

    private static final String PREFERENCES = "bizport_sdk";
    private static final String MODULE_PACKAGE = "com.xy.bizport.module.";
    private static final int CODE_MODULE_NOT_FOUND = 404;

    private final Context applicationContext;
    private final SharedPreferences settings;
    private final AssetsResolver assetsResolver = new AssetsResolver();
    /**
     * One instance per module name, kept for the life of this context and guarded by loadModule's
     * lock.
     */
    private final Map<String, ModuleInterface> modules = new HashMap<>();
    /**
     * Copy-on-write lists let onReceive iterate while listeners are being added.
     */
    private final List<NetworkChangedListener> networkListeners = new CopyOnWriteArrayList<>();
    private final List<OnUpdateListener> updateListeners = new CopyOnWriteArrayList<>();

    public class AssetsResolver {
        public File resolvePath(String name) {
            return new File(getRuntimeDir(), name);
        }
    }

    public SDKContext(Context applicationContext) {
        this.applicationContext = applicationContext;
        this.settings = applicationContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public String getString(String key) {
        return settings.getString(key, null);
    }

    public String getString(String key, String defaultValue) {
        return settings.getString(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        String value = getString(key);
        // Any value other than "true" (case ignored) reads as false.
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    public int getInt(String key, int defaultValue) {
        String value = getString(key);
        // A stored value that is not an integer throws NumberFormatException.
        return value == null ? defaultValue : Integer.parseInt(value);
    }

    public void set(String key, String value) {
        // apply updates memory at once and writes to disk later.
        settings.edit().putString(key, value).apply();
    }

    public File getRuntimeDir() {
        // getDir creates the folder when it is missing, so callers can use it directly.
        return applicationContext.getDir("bizport", Context.MODE_PRIVATE);
    }

    public AssetsResolver getAssetsResolver() {
        return assetsResolver;
    }

    /**
     * Modules ship inside the app, so every module loads through the SDK's own class loader.
     */
    public ClassLoader getClassLoader(String module) {
        return SDKContext.class.getClassLoader();
    }

    public synchronized ModuleInterface loadModule(String name) throws ModuleException {
        ModuleInterface module = modules.get(name);
        if (module == null) {
            try {
                // The class name is MODULE_PACKAGE plus name, so "x" loads
                // com.xy.bizport.module.x. That class needs a public (Context) constructor.
                Class<?> type = getClassLoader(name).loadClass(MODULE_PACKAGE + name);
                module = (ModuleInterface) type.getConstructor(Context.class).newInstance(applicationContext);
            } catch (ReflectiveOperationException | ClassCastException exception) {
                // Failures are not cached, so a later call tries again. A class that is not a
                // ModuleInterface also gets 404.
                throw new ModuleException(CODE_MODULE_NOT_FOUND, "module " + name + ": " + exception);
            }
            modules.put(name, module);
        }
        return module;
    }

    /**
     * The library ships with the module inside the app, so this loads the module alone.
     */
    public ModuleInterface loadModule(String name, String library) throws ModuleException {
        return loadModule(name);
    }

    public synchronized void addNetworkChangedListener(NetworkChangedListener listener) {
        // The receiver is registered once, with the first listener, and never unregistered. The
        // lock stops two first calls from registering two receivers.
        if (networkListeners.isEmpty()) {
            applicationContext.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    ConnectivityManager manager = (ConnectivityManager)
                            context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo network = manager.getActiveNetworkInfo();
                    boolean connected = network != null && network.isConnected();
                    for (NetworkChangedListener each : networkListeners)
                        each.onNetworkChanged(connected);
                }
            }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        networkListeners.add(listener);
    }

    public void addOnUpdateListener(OnUpdateListener listener) {
        updateListeners.add(listener);
    }
}

package com.xy.bizport.sdk;

import android.content.Context;

import com.xy.bizport.androidcommon.bus.EventBus;
import com.xy.bizport.sdk.annotation.Component;
import com.xy.bizport.sdk.cmcc.CMCCServiceImpl;
import com.xy.bizport.sdk.dynamicview.DynamicViewServiceImpl;
import com.xy.bizport.sdk.internal.service.SDKContext;
import com.xy.bizport.sdk.publicinfo.PublicInfoServiceImpl;
import com.xy.bizport.sdk.rcs.ParseRCSServiceImpl;

import java.util.Map;

/**
 * The SDK's start: the host calls init once with its context and settings (SERVER_URL, COMPAT_MODE,
 * RCS_POOL_SIZE, ...), then uses the static services.
 */
public class BizportSDK {

    private static final Class<?>[] COMPONENTS = {
            CMCCServiceImpl.class,
            ParseRCSServiceImpl.class,
            DynamicViewServiceImpl.class,
            PublicInfoServiceImpl.class,
    };

    private static volatile Context applicationContext;
    private static volatile SDKContext sdkContext;

    public static synchronized void init(Context context, Map<String, String> settings) {
        applicationContext = context.getApplicationContext();
        SDKContext sdk = new SDKContext(applicationContext);
        // Settings are stored in SharedPreferences, so a key left out keeps the value from an
        // earlier init.
        if (settings != null) {
            for (Map.Entry<String, String> setting : settings.entrySet())
                sdk.set(setting.getKey(), setting.getValue());
        }
        // Published before the components are built, so code they run through getSDKContext() sees
        // these settings.
        sdkContext = sdk;

        for (Class<?> type : COMPONENTS) {
            if (!type.isAnnotationPresent(Component.class))
                continue;
            try {
                ExportedService.register(type.getConstructor(SDKContext.class).newInstance(sdk));
            } catch (ReflectiveOperationException exception) {
                // Init stops here; components built before this one stay registered.
                throw new IllegalStateException("cannot create " + type.getName(), exception);
            }
        }
        // Posted only after every route is registered, so a listener can navigate at once.
        EventBus.getInstance().post("SDK_INIT_COMPLETE");
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static SDKContext getSDKContext() {
        return sdkContext;
    }
}

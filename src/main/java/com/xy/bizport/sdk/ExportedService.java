package com.xy.bizport.sdk;

import com.xy.bizport.androidcommon.route.RouteCallback;
import com.xy.bizport.androidcommon.route.RouteException;
import com.xy.bizport.sdk.annotation.Route;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Routes a path to the @Route method of a registered component. A handler is
 * (JSONObject, Map) or (JSONObject, Map, RouteCallback); one without a callback answers 0 with no
 * data once it returns.
 */
public class ExportedService {

    public static final int CODE_ROUTE_NOT_FOUND = 404;
    public static final int CODE_ROUTE_FAILED = 500;

    private static final String SYNC_CALL_TIMEOUT = "SYNC_CALL_TIMEOUT";
    private static final long DEFAULT_SYNC_TIMEOUT = 10000L;

    /**
     * One target per path. A later register for the same path replaces the earlier one, as a
     * second init does.
     */
    private static final Map<String, RouteTarget> routes = new ConcurrentHashMap<>();

    private static class RouteTarget {
        final Object component;
        final Method method;

        RouteTarget(Object component, Method method) {
            this.component = component;
            this.method = method;
        }
    }

    static void register(Object component) {
        // getMethods sees public methods only, inherited ones included; a non-public @Route method
        // is never registered.
        for (Method method : component.getClass().getMethods()) {
            Route route = method.getAnnotation(Route.class);
            if (route != null)
                routes.put(route.value(), new RouteTarget(component, method));
        }
    }

    public static JSONObject buildParams(Object... keysAndValues) {
        JSONObject params = new JSONObject();
        try {
            // Reads pairs, and an odd last item is dropped. Keys must be Strings, else
            // ClassCastException.
            for (int i = 0; i + 1 < keysAndValues.length; i += 2)
                params.put((String) keysAndValues[i], keysAndValues[i + 1]);
        } catch (JSONException exception) {
            throw new IllegalArgumentException(exception);
        }
        return params;
    }

    public static <T> void nav(String path, JSONObject data, Map<String, String> extend,
                               SDKCallback<T> callback) {
        // A null callback becomes a no-op, so handlers can always answer.
        RouteCallback<T> answer = callback != null ? callback : new RouteCallback<T>() {
            @Override
            public void call(int code, String message, T result) {
            }
        };
        RouteTarget target = routes.get(path);
        if (target == null) {
            answer.call(CODE_ROUTE_NOT_FOUND, "no route for " + path, null);
            return;
        }
        // Handlers always get a non-null map, so they may call containsKey on it directly.
        Map<String, String> ext = extend != null ? extend : new HashMap<String, String>();
        try {
            // A three-parameter handler answers through the callback itself, on any thread and at
            // any time. Other handlers are answered here right after they return.
            if (target.method.getParameterTypes().length == 3) {
                target.method.invoke(target.component, data, ext, answer);
            } else {
                target.method.invoke(target.component, data, ext);
                answer.call(0, "", null);
            }
        } catch (InvocationTargetException exception) {
            // An exception thrown in the handler answers 500 with its cause. A handler that
            // answered before throwing therefore answers twice.
            answer.call(CODE_ROUTE_FAILED, String.valueOf(exception.getCause()), null);
        } catch (IllegalAccessException exception) {
            answer.call(CODE_ROUTE_FAILED, String.valueOf(exception), null);
        }
    }

    /**
     * Waits for the answer at most SYNC_CALL_TIMEOUT ms from extend, else 10 s; a non-zero code
     * throws RouteException.
     */
    @SuppressWarnings("unchecked")
    public static <T> T nav(String path, JSONObject data, Map<String, String> extend)
            throws RouteException, TimeoutException {
        long timeout = DEFAULT_SYNC_TIMEOUT;
        // The value must parse as a long, in milliseconds. "0" gives up at once unless the handler
        // already answered on this thread.
        if (extend != null && extend.containsKey(SYNC_CALL_TIMEOUT))
            timeout = Long.parseLong(extend.get(SYNC_CALL_TIMEOUT));

        final CountDownLatch latch = new CountDownLatch(1);
        final Object[] answer = new Object[3];
        nav(path, data, extend, new SDKCallback<Object>() {
            @Override
            public void call(int code, String message, Object result) {
                // Only the first answer counts; later ones are dropped.
                if (latch.getCount() > 0) {
                    answer[0] = code;
                    answer[1] = message;
                    answer[2] = result;
                    latch.countDown();
                }
            }
        });
        try {
            // The latch orders the writes in the callback before the reads below.
            if (!latch.await(timeout, TimeUnit.MILLISECONDS))
                throw new TimeoutException(path + " gave no answer in " + timeout + " ms");
        } catch (InterruptedException exception) {
            Thread.currentThread().interrupt();
            throw new TimeoutException(path + " interrupted");
        }
        int code = (Integer) answer[0];
        if (code != 0)
            throw new RouteException(code, (String) answer[1]);
        // Unchecked: a result of another type fails with ClassCastException in the caller.
        return (T) answer[2];
    }
}

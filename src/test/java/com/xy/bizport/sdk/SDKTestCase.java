package com.xy.bizport.sdk;

import android.app.Application;
import android.os.Looper;

import com.xy.bizport.androidcommon.scheduler.Dispatcher;
import com.xy.bizport.sdk.internal.TestDatabase;
import com.xy.bizport.sdk.rcs.ParseRCSService;
import com.xy.bizport.server.StubSDKServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stub server on a copy of stubs/server-data and the SDK against it, as a host would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SDKTestCase {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    protected Application app;
    protected File data;
    protected StubSDKServer server;

    @Before
    public void startServer() throws IOException {
        app = RuntimeEnvironment.getApplication();
        // Each test gets its own copy, so writeData never changes stubs/.
        data = temp.newFolder("server-data");
        try (var files = Files.walk(new File("stubs/server-data").toPath())) {
            // Files.walk lists a folder before its contents, so directories exist before files are
            // copied into them.
            for (Path from : (Iterable<Path>) files::iterator) {
                Path to = data.toPath().resolve(new File("stubs/server-data").toPath().relativize(from).toString());
                if (Files.isDirectory(from))
                    Files.createDirectories(to);
                else
                    Files.copy(from, to);
            }
        }
        server = StubSDKServer.start(data);
    }

    @After
    public void stopServer() throws Exception {
        // Tasks still running could reach a closed server or the reset database, so the wait comes
        // first.
        awaitIdle();
        server.close();
        TestDatabase.reset();
    }

    /**
     * Waits until none of the SDK's pools has work queued or running, then drops its delayed work,
     * so that nothing this test started reaches the next one. Twice in a row is asked for, as a task
     * just taken from a queue is counted nowhere for a moment.
     */
    private static void awaitIdle() throws Exception {
        List<ThreadPoolExecutor> pools = new ArrayList<>();
        for (String name : new String[] {"NET", "IO", "DOWNLOAD"})
            pools.add((ThreadPoolExecutor) field(field(Schedulers.class, name), "executor"));
        Object parser = routeComponent(ParseRCSService.PATH_PARSE_MESSAGE);
        // The parser has its own pool, present only once the SDK has started.
        if (parser != null)
            pools.add((ThreadPoolExecutor) field(field(parser, "parseScheduler"), "executor"));
        long[] idleAt = {-1};
        waitFor(() -> {
            // Runs the Dispatcher's due work, so tasks it posts reach the pools before they are
            // counted.
            advance(0);
            long done = 0;
            boolean idle = true;
            for (ThreadPoolExecutor pool : pools) {
                done += pool.getCompletedTaskCount();
                idle &= pool.getTaskCount() == pool.getCompletedTaskCount();
            }
            // Settled only when all pools are idle and no task finished since the last idle poll.
            // Any busy poll resets the mark to -1.
            boolean settled = idle && idleAt[0] == done;
            idleAt[0] = idle ? done : -1;
            return settled;
        });
        // Drops delayed reruns, such as those of scheduled tasks, that the wait above does not
        // see.
        Dispatcher.handler().removeCallbacksAndMessages(null);
    }

    /** The object that serves a route, or null before the SDK has started. */
    protected static Object routeComponent(String path) throws Exception {
        Object route = ((Map<?, ?>) field(ExportedService.class, "routes")).get(path);
        return route == null ? null : field(route, "component");
    }

    protected static Object field(Object owner, String name) throws Exception {
        // A Class reads a static field. Fields are looked up on the exact class only, not its
        // superclasses.
        Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner instanceof Class ? null : owner);
    }

    protected void init(String... settings) {
        Map<String, String> map = new HashMap<>();
        // Put first, so a SERVER_URL in settings overrides it. An odd last item is dropped.
        map.put("SERVER_URL", server.url());
        for (int i = 0; i + 1 < settings.length; i += 2)
            map.put(settings[i], settings[i + 1]);
        BizportSDK.init(app, map);
    }

    protected void writeData(String name, String text) throws IOException {
        File file = new File(data, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    protected static Map<String, String> ext(String... keys) {
        Map<String, String> map = new HashMap<>();
        // Handlers only test whether a key is present, so the value is empty.
        for (String key : keys)
            map.put(key, "");
        return map;
    }

    /** Lets the SDK's delayed work (Dispatcher) run as if that much time had passed. */
    protected static void advance(long millis) {
        Looper looper = Dispatcher.handler().getLooper();
        // Robolectric runs the looper's tasks due within that time without waiting for real.
        shadowOf(looper).idleFor(Duration.ofMillis(millis));
    }

    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms and fails after 10 s. An exception from the condition ends the wait.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** A host callback that keeps the answer and tells whether it came on the calling thread. */
    public static class Answer<T> implements SDKCallback<T> {
        private final CountDownLatch done = new CountDownLatch(1);
        /**
         * The thread that builds the Answer counts as the caller.
         */
        private final Thread caller = Thread.currentThread();
        private volatile boolean onCaller;
        /**
         * -1 until answered. Fields other than onCaller are visible from another thread only after
         * await.
         */
        public int code = -1;
        public String message;
        public T data;

        @Override
        public void call(int code, String message, T data) {
            this.code = code;
            this.message = message;
            this.data = data;
            onCaller = Thread.currentThread() == caller;
            done.countDown();
        }

        public boolean answeredAtOnce() {
            return onCaller;
        }

        public Answer<T> await() throws InterruptedException {
            assertTrue("no answer", done.await(10, TimeUnit.SECONDS));
            return this;
        }
    }
}

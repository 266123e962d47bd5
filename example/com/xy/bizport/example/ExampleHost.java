package com.xy.bizport.example;

import android.content.Context;
import android.widget.TextView;

import com.xy.bizport.sdk.BizportSDK;
import com.xy.bizport.sdk.SDKCallback;
import com.xy.bizport.sdk.dynamicview.DynamicView;
import com.xy.bizport.sdk.rcs.ParseRCSService;
import com.xy.bizport.server.StubSDKServer;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The example host, run under Robolectric: starts the stub SDK server with the data in stubs/,
 * starts the SDK, parses one RCS message, shows it in a DynamicView and prints what it got; then
 * parses a message that is not RCS XML.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    private static final String MESSAGE = "<msg><media_type>card</media_type>"
            + "<pa_uuid>1252004010086@botplatform</pa_uuid><title>Your bill is ready</title>"
            + "<description>Amount due: 58.00</description></msg>";

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Closing the server at the end of the block stops it even when a step throws.
        try (StubSDKServer server = StubSDKServer.start(new File("stubs/server-data"))) {
            Map<String, String> settings = new HashMap<>();
            // SERVER_URL must be in the settings before init, as SDK requests are built on it.
            settings.put("SERVER_URL", server.url());
            BizportSDK.init(context, settings);

            Answer answer = parse("1001", MESSAGE);
            System.out.println("parse code: " + answer.code);
            System.out.println("parse result: " + answer.data);

            DynamicView view = new DynamicView(context);
            // The layout_id carried in the parse result picks the view, and the same result fills
            // in its values.
            view.inflate(answer.data.optString("layout_id"), answer.data);
            // The first child is expected to be a TextView; any other view type throws
            // ClassCastException.
            System.out.println("view text: " + ((TextView) view.getChildAt(0)).getText());

            Answer plain = parse("1002", "hello, this is a plain text message");
            System.out.println("plain text code: " + plain.code + " (" + plain.message + ")");
        }
    }

    private static Answer parse(String messageId, String content) throws InterruptedException {
        Answer answer = new Answer();
        ParseRCSService.parseMessage(messageId, "10086", content, System.currentTimeMillis(),
                new HashMap<String, String>(), answer);
        // Waits at most 10 s. The answer may come on another thread, and the latch makes the
        // fields written before countDown visible here.
        if (!answer.done.await(10, TimeUnit.SECONDS))
            throw new IllegalStateException("no answer for message " + messageId);
        return answer;
    }

    private static class Answer implements SDKCallback<JSONObject> {
        final CountDownLatch done = new CountDownLatch(1);
        int code;
        String message;
        JSONObject data;

        @Override
        public void call(int code, String message, JSONObject data) {
            this.code = code;
            this.message = message;
            this.data = data;
            done.countDown();
        }
    }
}

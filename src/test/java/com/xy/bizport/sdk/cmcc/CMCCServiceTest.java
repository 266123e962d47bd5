/*
 * Tests the short-link service against the stub server from the base test case. A URL is completed
 * with a token, its text is fetched, kept in memory and saved in the short-link table. A failed
 * fetch is saved with its status code, and the server is asked again after a cache clear or a
 * connectivity broadcast. Before each test, init() runs and the body for path abc123 is written,
 * so fetches of that link succeed. The last test checks red packets, point reports and complaints,
 * each once with valid input and once with an empty required argument.
 */
package com.xy.bizport.sdk.cmcc;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.xy.bizport.androidcommon.bus.Event;
import com.xy.bizport.androidcommon.bus.EventBus;
import com.xy.bizport.sdk.SDKTestCase;
import com.xy.bizport.sdk.cmcc.repository.ShortLinkRepository;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CMCCServiceTest extends SDKTestCase {

    /**
     * Sender number passed to every short-link request and to clearCache and loadToCache, so all
     * of them name the same sender.
     */
    private static final String PHONE = "10658";

    @Before
    public void start() throws Exception {
        init();
        // Gives the stub server a body for path abc123; the tests expect 404 for paths such as
        // zzzz99 and back42 until data is written for them.
        writeData("abc123", "Your code is 1234");
    }

    /**
     * Starts a request stamped with the current time and no extra options, and returns the pending
     * answer without waiting. Callers either await it or check answeredAtOnce, which these tests
     * treat as a hit in the memory cache.
     */
    private static Answer<String> request(String url) {
        Answer<String> answer = new Answer<>();
        CMCCService.requestShortLink(PHONE, url, System.currentTimeMillis(), null, answer);
        return answer;
    }

    /**
     * Reads the code column of the saved row for the URL: 0 after a successful fetch, the HTTP
     * status such as 404 after a failed one.
     */
    private static int storedCode(String url) throws Exception {
        return new ShortLinkRepository().findByURL(url).getInt("code");
    }

    @Test
    public void urlsGetTokensAndShortLinksAreRecognised() {
        String url = "https://t.example/abc123?a=1";
        String completed = CMCCService.completeURL(url, null);
        // The URL already has a query, so the token is appended with & and must be 32 lowercase
        // hex characters.
        assertTrue(completed, completed.matches("https://t\\.example/abc123\\?a=1&token=[0-9a-f]{32}"));
        // Passing a sim_id option changes the token, so the same URL completes differently.
        assertNotEquals(completed, CMCCService.completeURL(url, Collections.singletonMap("sim_id", "2")));

        assertTrue(CMCCService.isShortLink("http://t.example/Ab12"));
        // A path with more than one segment is not taken as a short link.
        assertFalse(CMCCService.isShortLink("http://t.example/a/b12"));
    }

    @Test
    public void shortLinksAreFetchedCachedStoredAndFailuresAskedAgain() throws Exception {
        String url = server.url() + "/abc123";
        Answer<String> first = request(url).await();
        assertEquals(0, first.code);
        assertEquals("Your code is 1234", first.data);
        assertEquals(0, storedCode(url));
        // The second request for the same URL is answered at once, with no fetch.
        assertTrue(request(url).answeredAtOnce());

        String missing = server.url() + "/zzzz99";
        assertEquals(404, request(missing).await().code);
        // A failure is saved with its status code rather than dropped.
        assertEquals(404, storedCode(missing));
        writeData("zzzz99", "now here");
        // Clearing the cache lets the next request for the failed link reach the server again,
        // which now returns the new text.
        CMCCService.clearCache(PHONE, null);
        Answer<String> again = request(missing).await();
        assertEquals(0, again.code);
        assertEquals("now here", again.data);
    }

    @Test
    public void cacheIsClearedAndLoadedFromTheDatabase() throws Exception {
        String url = server.url() + "/abc123";
        request(url).await();
        CMCCService.clearCache(PHONE, null);
        Answer<String> cleared = request(url).await();
        // With memory cleared, the answer is not ready at once but still carries the text.
        assertFalse(cleared.answeredAtOnce());
        assertEquals("Your code is 1234", cleared.data);

        CMCCService.clearCache(PHONE, null);
        // loadToCache refills memory from the saved rows, so the next request is answered at once.
        CMCCService.loadToCache(PHONE, null);
        assertTrue(request(url).answeredAtOnce());
    }

    @Test
    public void failedLinksAreRetriedWhenTheNetworkComesBack() throws Exception {
        String url = server.url() + "/back42";
        assertEquals(404, request(url).await().code);
        writeData("back42", "retried");
        AtomicReference<Event<Object>> success = new AtomicReference<>();
        // Registered before the broadcast so the success event from the retry cannot be missed.
        EventBus.getInstance().registerOnce(CMCCService.EVENT_REQUEST_SUCCESS, success::set);

        // The connectivity broadcast triggers the retry. idle() runs the receiver on the main
        // looper, and advance(2000) moves the test clock so a delayed retry can run.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        advance(2000);
        waitFor(() -> success.get() != null);
        // The success event carries a JSON object whose content is the refetched text, and the
        // saved code changes from 404 to 0.
        assertEquals("retried", ((JSONObject) success.get().getData()).getString("content"));
        assertEquals(0, storedCode(url));
    }

    @Test
    public void redPacketsPointsAndComplaints() throws Exception {
        Answer<JSONObject> before = new Answer<>();
        CMCCService.requestRedPacketInfo("p1", null, before);
        // The same packet id reads unopened before getRedPacket and grabbed after it, so the grab
        // changes what later info requests see.
        assertEquals("unopened", before.await().data.getString("status"));
        Answer<JSONObject> grabbed = new Answer<>();
        CMCCService.getRedPacket("p1", null, grabbed);
        assertEquals("grabbed", grabbed.await().data.getString("status"));
        Answer<JSONObject> after = new Answer<>();
        CMCCService.requestRedPacketInfo("p1", null, after);
        assertEquals("grabbed", after.await().data.getString("status"));
        Answer<JSONObject> noId = new Answer<>();
        // An empty packet id answers a nonzero code.
        CMCCService.getRedPacket("", null, noId);
        assertNotEquals(0, noId.await().code);

        Answer<Boolean> point = new Answer<>();
        CMCCService.reportPointInfo("3", "m1", PHONE, point);
        assertEquals(0, point.await().code);
        Answer<Boolean> noPoint = new Answer<>();
        // An empty point value is refused with a nonzero code.
        CMCCService.reportPointInfo("", "m1", PHONE, noPoint);
        assertNotEquals(0, noPoint.await().code);

        Answer<JSONObject> complaint = new Answer<>();
        CMCCService.sendComplaint(PHONE, "m1", "http://t.example/x1y2", "text", "spam", null, complaint);
        assertEquals(0, complaint.await().code);
        Answer<JSONObject> noType = new Answer<>();
        // An empty complaint type is refused with a nonzero code.
        CMCCService.sendComplaint(PHONE, "m1", "http://t.example/x1y2", "text", "", null, noType);
        assertNotEquals(0, noType.await().code);
    }
}

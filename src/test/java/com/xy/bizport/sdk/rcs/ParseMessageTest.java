/*
 * Tests parsing of RCS message content, in XML or JSON, into a JSON result that gains a layout id,
 * public account name, logo and highlight from the stub server. Results are kept in memory per
 * message and in a table keyed by the md5 of the content, so a repeated request is answered
 * without parsing again. syncResult, removeResult, clearCache and loadToCache change those stores.
 * One-shot listeners registered before a call check the success and failure events. The extend
 * flags built by ext switch off the layout or public info lookup, allow a layout the server lacks,
 * or select the transparent logo.
 */
package com.xy.bizport.sdk.rcs;

import com.xy.bizport.androidcommon.bus.Event;
import com.xy.bizport.androidcommon.bus.EventBus;
import com.xy.bizport.androidcommon.bus.FaultEvent;
import com.xy.bizport.androidcommon.route.RouteException;
import com.xy.bizport.androidcommon.util.cipher.CipherUtils;
import com.xy.bizport.sdk.SDKTestCase;
import com.xy.bizport.sdk.rcs.repository.RCSCacheRepository;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class ParseMessageTest extends SDKTestCase {

    /**
     * Sender number passed to every parse, so cache calls made with it address the same results.
     */
    private static final String PHONE = "10086";

    /**
     * Builds the smallest XML message the tests need: media type, public account uuid and title.
     */
    static String xml(String mediaType, String paUuid, String title) {
        return "<msg><media_type>" + mediaType + "</media_type><pa_uuid>" + paUuid
                + "</pa_uuid><title>" + title + "</title></msg>";
    }

    /**
     * Starts a parse and returns the answer without waiting, so answeredAtOnce can tell a memory
     * hit from a real parse.
     */
    private static Answer<JSONObject> parse(String messageId, String content, Map<String, String> extend) {
        Answer<JSONObject> answer = new Answer<>();
        ParseRCSService.parseMessage(messageId, PHONE, content, 1000L, extend, answer);
        return answer;
    }

    /**
     * Registers a one-shot listener and returns its holder; the holder stays null if the event is
     * never posted, which one test uses to show that no parse ran.
     */
    private static AtomicReference<Event<Object>> listen(String event) {
        AtomicReference<Event<Object>> posted = new AtomicReference<>();
        EventBus.getInstance().registerOnce(event, posted::set);
        return posted;
    }

    @Before
    public void start() {
        init();
    }

    @Test
    public void rawNotificationIsParsedWithLayoutAndPublicInfo() throws Exception {
        Answer<JSONObject> answer = new Answer<>();
        // The result's pa_uuid is 10086, so the uuid is cut down from its longer form before
        // public info is looked up.
        ParseRCSService.parseNotification(xml("card", "1252004010086@botplatform", "Bill"), null, answer);
        JSONObject result = answer.await().data;
        assertEquals(0, answer.code);
        assertEquals("card_general", result.getString("layout_id"));
        assertEquals("Mobile Service", result.getString("pa_name"));
        assertEquals("10086", result.getString("pa_uuid"));

        Answer<JSONObject> broken = new Answer<>();
        // Content that is neither valid XML nor valid JSON answers CODE_INVALID_MESSAGE.
        ParseRCSService.parseNotification("{not json", null, broken);
        assertEquals(ParseRCSService.CODE_INVALID_MESSAGE, broken.await().code);
    }

    @Test
    public void notificationIsSavedByContentAndPostsItsEvent() throws Exception {
        String content = xml("card", "10086", "Saved");
        AtomicReference<Event<Object>> success = listen(ParseRCSService.EVENT_PARSE_SUCCESS);
        // The synchronous form returns the result, posts it with the success event, and saves the
        // message id in the row keyed by the content's md5.
        JSONObject result = ParseRCSService.parseNotification(PHONE, "n1", content, 1000L, null);
        assertEquals("Saved", result.getString("title"));
        assertEquals("n1", result.getString(ParseRCSServiceImpl.PERSIST_MESSAGE_ID));
        assertEquals(result, success.get().getData());
        assertEquals("n1", new RCSCacheRepository().findByMD5(CipherUtils.md5(content)).getString("messageId"));

        AtomicReference<Event<Object>> failed = listen(ParseRCSService.EVENT_PARSE_FAILED);
        try {
            // Content that cannot be parsed throws, posts a FaultEvent carrying the code and the
            // raw content, and is still saved under its md5.
            ParseRCSService.parseNotification(PHONE, "n2", "plain text", 1000L, null);
            fail();
        } catch (RouteException expected) {
            assertEquals(ParseRCSService.CODE_INVALID_MESSAGE, expected.getCode());
        }
        assertEquals(ParseRCSService.CODE_INVALID_MESSAGE, ((FaultEvent) failed.get()).getCode());
        assertEquals("plain text", failed.get().getData());
        assertNotNull(new RCSCacheRepository().findByMD5(CipherUtils.md5("plain text")));
    }

    @Test
    public void messageIsParsedOnceThenAnsweredFromMemoryAndFromTheDatabase() throws Exception {
        String content = xml("card", "1252004010086@botplatform", "Cached");
        Answer<JSONObject> first = parse("m1", content, null).await();
        assertEquals(0, first.code);
        assertEquals("card_general", first.data.getString("layout_id"));
        assertEquals("Mobile Service", first.data.getString("pa_name"));
        // highlight and pa_logo come from the stub server's public info; the logo path is the bare
        // number followed by _rect.png.
        assertEquals("#0085D0", first.data.getString("highlight"));
        assertEquals(server.url() + "/publicinfo/logo/10086_rect.png", first.data.getString("pa_logo"));

        Answer<JSONObject> again = parse("m1", content, null);
        // The same message id with the same content is answered at once from memory.
        assertTrue(again.answeredAtOnce());
        assertEquals("Cached", again.data.getString("title"));

        AtomicReference<Event<Object>> parsed = listen(ParseRCSService.EVENT_PARSE_SUCCESS);
        // A new id with the same content reuses the saved result. The answer carries the new id,
        // no success event is posted, and the saved row's messageId becomes m2.
        Answer<JSONObject> sameContent = parse("m2", content, null).await();
        assertEquals("m2", sameContent.data.getString(ParseRCSServiceImpl.PERSIST_MESSAGE_ID));
        assertNull("answered without parsing again", parsed.get());
        assertEquals("m2", new RCSCacheRepository().findByMD5(CipherUtils.md5(content)).getString("messageId"));
    }

    @Test
    public void jsonMessagesAndTheIgnoreFlags() throws Exception {
        Answer<JSONObject> json = parse("j1", "{\"media_type\":\"card\",\"pa_uuid\":\"10086\"}", null).await();
        assertEquals(0, json.code);
        assertEquals("card_general", json.data.getString("layout_id"));
        assertEquals("Mobile Service", json.data.getString("pa_name"));

        // IGNORE_LAYOUT and IGNORE_PUBINFO skip both lookups, so a media type with no layout still
        // succeeds, and the result has neither field.
        Answer<JSONObject> bare = parse("j2", xml("nolayout", "10086", "t"), ext("IGNORE_LAYOUT", "IGNORE_PUBINFO")).await();
        assertEquals(0, bare.code);
        assertFalse(bare.data.has("layout_id"));
        assertFalse(bare.data.has("pa_name"));

        assertEquals(ParseRCSService.CODE_INVALID_MESSAGE, parse("j3", "{broken", null).await().code);
        // Plain text is refused just as broken JSON is.
        assertEquals(ParseRCSService.CODE_INVALID_MESSAGE, parse("j4", "plain text", null).await().code);
    }

    @Test
    public void layoutsMissingOnTheServerAnswer204UnlessAsync() throws Exception {
        // The server has no nolayout file, so without flags the parse fails with
        // CODE_UI_RESOURCE_NOT_FOUND.
        Answer<JSONObject> missing = parse("l1", xml("nolayout", "10086", "t"), null).await();
        assertEquals(ParseRCSService.CODE_UI_RESOURCE_NOT_FOUND, missing.code);

        // With ASYNC_LAYOUT the parse succeeds and names the layout as media type plus _general,
        // even though the file is absent.
        Answer<JSONObject> async = parse("l2", xml("nolayout", "10086", "t2"), ext("ASYNC_LAYOUT")).await();
        assertEquals(0, async.code);
        assertEquals("nolayout_general", async.data.getString("layout_id"));
    }

    @Test
    public void publicInfoOfAgentMessagesTransparentLogosAndUnknownNumbers() throws Exception {
        JSONObject agent = parse("p1", "<msg><media_type>card</media_type><agent> XIAOYUAN </agent>"
                + "<pa_logo>own.png</pa_logo><pa_uuid>95588</pa_uuid></msg>", null).await().data;
        // A pa_logo given in the message is resolved against the server's logo path; with an agent
        // element the result has no pa_name, though 95588 gets one below.
        assertEquals(server.url() + "/publicinfo/logo/own.png", agent.getString("pa_logo"));
        assertFalse(agent.has("pa_name"));

        // TRANSPARENT_LOGO selects the _circle logo instead of _rect, and the @host suffix is
        // dropped before the lookup.
        JSONObject transparent = parse("p2", xml("card", "95588@host", "t"), ext("TRANSPARENT_LOGO")).await().data;
        assertEquals("City Bank", transparent.getString("pa_name"));
        assertEquals(server.url() + "/publicinfo/logo/95588_circle.png", transparent.getString("pa_logo"));

        // A number the server has no public info for gives a result without pa_name.
        JSONObject unknown = parse("p3", xml("card", "12345", "t"), null).await().data;
        assertFalse(unknown.has("pa_name"));
    }

    @Test
    public void resultsAreSyncedRemovedLoadedAndCleared() throws Exception {
        String content = xml("card", "10086", "Original");
        JSONObject result = parse("5", content, null).await().data;

        // syncResult writes this changed copy to the saved row and to memory, so the next parse of
        // id 5 is answered with it at once.
        JSONObject changed = new JSONObject(result.toString()).put("title", "Changed");
        ParseRCSService.syncResult(changed, null);
        assertTrue(new RCSCacheRepository().findByMD5(CipherUtils.md5(content)).getString("result").contains("Changed"));
        assertEquals("Changed", parse("5", content, null).data.getString("title"));

        String other = xml("card", "10086", "Other");
        parse("6", other, null).await();
        // The message ids are numeric strings because removeResult takes integer ids. Memory is
        // emptied at once, but the saved row for the other content goes away later, hence the
        // wait.
        ParseRCSService.removeResult(PHONE, Set.of(5, 6), null);
        assertFalse(parse("5", content, null).await().answeredAtOnce());
        waitFor(() -> new RCSCacheRepository().findByMD5(CipherUtils.md5(other)) == null);

        // clearCache empties memory, so the next parse is not answered at once.
        ParseRCSService.clearCache(PHONE, null);
        assertFalse(parse("5", content, null).await().answeredAtOnce());

        ParseRCSService.clearCache(PHONE, null);
        // loadToCache refills memory from the saved rows, so the parse is answered at once.
        ParseRCSService.loadToCache(PHONE, null);
        assertTrue(parse("5", content, null).answeredAtOnce());
    }
}

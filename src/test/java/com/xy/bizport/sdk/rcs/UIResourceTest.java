/*
 * Tests how layout files reach the ui assets folder. A daily update reads the server's list in
 * resources.json, records each row in the UI resource table, downloads the files and raises the
 * stored layout version. Rows whose file could not be fetched are retried later, and a layout that
 * is still absent can also be requested while a message is parsed. Timed retries are driven by
 * advancing the test clock and waiting for a file or table row to change.
 */
package com.xy.bizport.sdk.rcs;

import com.xy.bizport.androidcommon.db.criteria.Criteria;
import com.xy.bizport.androidcommon.scheduler.Dispatcher;
import com.xy.bizport.sdk.BizportSDK;
import com.xy.bizport.sdk.SDKTestCase;
import com.xy.bizport.sdk.rcs.dao.UIResourceDao;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UIResourceTest extends SDKTestCase {

    /**
     * Folder the layouts are downloaded into, the same one the dynamic view tests read from.
     */
    private File ui() {
        return BizportSDK.getSDKContext().getAssetsResolver().resolvePath("ui");
    }

    /**
     * Stored layout version: the tests expect 1 before a successful update and 2 after one.
     */
    private String version() {
        return BizportSDK.getSDKContext().getString("DUOQU_UI_LAYOUT_VERSION");
    }

    /**
     * Adds one layout row to the server's list, with an empty md5, version 1, and the file served
     * under /files.
     */
    private void addServerRow(String code, String file) throws Exception {
        JSONArray rows = new JSONArray(new String(Files.readAllBytes(new File(data, "resources.json").toPath())));
        rows.put(new JSONObject().put("code", code).put("serviceType", "general").put("type", "layout")
                .put("url", "/files/" + file).put("md5", "").put("v", "1"));
        writeData("resources.json", rows.toString());
    }

    private static int parseCode(String mediaType) throws Exception {
        Answer<org.json.JSONObject> answer = new Answer<>();
        // The media type also serves as the message id; the layout looked up is the media type
        // followed by _general.
        ParseRCSService.parseMessage(mediaType, "10086", ParseMessageTest.xml(mediaType, "10086", "t"), 1L, null, answer);
        return answer.await().code;
    }

    @Test
    public void dailyUpdateDownloadsNewRowsAndRaisesTheVersion() throws Exception {
        init();
        waitFor(() -> "2".equals(version()) && new File(ui(), "card_pay").isFile());
        assertEquals("{pa_name} payment: {amount}\n{title}",
                new String(Files.readAllBytes(new File(ui(), "card_pay").toPath())));
    }

    @Test
    public void aFileThatTheDailyUpdateFailsToDownloadIsRetried() throws Exception {
        // Deleting the file the list points at makes the update record the pay row as not
        // downloaded, while the version is still raised.
        File pay = new File(data, "files/card_pay");
        String layout = new String(Files.readAllBytes(pay.toPath()));
        assertTrue(pay.delete());
        init();
        Criteria payRow = Criteria.equals(UIResourceDao.KEY_SERVICE_TYPE, "pay");
        waitFor(() -> "2".equals(version()) && new UIResourceDao().query(payRow).get(0).getInt(UIResourceDao.KEY_RES_DOWNLOADED) == 0);

        writeData("files/card_pay", layout);
        waitFor(() -> {
            // Each check moves the clock one minute, so the retry becomes due without a guessed
            // total.
            advance(60 * 1000L);
            return new File(ui(), "card_pay").isFile();
        });
    }

    @Test
    public void failedUpdateIsRetriedAfterAnHour() throws Exception {
        File rows = new File(data, "resources.json");
        File kept = new File(data, "resources.kept");
        // Hiding the list makes the first update fail.
        assertTrue(rows.renameTo(kept));
        init();
        advance(2000);
        // Waits until a retry is scheduled on the dispatcher's looper; 59 minutes later the
        // version is still 1, so the retry has not yet run.
        waitFor(() -> shadowOf(Dispatcher.handler().getLooper()).getNextScheduledTaskTime().toMillis() > 0);
        advance(59 * 60 * 1000L);
        assertEquals("1", version());

        assertTrue(kept.renameTo(rows));
        // One more minute reaches the hour, and the retry succeeds now that the list is back.
        advance(60 * 1000L);
        waitFor(() -> "2".equals(version()));
    }

    @Test
    public void missingLayoutsAreRequestedOnDemandAndStayInTheUiFolder() throws Exception {
        addServerRow("coupon", "coupon_general");
        writeData("files/coupon_general", "{title}");
        // A code with parent-directory segments that still points at a real file on the server.
        addServerRow("../../escape", "coupon_general");
        init();

        assertEquals(0, parseCode("coupon"));
        // The fetch made during the parse downloads the layout, so the parse succeeds.
        assertTrue(new File(ui(), "coupon_general").isFile());

        assertEquals(ParseRCSService.CODE_UI_RESOURCE_NOT_FOUND, parseCode("../../escape"));
        // The escaping code is refused, and no file is written at the path it would resolve to
        // outside the ui folder.
        assertFalse(new File(ui(), "../../escape_general").exists());
    }

    @Test
    public void rowsLeftPartialAreDownloadedByTheRetry() throws Exception {
        addServerRow("notice", "notice_general");
        init();
        // No file is served yet, so the on-demand fetch fails and the row stays with downloaded
        // set to 0.
        assertEquals(ParseRCSService.CODE_UI_RESOURCE_NOT_FOUND, parseCode("notice"));
        Criteria notice = Criteria.equals(UIResourceDao.KEY_CODE, "notice");
        assertEquals(0, new UIResourceDao().query(notice).get(0).getInt(UIResourceDao.KEY_RES_DOWNLOADED));

        writeData("files/notice_general", "{title}");
        // Five minutes on, the retry fetches the file that is now served and marks the row as
        // downloaded.
        advance(5 * 60 * 1000L);
        waitFor(() -> new File(ui(), "notice_general").isFile());
        waitFor(() -> new UIResourceDao().query(notice).get(0).getInt(UIResourceDao.KEY_RES_DOWNLOADED) == 1);
    }
}

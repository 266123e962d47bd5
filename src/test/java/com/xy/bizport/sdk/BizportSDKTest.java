package com.xy.bizport.sdk;

import android.database.Cursor;
import android.widget.FrameLayout;

import com.xy.bizport.androidcommon.db.criteria.Criteria;
import com.xy.bizport.androidcommon.route.RouteException;
import com.xy.bizport.sdk.cmcc.CMCCService;
import com.xy.bizport.sdk.dynamicview.DynamicViewService;
import com.xy.bizport.sdk.internal.RCSDatabaseManager;
import com.xy.bizport.sdk.rcs.ParseRCSService;
import com.xy.bizport.sdk.rcs.dao.UIResourceDao;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class BizportSDKTest extends SDKTestCase {

    @Test
    public void initMakesComponentsSeedsAndCompilesBundledLayoutsAndCreatesTables() throws Exception {
        init();

        File ui = BizportSDK.getSDKContext().getAssetsResolver().resolvePath("ui");
        // The bundled layout must have been copied into the runtime "ui" folder.
        assertTrue(new File(ui, "card_general").isFile());
        List<JSONObject> seeded = new UIResourceDao().query(Criteria.equals(UIResourceDao.KEY_CODE, "card")
                .and(Criteria.equals(UIResourceDao.KEY_SERVICE_TYPE, "general")));
        assertEquals(1, seeded.size());
        assertEquals(1, seeded.get(0).getInt(UIResourceDao.KEY_RES_DOWNLOADED));
        assertNotNull(DynamicViewService.inflate(app, new FrameLayout(app), "card_general"));
        assertTrue(CMCCService.isShortLink("https://t.example/abc123"));

        Answer<JSONObject> answer = new Answer<>();
        ParseRCSService.parseNotification("{\"title\":\"hi\"}", ext("IGNORE_LAYOUT"), answer);
        assertEquals(0, answer.await().code);
        assertEquals("hi", answer.data.getString("title"));

        ParseRCSService.loadToCache("10086", null);
        CMCCService.loadToCache("10086", null);
        TreeSet<String> tables = new TreeSet<>();
        try (Cursor cursor = RCSDatabaseManager.getInstance().getDatabase()
                .rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null)) {
            while (cursor.moveToNext())
                tables.add(cursor.getString(0));
        }
        // containsAll allows other tables. The set in the message shows what exists when the check
        // fails.
        assertTrue(tables.toString(), tables.containsAll(List.of("tb_rcs_cache", "tb_short_link", "tb_ui_resource")));
    }

    @Test
    public void compatModeLoadsTheIPPushEngine() {
        init();
        assertTrue(ShadowLog.getLogsForTag("IPPushEngine").isEmpty());
        // Settings persist in SharedPreferences, so the init without COMPAT_MODE has to come
        // first. Once "true" is stored, a plain init would keep it.
        init("COMPAT_MODE", "true");
        assertEquals("started", ShadowLog.getLogsForTag("IPPushEngine").get(0).msg);
    }

    @Test
    public void routerAnswersUnknownPathsHandlersWithoutCallbackAndTimeouts() throws Exception {
        init();
        Answer<Object> unknown = new Answer<>();
        ExportedService.nav("no/such/path", new JSONObject(), null, unknown);
        // Checked without await, as an unknown path is answered on the calling thread.
        assertEquals(ExportedService.CODE_ROUTE_NOT_FOUND, unknown.code);
        try {
            ExportedService.nav("no/such/path", new JSONObject(), null);
            fail();
        } catch (RouteException expected) {
            assertEquals(ExportedService.CODE_ROUTE_NOT_FOUND, expected.getCode());
        }

        Answer<Object> noCallback = new Answer<>();
        ExportedService.nav(ParseRCSService.PATH_CLEAR_CACHE, new JSONObject(), null, noCallback);
        // Also checked without await: a handler without a callback is answered on this thread as
        // soon as it returns.
        assertEquals(0, noCallback.code);

        // The decrypt waits for the key manager's lock, held here, so no answer can come in time.
        Object decryptor = field(routeComponent(ParseRCSService.PATH_DECRYPT), "decryptor");
        synchronized (decryptor) {
            try {
                // A timeout of "0" makes the sync call give up at once.
                ParseRCSService.decryptMessage(ExportedService.buildParams("t", "unknown", "c", "x"),
                        Collections.singletonMap("SYNC_CALL_TIMEOUT", "0"));
                fail();
            } catch (TimeoutException expected) {
            }
        }
    }
}

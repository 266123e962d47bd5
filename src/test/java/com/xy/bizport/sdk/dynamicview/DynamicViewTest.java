/*
 * Tests the dynamic card view and the engine behind it. A layout id is resolved to a file in the
 * ui assets folder, filled with values from a JSON card, and shown as a single child that reports
 * clicks together with the bound data. Views are reused between DynamicViews of one activity. The
 * engine loader stops handing out an engine while its module class loader cannot load it and
 * recovers when it can. Image, cache and theme settings made before init() must reach the engine.
 */
package com.xy.bizport.sdk.dynamicview;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.xy.bizport.dynamicview.api.HttpCacheProxy;
import com.xy.bizport.dynamicview.api.ImageLoader;
import com.xy.bizport.dynamicview.api.ThemeManager;
import com.xy.bizport.sdk.BizportSDK;
import com.xy.bizport.sdk.ExportedService;
import com.xy.bizport.sdk.SDKTestCase;
import com.xy.bizport.sdk.internal.service.SDKContext;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class DynamicViewTest extends SDKTestCase {

    /**
     * Values the layouts refer to: card_general uses pa_name, title and description, and card_pay
     * uses pa_name, amount and title, as the expected texts show.
     */
    private static final JSONObject CARD = ExportedService.buildParams(
            "pa_name", "Mobile Service", "title", "Bill", "description", "Due", "amount", "58");

    /**
     * The inflated content is the view's first child; reading it as a TextView works for the
     * plain-text layouts used here.
     */
    private static String text(DynamicView view) {
        return ((TextView) view.getChildAt(0)).getText().toString();
    }

    @Test
    public void inflatesByLayoutIdBindsDataAndFiresActions() throws Exception {
        init();
        DynamicView view = new DynamicView(app);
        AtomicReference<JSONObject> action = new AtomicReference<>();
        view.setActionListener((clicked, data) -> action.set(data));

        assertTrue(view.inflate("card_general", CARD));
        // Each placeholder in the layout text is replaced by the card value of the same name.
        assertEquals("Mobile Service: Bill\nDue", text(view));
        view.getChildAt(0).performClick();
        // The listener receives the very JSONObject that was inflated, not a copy.
        assertSame(CARD, action.get());

        // An unknown layout id makes inflate return false instead of throwing.
        assertFalse(view.inflate("no_such_layout", CARD));
    }

    @Test
    public void viewsAreRecycledWithinAnActivityOnALayoutChange() throws Exception {
        init();
        File ui = BizportSDK.getSDKContext().getAssetsResolver().resolvePath("ui");
        // card_pay arrives through the background update after init, so the test waits for the
        // file before inflating it.
        waitFor(() -> new File(ui, "card_pay").isFile());
        // The DynamicViews all get one real Activity as context, because the test covers reuse
        // within an activity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        DynamicView first = new DynamicView(activity);
        first.inflate("card_general", CARD);
        View general = first.getChildAt(0);
        // Switching layouts replaces the child, so there is still exactly one, and the released
        // card_general view becomes free for reuse.
        assertTrue(first.inflate("card_pay", CARD));
        assertEquals("Mobile Service payment: 58\nBill", text(first));
        assertEquals(1, first.getChildCount());

        DynamicView second = new DynamicView(activity);
        second.inflate("card_general", CARD);
        // The next card_general inflate in the same activity gets back the very view that was
        // released.
        assertSame(general, second.getChildAt(0));
        DynamicView third = new DynamicView(activity);
        third.inflate("card_general", CARD);
        // Only one view was released, so the third inflate has to build a new one.
        assertNotSame(general, third.getChildAt(0));
    }

    @Test
    public void anEngineThatFailsToLoadAfterAModuleUpdateIsNotHandedOut() throws Exception {
        ClassLoader modules = SDKContext.class.getClassLoader();
        AtomicReference<ClassLoader> current = new AtomicReference<>(modules);
        // The SDK context is subclassed so the test can swap the class loader the engine module is
        // loaded from.
        DynamicViewEngineLoader loader = new DynamicViewEngineLoader(new SDKContext(app) {
            @Override
            public ClassLoader getClassLoader(String module) {
                return current.get();
            }
        });
        File layout = temp.newFile("card_plain");
        Files.write(layout.toPath(), "{title}".getBytes());
        FrameLayout parent = new FrameLayout(app);
        assertNotNull(loader.inflate(app, parent, layout));

        // A class loader with no parent cannot find the engine classes, so loading the engine
        // fails.
        current.set(new ClassLoader(null) { });
        assertNull(loader.inflate(app, parent, layout));
        // Repeated calls keep returning null rather than a half-loaded engine.
        assertNull(loader.inflate(app, parent, layout));
        current.set(modules);
        // With the working class loader back, the engine loads again.
        assertNotNull(loader.inflate(app, parent, layout));
    }

    @Test
    public void settingsGivenBeforeTheStartReachTheEngine() throws Exception {
        ImageLoader images = new ImageLoader() { };
        HttpCacheProxy cache = new HttpCacheProxy() { };
        ThemeManager theme = new ThemeManager() { };
        // These are set before init(), when no engine exists yet, so the service has to hold them
        // and pass them on when it builds the engine.
        DynamicViewService.setImageLoader(images);
        DynamicViewService.setHttpCacheProxy(cache);
        DynamicViewService.setThemeManager(theme);
        init();

        // Reads private fields by reflection, first the service's static loader and then its
        // engine, to check that each setting is the same instance that was passed in.
        Object engine = field(field(DynamicViewService.class, "dynamicViewEngineLoader"), "engine");
        assertSame(images, field(engine, "imageLoader"));
        assertSame(cache, field(engine, "httpCacheProxy"));
        assertSame(theme, field(engine, "theme"));
    }
}

/*
 * A RelativeLayout that shows one dynamically inflated layout at a time and reuses child views by
 * layout id. When inflate is asked for a different layout, the current child is detached and
 * parked in an LRU cache of per-id view lists taken from LifecycleCacheManager. A cached view for
 * the new id is then reused, or else a new one is inflated through DynamicViewService, and the
 * result is bound to the JSON data.
 */
package com.xy.bizport.sdk.dynamicview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.LruCache;
import android.view.View;
import android.widget.RelativeLayout;

import com.xy.bizport.androidcommon.util.lifecycle.LifecycleCacheManager;
import com.xy.bizport.dynamicview.api.ActionListener;

import java.util.LinkedList;

import org.json.JSONObject;

public class DynamicView extends RelativeLayout {

    public static final String KEY_DYNAMIC_VIEW_CACHE = "DYNAMIC_VIEW_CACHE";

    private String layoutId;
    private ActionListener actionListener;
    private LruCache<String, LinkedList<View>> viewCache;

    public DynamicView(Context context) {
        this(context, null);
    }

    public DynamicView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DynamicView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public DynamicView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // The cache is looked up for this context under KEY_DYNAMIC_VIEW_CACHE with a size of 100;
        // both cache helpers tolerate it being null.
        this.viewCache = LifecycleCacheManager.get(context, KEY_DYNAMIC_VIEW_CACHE, 100);
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Example: showing "A" and asked for "B", the "A" child goes into the cache list for "A", then
     * a cached "B" is reused or a new one is inflated. Asked for "A" again, the current child is
     * kept and only rebound.
     */
    public boolean inflate(String layoutId, JSONObject data) {
        View view = getChildAt(0);
        if (this.layoutId != null && !this.layoutId.equals(layoutId) && view != null) {
            removeViewInLayout(view);
            putViewToCache(this.layoutId, view);
            view = null;
        }
        this.layoutId = layoutId;

        if (view == null) {
            view = getViewFromCache(this.layoutId);
            if (view == null) {
                // Unlike the cached branch, no addView follows, so the view is attached only if
                // the engine's inflate does so with this as parent. The action listener is set
                // only here; cached views keep the listener set when they were first inflated.
                view = DynamicViewService.inflate(getContext(), this, this.layoutId);
                if (view != null) {
                    DynamicViewService.setActionListener(view, this.actionListener);
                }
            } else {
                addView(view);
            }
        }
        if (view != null) {
            DynamicViewService.bindView(view, data);
        }
        return view != null;
    }

    private void putViewToCache(String layoutId, View view) {
        if(this.viewCache != null) {
            LinkedList<View> views = this.viewCache.get(layoutId);
            if (views == null) {
                views = new LinkedList<>();
                this.viewCache.put(layoutId, views);
            }
            views.add(view);
        }
    }

    private View getViewFromCache(String layoutId) {
        View view = null;
        if(this.viewCache != null) {
            LinkedList<View> views = this.viewCache.get(layoutId);
            if (views != null && !views.isEmpty()) {
                // pollFirst removes the view from its list, so a view is never both in the cache
                // and in a layout.
                view = views.pollFirst();
            }
        }
        return view;
    }
}

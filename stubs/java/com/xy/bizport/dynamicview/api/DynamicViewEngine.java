/*
 * Stand-in for the layout engine (com.xy.bizport.dynamicview), a renderer that is not rebuilt here;
 * written for this SDK from its callers: the engine as DynamicViewEngineLoader uses it.
 */
package com.xy.bizport.dynamicview.api;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;

import org.json.JSONObject;

public interface DynamicViewEngine {

    void compileAll(File path);

    void compile(File path);

    void setImageLoader(ImageLoader imageLoader);

    void setHttpCacheProxy(HttpCacheProxy httpCacheProxy);

    void setThemeManager(ThemeManager theme);

    View inflateWithId(Context context, ViewGroup parent, String layoutId);

    View inflate(Context context, ViewGroup parent, File path);

    void bindView(View view, JSONObject data);

    void setActionListener(View view, ActionListener listener);

    void dispose();
}

/*
 * Stand-in for the layout engine (com.xy.bizport.dynamicview), a renderer that is not rebuilt here;
 * written for this SDK from its callers: a layout file is a text with {key} marks,
 * compiled under its file name; a view is a TextView added to its parent, whose text is the layout
 * filled from the bound data; a click fires the action listener with that data. The host's image
 * loader, HTTP cache and theme are kept, not used.
 */
package com.xy.bizport.dynamicview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xy.bizport.androidcommon.util.IOUtils;
import com.xy.bizport.dynamicview.api.ActionListener;
import com.xy.bizport.dynamicview.api.DynamicViewEngine;
import com.xy.bizport.dynamicview.api.HttpCacheProxy;
import com.xy.bizport.dynamicview.api.ImageLoader;
import com.xy.bizport.dynamicview.api.ThemeManager;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class DynamicViewEngineImpl implements DynamicViewEngine {

    private static final Pattern MARK = Pattern.compile("\\{(\\w+)\\}");

    private final Map<String, String> layouts = new ConcurrentHashMap<>();
    private ImageLoader imageLoader;
    private HttpCacheProxy httpCacheProxy;
    private ThemeManager theme;

    private static class Binding {
        final String layout;
        JSONObject data = new JSONObject();

        Binding(String layout) {
            this.layout = layout;
        }
    }

    public DynamicViewEngineImpl(Context context) {
    }

    @Override
    public void compileAll(File path) {
        File[] files = path.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile())
                    compile(file);
            }
        }
    }

    @Override
    public void compile(File path) {
        try {
            layouts.put(path.getName(), IOUtils.readString(path));
        } catch (IOException ignore) {
        }
    }

    @Override
    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    @Override
    public void setHttpCacheProxy(HttpCacheProxy httpCacheProxy) {
        this.httpCacheProxy = httpCacheProxy;
    }

    @Override
    public void setThemeManager(ThemeManager theme) {
        this.theme = theme;
    }

    @Override
    public View inflateWithId(Context context, ViewGroup parent, String layoutId) {
        String layout = layouts.get(layoutId);
        if (layout == null)
            return null;
        TextView view = new TextView(context);
        view.setTag(new Binding(layout));
        parent.addView(view);
        return view;
    }

    @Override
    public View inflate(Context context, ViewGroup parent, File path) {
        compile(path);
        return inflateWithId(context, parent, path.getName());
    }

    @Override
    public void bindView(View view, JSONObject data) {
        Binding binding = (Binding) view.getTag();
        binding.data = data;
        Matcher mark = MARK.matcher(binding.layout);
        StringBuffer text = new StringBuffer();
        while (mark.find())
            mark.appendReplacement(text, Matcher.quoteReplacement(data.optString(mark.group(1))));
        mark.appendTail(text);
        ((TextView) view).setText(text.toString());
    }

    @Override
    public void setActionListener(View view, final ActionListener listener) {
        if (listener == null)
            return;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                listener.onAction(clicked, ((Binding) clicked.getTag()).data);
            }
        });
    }

    @Override
    public void dispose() {
        layouts.clear();
    }
}

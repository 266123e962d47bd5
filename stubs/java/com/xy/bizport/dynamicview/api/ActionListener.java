/*
 * Stand-in for the layout engine (com.xy.bizport.dynamicview), a renderer that is not rebuilt here;
 * written for this SDK from its callers: what the host is told when an action fires in a
 * view.
 */
package com.xy.bizport.dynamicview.api;

import android.view.View;

import org.json.JSONObject;

public interface ActionListener {
    void onAction(View view, JSONObject data);
}

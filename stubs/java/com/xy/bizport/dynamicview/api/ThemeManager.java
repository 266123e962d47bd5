/*
 * Stand-in for the layout engine (com.xy.bizport.dynamicview), a renderer that is not rebuilt here;
 * written for this SDK from its callers: a host service handed to the engine
 * (nothing calls into it here).
 */
package com.xy.bizport.dynamicview.api;

public interface ThemeManager {
}

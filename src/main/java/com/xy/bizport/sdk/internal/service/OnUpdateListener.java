package com.xy.bizport.sdk.internal.service;

public interface OnUpdateListener {
    /**
     * module and operation name what changed. Listeners are added through
     * SDKContext.addOnUpdateListener.
     */
    void onUpdate(String module, String operation);
}

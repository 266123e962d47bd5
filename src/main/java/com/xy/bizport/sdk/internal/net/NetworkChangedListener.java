package com.xy.bizport.sdk.internal.net;

public interface NetworkChangedListener {
    /**
     * state is true when the active network is connected, and false when there is none.
     */
    void onNetworkChanged(boolean state);
}

/*
 * Its construction hands the SDK context to DynamicViewService, creating the engine loader and
 * scheduling the ui compile.
 */
package com.xy.bizport.sdk.dynamicview;

import com.xy.bizport.sdk.annotation.Component;
import com.xy.bizport.sdk.internal.service.SDKContext;

@Component
public class DynamicViewServiceImpl {

    public DynamicViewServiceImpl(SDKContext context) {

        DynamicViewService.setContext(context);
    }
}

/*
 * Keeps the local table of UI layout and style resources current and fetches the files they list.
 * On construction it seeds the table from a bundled init.json through AssetIniter, then posts
 * UI_RESOURCE_UPDATE. Each scheduled run sends the highest stored version to the server, saves the
 * returned entries through the shared UIResourceRepository and passes them to the
 * UIResourceDownloadTask that shares that repository. requestResource asks for a single code and
 * service type on demand, using the same repository and download task.
 */
package com.xy.bizport.sdk.rcs;

import android.util.Log;

import com.xy.bizport.androidcommon.bus.EventBus;
import com.xy.bizport.androidcommon.functions.Action1;
import com.xy.bizport.androidcommon.http.HttpRequest;
import com.xy.bizport.androidcommon.http.RequestMethod;
import com.xy.bizport.androidcommon.http.body.JSONBody;
import com.xy.bizport.androidcommon.util.IOUtils;
import com.xy.bizport.androidcommon.util.LogManager;
import com.xy.bizport.sdk.Schedulers;
import com.xy.bizport.sdk.internal.net.JSONResponse;
import com.xy.bizport.sdk.internal.service.AssetIniter;
import com.xy.bizport.sdk.internal.service.SDKContext;
import com.xy.bizport.sdk.internal.service.SDKHttpRequestV2;
import com.xy.bizport.sdk.internal.service.SDKScheduledTask;
import com.xy.bizport.sdk.rcs.dao.UIResourceDao;
import com.xy.bizport.sdk.rcs.repository.UIResourceRepository;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class UIResourceUpdateTask extends SDKScheduledTask {

    private static final String URL_UPDATE = "/rcs/resources";
    private static final String URL_DOWNLOAD = "/rcs/resource/update";
    /**
     * Names under which the base task reads the update interval; the stored version is kept under
     * RESOURCE_VERSION.
     */
    private static final String RESOURCE_UPDATE_CYCLE = "UI_RESOURCE_UPDATE_CYCLE";
    private static final String RESOURCE_VERSION = "DUOQU_UI_LAYOUT_VERSION";

    private UIResourceRepository resourceRepository;
    private UIResourceDownloadTask downloadTask;

    public UIResourceUpdateTask(final SDKContext context) {
        // Runs on the network scheduler once every 24 hours (24 * 60 * 60 * 1000 = 86,400,000 ms),
        // with a one-hour retry interval (3,600,000 ms).
        super(context, Schedulers.net(), 24 * 60 * 60 * 1000);
        setRetryInterval(60 * 60 * 1000);

        resourceRepository = new UIResourceRepository();
        // The download task gets this same repository, so the entries saved here are the ones it
        // works from.
        downloadTask = new UIResourceDownloadTask(context, resourceRepository);
        new AssetIniter("duoqu_ui_layout", "ui", new Action1<File>() {
            @Override
            public void call(File dir) {
                File json = new File(dir, "init.json");
                try {
                    // Any failure, whether reading, parsing or saving, lands in the catch, which
                    // deletes init.json and posts no event.
                    JSONArray models = new JSONArray(IOUtils.readString(json));
                    syncResourcesInfo(models);
                    EventBus.getInstance().post("UI_RESOURCE_UPDATE");
                }
                catch (Exception ignore) {
                    json.delete();
                }
            }
        }).init(Schedulers.current(), context);
    }

    @Override
    protected String getIntervalKey() {
        return RESOURCE_UPDATE_CYCLE;
    }

    @Override
    protected String getLastRunKey() {
        return "UIResourceUpdate_RUNTIME";
    }

    /**
     * On success with a non-empty array, the entries are saved as the server sent them, without
     * the downloaded flag that syncResourcesInfo sets, and the download outcome is returned. A
     * successful empty reply returns true, and a failed request returns false.
     */
    public boolean requestResource(String code, String serviceType) {
        HttpRequest httpRequest = new SDKHttpRequestV2(URL_DOWNLOAD, RequestMethod.POST, true);

        JSONBody body = new JSONBody();
        body.put(UIResourceDao.KEY_CODE, code);
        body.put(UIResourceDao.KEY_SERVICE_TYPE, serviceType);
        httpRequest.setBody(body);

        JSONResponse response = JSONResponse.from(httpRequest.execute());
        if (response.isSuccess()) {
            JSONArray models = response.arrayBody();
            if (models.length() > 0) {
                resourceRepository.saveResources(models);
                return downloadTask.downloadSceneResources(models);
            }
        }
        return response.isSuccess();
    }

    private boolean updateResources() {
        // The version defaults to "0" when none is stored yet.
        String version = context.getString(RESOURCE_VERSION, "0");

        HttpRequest httpRequest = new SDKHttpRequestV2(URL_UPDATE, RequestMethod.POST);

        JSONBody body = new JSONBody();
        body.put(UIResourceDao.KEY_VERSION, version);
        httpRequest.setBody(body);

        JSONResponse response = JSONResponse.from(httpRequest.execute());
        if (response.isSuccess()) {
            JSONArray models = response.arrayBody();
            if (models.length() > 0) {
                // Entries are marked downloaded and the stored version is raised before the
                // download task runs. The download result then decides the return value.
                syncResourcesInfo(models);
                return downloadTask.downloadSceneResources(models);
            }
        }
        return response.isSuccess();
    }

    /**
     * Sets resDownloaded to 1 on every entry, saves the batch, then stores the table's maximum
     * version as the new request version. Any exception, such as a non-object entry, is logged and
     * leaves the stored version unchanged.
     */
    private void syncResourcesInfo(JSONArray models) {
        try {
            for (int i = 0; i < models.length(); i++) {
                JSONObject json = models.optJSONObject(i);
                json.put(UIResourceDao.KEY_RES_DOWNLOADED, 1);
            }

            resourceRepository.saveResources(models);
            context.set(RESOURCE_VERSION, resourceRepository.getMaxVersion());
        }
        catch (Exception e) {
            LogManager.e("BIZPORT", "UIResourceUpdateTask.syncResourcesInfo exception: %s", Log.getStackTraceString(e));
        }
    }

    @Override
    protected boolean execute() {
        return updateResources();
    }
}

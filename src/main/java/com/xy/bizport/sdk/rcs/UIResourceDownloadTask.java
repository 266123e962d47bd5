/*
 * Downloads UI resource files into the runtime "ui" directory and records them in a repository,
 * retrying after failures. The constructor posts the first run one second later on the Dispatcher
 * handler. Each run moves to the download scheduler, queries the partial resources and downloads
 * them. When any download or the repository save fails, scheduleNext posts the task again five
 * minutes (300000 ms) later, removing any run of it already pending on the handler.
 */
package com.xy.bizport.sdk.rcs;

import com.xy.bizport.androidcommon.http.HttpRequest;
import com.xy.bizport.androidcommon.http.HttpResponse;
import com.xy.bizport.androidcommon.http.RequestMethod;
import com.xy.bizport.androidcommon.scheduler.Dispatcher;
import com.xy.bizport.sdk.Schedulers;
import com.xy.bizport.sdk.internal.service.SDKContext;
import com.xy.bizport.sdk.rcs.entity.UIResource;
import com.xy.bizport.sdk.rcs.repository.UIResourceRepository;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UIResourceDownloadTask implements Runnable {

    private SDKContext context;
    private UIResourceRepository resourceRepository;

    public UIResourceDownloadTask(SDKContext context, UIResourceRepository resourceRepository) {
        this.context = context;
        this.resourceRepository = resourceRepository;
        Dispatcher.handler().postDelayed(this, 1000L);
    }

    /**
     * A path that resolves outside the ui directory, such as "../x", returns false without any
     * request. Only status 200 counts as downloaded; every other code marks the resource as not
     * downloaded.
     */
    public boolean downloadSceneResource(UIResource uiResource) {
        File resourceDir = new File(context.getRuntimeDir(), "ui");
        File downloadFile = new File(resourceDir, uiResource.getResourcePath());
        if (!isInsideDir(resourceDir, downloadFile)) {
            return false;
        }
        HttpRequest request = new HttpRequest(uiResource.getResourceURL(), RequestMethod.GET);
        request.setDownloadPath(downloadFile);
        HttpResponse response = request.execute();
        if (response.responseCode() == 200) {
            uiResource.setDownloaded(true);
            return true;
        } else {
            uiResource.setDownloaded(false);
            return false;
        }
    }

    /**
     * Every resource is attempted even after one fails, and the whole array is saved. The result
     * is true only if all downloads succeeded; a save failure schedules a retry but does not
     * change the result. An empty array returns true.
     */
    public boolean downloadSceneResources(JSONArray resources) {
        boolean hasFailed = false;
        for (int i = 0; i < resources.length(); i++) {
            UIResource uiResource = new UIResource(resources.optJSONObject(i));
            if (!downloadSceneResource(uiResource)) {
                hasFailed = true;
            }
        }

        if (!resourceRepository.saveResources(resources) || hasFailed) {
            scheduleNext(300000);
        }
        return !hasFailed;
    }

    /**
     * Same flow for repository records: every item is attempted and all are saved, and any failure
     * schedules a retry in five minutes.
     */
    public boolean downloadSceneResources(List<JSONObject> resources) {
        boolean hasFailed = false;
        for (JSONObject resource : resources) {
            if (!downloadSceneResource(new UIResource(resource))) {
                hasFailed = true;
            }
        }

        if (!resourceRepository.saveResources(resources) || hasFailed) {
            scheduleNext(300000);
        }
        return !hasFailed;
    }

    @Override
    public void run() {
        Schedulers.download().execute(new Runnable() {
            @Override
            public void run() {
                List<JSONObject> partialResources = resourceRepository.queryPartialResources();
                downloadSceneResources(partialResources);
            }
        });
    }

    /**
     * Canonical paths resolve ".." and symbolic links, and the appended separator stops a sibling
     * such as "ui2" from matching "ui". For example, ui dir /r/ui and file /r/ui/../x → /r/x,
     * which lacks the prefix "/r/ui/" → false. An IOException also yields false.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
            return filePath.startsWith(prefix);
        } catch (IOException exception) {
            return false;
        }
    }

    /**
     * Synchronized because several download threads can finish and reschedule at the same time.
     */
    private synchronized void scheduleNext(long delay) {
        Dispatcher.handler().removeCallbacks(this);
        Dispatcher.handler().postDelayed(this, delay);
    }
}

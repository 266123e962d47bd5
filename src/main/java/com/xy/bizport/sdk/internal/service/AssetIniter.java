package com.xy.bizport.sdk.internal.service;

import android.content.res.AssetManager;
import android.util.Log;

import com.xy.bizport.androidcommon.functions.Action1;
import com.xy.bizport.androidcommon.scheduler.Scheduler;
import com.xy.bizport.androidcommon.util.IOUtils;
import com.xy.bizport.androidcommon.util.LogManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the files of an asset folder that the runtime folder lacks, then calls back with that
 * folder.
 */
public class AssetIniter {

    private final String assetFolder;
    private final String dirName;
    private final Action1<File> callback;

    public AssetIniter(String assetFolder, String dirName, Action1<File> callback) {
        this.assetFolder = assetFolder;
        this.dirName = dirName;
        this.callback = callback;
    }

    /**
     * The copy runs on the given scheduler, and the callback is called on that scheduler's thread
     * too.
     */
    public void init(Scheduler scheduler, final SDKContext context) {
        scheduler.execute(new Runnable() {
            @Override
            public void run() {
                File target = context.getAssetsResolver().resolvePath(dirName);
                AssetManager assets = context.getApplicationContext().getAssets();
                try {
                    target.mkdirs();
                    // Only the entries directly under assetFolder are copied.
                    for (String name : assets.list(assetFolder)) {
                        File file = new File(target, name);
                        // A file already in the folder is kept as it is, even when the asset
                        // differs.
                        if (file.exists())
                            continue;
                        try (InputStream in = assets.open(assetFolder + "/" + name);
                             OutputStream out = new FileOutputStream(file)) {
                            out.write(IOUtils.readAll(in));
                        }
                    }
                } catch (IOException exception) {
                    // Any IOException stops the copy and skips the callback; files copied before
                    // it stay.
                    LogManager.e("BIZPORT", "AssetIniter %s exception: %s", assetFolder,
                            Log.getStackTraceString(exception));
                    return;
                }
                callback.call(target);
            }
        });
    }
}

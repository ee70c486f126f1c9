/*
 * Each cache call starts a new thread that names the file after the URL and returns at once if
 * that file already exists. Otherwise it streams the download into a ".tmp" sibling and renames
 * that file into place only after the whole body is written. succeed and fail pass the outcome
 * through one Handler that all calls share.
 */
package com.jalreza.videoincentive;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jalreza.common.Log;
import com.jalreza.common.Sha1;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a video ad's media file into the app's cache, under the SHA-1 of its URL, on its own
 * thread; a file already there is reused. The listener is called on the main thread.
 */
public class AdstirVideoCache {
    private static final String cacheDirName = "adstir_video_cache";
    /**
     * Bound to the main looper, so it can be used from the download threads.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void cache(final Context context, final String mediaUrl, final AdstirVideoCacheListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File dir = new File(context.getCacheDir(), cacheDirName);
                File file;
                // A failure to name the file ends the run with CACHE_ERROR before any network
                // access.
                try {
                    dir.mkdirs();
                    file = new File(dir, Sha1.generate(mediaUrl));
                } catch (Exception e) {
                    Log.e(e);
                    fail(listener, AdstirVideoIncentivizedError.CACHE_ERROR);
                    return;
                }
                // Only finished downloads ever get this name, since writing goes to the temporary
                // file first, so a hit can skip the network.
                if (file.exists()) {
                    succeed(listener, file.getAbsolutePath());
                    return;
                }
                File tmp = new File(dir, file.getName() + ".tmp");
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(mediaUrl).openConnection();
                    // 30-second limits on connecting and on each read; a timeout ends in the
                    // general catch as CACHE_ERROR.
                    connection.setConnectTimeout(30000);
                    connection.setReadTimeout(30000);
                    // try-with-resources closes both streams before the rename, so the file is
                    // complete on disk when it moves.
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                        }
                    }
                    // renameTo returns false rather than throwing, so this exception turns that
                    // case into CACHE_ERROR.
                    if (!tmp.renameTo(file)) {
                        throw new java.io.IOException("can't move " + tmp);
                    }
                    succeed(listener, file.getAbsolutePath());
                } catch (FileNotFoundException | java.net.MalformedURLException e) {
                    Log.e(e);
                    tmp.delete();
                    fail(listener, AdstirVideoIncentivizedError.FILE_NOT_FOUND_ERROR);
                } catch (Exception e) {
                    Log.e(e);
                    tmp.delete();
                    fail(listener, AdstirVideoIncentivizedError.CACHE_ERROR);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    private static void succeed(final AdstirVideoCacheListener listener, final String path) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.cacheCompleted(path);
            }
        });
    }

    private static void fail(final AdstirVideoCacheListener listener, final AdstirVideoIncentivizedError error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.cacheFailed(error);
            }
        });
    }
}

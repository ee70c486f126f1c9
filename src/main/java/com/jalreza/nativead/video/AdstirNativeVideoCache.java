/*
 * Downloads a video URL into an app cache subdirectory on a background thread. The file is named
 * by the SHA-1 of the URL, and the outcome is reported through a listener on a shared Handler. A
 * download is written to a ".tmp" file first and renamed when complete, so only a finished
 * download ever has the final name, which is the one isCached and deleteFile check. When free
 * space is low the whole cache directory is cleared before trying again.
 */
package com.jalreza.nativead.video;

import android.content.Context;
import android.os.Handler;

import com.jalreza.common.Log;
import com.jalreza.common.Sha1;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.NoSuchAlgorithmException;

class AdstirNativeVideoCache {

    private static final String cacheDirName = "adstir_native_video_cache";
    /**
     * Created with no Looper argument, so it binds to the thread that first loads this class.
     * Every listener callback runs on that thread.
     */
    private static final Handler handler = new Handler();

    static void cache(final Context context, final String _mediaUrl, final AdstirNativeVideoCacheListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (context == null) {
                    Log.d("NativeVideoView has already released ");
                    return;
                }
                // Clears the whole cache and checks once more before giving up with NO_FREE_SPACE.
                if (!hasFreeSpace(context)) {
                    deleteAll(context);
                    if (!hasFreeSpace(context)) {
                        sendFailure(listener, ErrorCode.NO_FREE_SPACE);
                        return;
                    }
                }
                String mediaUrl = _mediaUrl;
                String fileName = null;
                try {
                    fileName = getFilename(mediaUrl);
                } catch (NoSuchAlgorithmException e) {
                    sendFailure(listener, ErrorCode.INCORRECT_FILE_NAME);
                    return;
                }
                String tmpFileName = fileName + ".tmp";
                File cachePath = getCachePath(context);
                File tmpFile = new File(cachePath, tmpFileName);

                // A leftover temp file from an interrupted download is removed so the new download
                // starts from zero.
                if (tmpFile.exists()) {
                    tmpFile.delete();
                }
                File file = new File(cachePath, fileName);
                // An already cached file is reported at once, without any network access.
                if (file.exists()) {
                    sendSuccess(file.toString(), listener);
                    return;
                } else {
                    InputStream is = null;
                    BufferedInputStream bis = null;
                    BufferedOutputStream bos = null;
                    FileOutputStream fos = null;
                    File dest;

                    try {
                        URL url;
                        try {
                            url = new URL(mediaUrl);
                        } catch (Exception e) {
                            Log.e(e);
                            sendFailure(listener, ErrorCode.INCORRECT_URL);
                            return;
                        }
                        try {
                            is = FirebasePerfUrlConnection.openStream(url);
                        } catch (IOException e) {
                            Log.e(e);
                            sendFailure(listener, ErrorCode.OPEN_STREAM_ERROR);
                            return;
                        }
                        bis = new BufferedInputStream(is);
                        fos = new FileOutputStream(tmpFile);
                        bos = new BufferedOutputStream(fos);
                        byte buf[] = new byte[256];
                        int n;
                        while ((n = bis.read(buf)) != -1) {
                            bos.write(buf, 0, n);
                        }
                        bos.flush();
                        dest = new File(cachePath, fileName);
                        // Renaming only after the full copy and flush keeps partial data out of
                        // the final name.
                        tmpFile.renameTo(dest);
                    } catch (Exception e) {
                        Log.e(e);
                        try {
                            if (tmpFile.exists()) {
                                tmpFile.delete();
                            }
                        } catch (Exception e2) {
                            Log.e(e2);
                        }
                        sendFailure(listener, ErrorCode.VIDEO_CACHE_ERROR);
                        return;
                    } finally {
                        try {
                            if (is != null) {
                                is.close();
                            }
                            if (bis != null) {
                                bis.close();
                            }
                            if (fos != null) {
                                fos.close();
                            }
                            if (bos != null) {
                                bos.close();
                            }
                        } catch (Exception e) {
                            Log.e(e);
                        }
                    }
                    // Reached only after a full download, since every failure path returns early.
                    sendSuccess(dest.getAbsolutePath(), listener);
                }
            }
        }).start();
    }

    /**
     * True only when every entry was deleted. An empty directory gives 0 == 0 and so returns true.
     */
    public static boolean deleteAll(Context context) {
        File cachePath = getCachePath(context);
        File files[] = cachePath.listFiles();
        int cnt = 0;
        for (File file : files) {
            if (file.delete()) {
                cnt += 1;
            }
        }
        if (cnt == files.length) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Any failure, including hashing, is reported as false, the same as when no file was deleted.
     */
    protected static boolean deleteFile(Context context, String url) {
        try {
            File cachePath = getCachePath(context);
            File file = new File(cachePath, getFilename(url));
            return file.delete();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Falls back to the external cache when the internal cache dir is null. The result of mkdir is
     * ignored, so an existing directory is simply reused.
     */
    protected static File getCachePath(Context context) {
        File cacheDir = context.getCacheDir();
        if (cacheDir == null) {
            cacheDir = context.getExternalCacheDir();
        }
        StringBuffer sb = new StringBuffer(cacheDir.getAbsolutePath());
        sb.append("/");
        sb.append(cacheDirName);
        File file = new File(sb.toString());
        file.mkdir();
        return file;
    }

    protected static String getFilename(String mediaUrl) throws NoSuchAlgorithmException {
        return Sha1.generate(mediaUrl);
    }

    /**
     * Measures the partition of getFilesDir(), not the cache directory, and requires strictly more
     * than 1,048,576 bytes.
     */
    public static boolean hasFreeSpace(Context context) {
        File filesDir = context.getFilesDir();
        long freeSpace = filesDir.getFreeSpace();
        long minFreeBytes = 1024 * 1024; // 1MB
        return (freeSpace > minFreeBytes);
    }

    /**
     * Checks only the final file name, so a download still in progress as ".tmp" counts as not
     * cached.
     */
    public static boolean isCached(Context context, String mediaUrl) {
        try {
            File cachePath = getCachePath(context);
            File file = new File(cachePath, getFilename(mediaUrl));
            return file.exists();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Posts to the shared handler so cacheFailed runs on that handler's thread. A null listener is
     * skipped.
     */
    private static void sendFailure(final AdstirNativeVideoCacheListener listener, final ErrorCode errorCode) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.cacheFailed(errorCode);
                }
            }
        });
    }

    /**
     * Same delivery as sendFailure, passing the cached file's path to cacheCompleted.
     */
    private static void sendSuccess(final String path, final AdstirNativeVideoCacheListener cacheListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cacheListener != null) {
                    cacheListener.cacheCompleted(path);
                }
            }
        });
    }


}

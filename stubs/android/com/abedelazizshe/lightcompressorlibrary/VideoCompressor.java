// Stand-in for LightCompressor 1.0.x's VideoCompressor: it does NOT compress, it copies the video unchanged, because LightCompressor can't be had here.
package com.abedelazizshe.lightcompressorlibrary;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.abedelazizshe.lightcompressorlibrary.config.Configuration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class VideoCompressor {
    private VideoCompressor() {
    }

    /**
     * Copies srcUri (content, file or bare path), or srcPath when srcUri is null, to destPath and
     * also to streamableFile when given. The copy runs on a background thread that reports
     * onProgress (0..100); onStart, onSuccess and onFailure arrive on the main thread.
     * configuration is ignored.
     */
    public static void start(Context context, Uri srcUri, String srcPath, String destPath, String streamableFile,
            CompressionListener listener, Configuration configuration) {
        Handler main = new Handler(Looper.getMainLooper());
        main.post(listener::onStart);
        new Thread(() -> {
            try {
                copy(context, srcUri, srcPath, destPath, listener);
                if (streamableFile != null) {
                    copy(context, null, destPath, streamableFile, null);
                }
                main.post(listener::onSuccess);
            } catch (IOException | RuntimeException e) {
                new File(destPath).delete();
                main.post(() -> listener.onFailure(String.valueOf(e.getMessage())));
            }
        }, "VideoCompressor").start();
    }

    private static void copy(Context context, Uri srcUri, String srcPath, String destPath,
            CompressionListener listener) throws IOException {
        boolean isFile = srcUri == null || srcUri.getScheme() == null || ContentResolver.SCHEME_FILE.equals(srcUri.getScheme());
        File srcFile = srcUri == null ? new File(srcPath) : isFile ? new File(srcUri.getPath()) : null;
        long total = srcFile != null ? srcFile.length() : -1;
        try (InputStream in = srcFile != null ? new FileInputStream(srcFile) : context.getContentResolver().openInputStream(srcUri);
                OutputStream out = new FileOutputStream(destPath)) {
            if (in == null) {
                throw new IOException("Cannot open " + srcUri);
            }
            byte[] buffer = new byte[64 * 1024];
            long done = 0;
            int reported = -1;
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                done += n;
                // A content stream of unknown length reports 0 until it ends.
                int percent = total > 0 ? (int) Math.min(100, done * 100 / total) : 0;
                if (listener != null && percent != reported) {
                    listener.onProgress(reported = percent);
                }
            }
            if (listener != null && reported != 100) {
                listener.onProgress(100f);
            }
        }
    }
}

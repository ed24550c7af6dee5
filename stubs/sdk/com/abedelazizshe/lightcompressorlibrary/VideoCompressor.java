// Stand-in for LightCompressor (com.abedelazizshe.lightcompressorlibrary, not served here): does
// not compress, it hands the video on by copying srcPath to destPath on a background thread. The
// listener gets onStart, onProgress(0), then onProgress(100) and onSuccess, or onFailure with the
// error message if the copy fails; all on the main Looper.
package com.abedelazizshe.lightcompressorlibrary;

import android.os.Handler;
import android.os.Looper;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public final class VideoCompressor {

    private VideoCompressor() {
    }

    public static void start(final String srcPath, final String destPath, final CompressionListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> {
            listener.onStart();
            listener.onProgress(0f);
        });
        new Thread(() -> {
            try {
                copy(srcPath, destPath);
                main.post(() -> {
                    listener.onProgress(100f);
                    listener.onSuccess();
                });
            } catch (Exception e) {
                // Never null: Kotlin overrides take a non-null String.
                final String message = e.getMessage() != null ? e.getMessage() : e.toString();
                main.post(() -> listener.onFailure(message));
            }
        }, "VideoCompressor").start();
    }

    private static void copy(String srcPath, String destPath) throws Exception {
        try (InputStream in = new FileInputStream(srcPath);
             OutputStream out = new FileOutputStream(destPath)) {
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }
}

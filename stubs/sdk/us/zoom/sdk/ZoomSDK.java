// Stand-in for the Zoom Android SDK (us.zoom.sdk, not served here). ZoomSDK is the process-wide
// entry point: initialize() reports success only for a non-empty key and secret, loginWithZoom()
// logs in for a non-empty user and password, and getMeetingService() gives the one MeetingService.
// No network and no real meeting; callbacks are posted to the main Looper, as the real SDK calls
// back on the main thread.
package us.zoom.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ZoomSDK {

    private static ZoomSDK instance;

    private final MeetingService meetingService = new MeetingService();
    private final List<ZoomSDKAuthenticationListener> authListeners = new CopyOnWriteArrayList<>();
    private volatile boolean loggedIn;

    private ZoomSDK() {
    }

    public static synchronized ZoomSDK getInstance() {
        if (instance == null) {
            instance = new ZoomSDK();
        }
        return instance;
    }

    /** Reports (0, 0) when appKey and appSecret are both non-empty, otherwise a non-zero error. */
    public void initialize(Context context, ZoomSDKInitializeListener listener, ZoomSDKInitParams params) {
        boolean ok = params != null && !isEmpty(params.appKey) && !isEmpty(params.appSecret);
        final int errorCode = ok ? 0 : 1;
        if (listener != null) {
            post(() -> listener.onZoomSDKInitializeResult(errorCode, 0));
        }
    }

    public MeetingService getMeetingService() {
        return meetingService;
    }

    public void addAuthenticationListener(ZoomSDKAuthenticationListener listener) {
        if (listener != null) {
            authListeners.add(listener);
        }
    }

    public void removeAuthenticationListener(ZoomSDKAuthenticationListener listener) {
        authListeners.remove(listener);
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    /**
     * Logs in when user and password are both non-empty (result 0), otherwise fails (result 1).
     * The result goes to every authentication listener; the return value is the same code.
     */
    public int loginWithZoom(String userName, String password) {
        final boolean ok = !isEmpty(userName) && !isEmpty(password);
        loggedIn = ok;
        final long result = ok ? 0L : 1L;
        post(() -> {
            for (ZoomSDKAuthenticationListener l : authListeners) {
                l.onZoomSDKLoginResult(result);
            }
        });
        return (int) result;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}

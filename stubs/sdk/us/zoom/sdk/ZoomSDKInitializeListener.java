// Stand-in for the Zoom Android SDK (us.zoom.sdk, not served here): receives the result of
// ZoomSDK.initialize(); errorCode 0 means success.
package us.zoom.sdk;

public interface ZoomSDKInitializeListener {
    void onZoomSDKInitializeResult(int errorCode, int internalErrorCode);

    void onZoomAuthIdentityExpired();
}

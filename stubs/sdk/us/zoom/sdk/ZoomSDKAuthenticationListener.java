// Stand-in for the Zoom Android SDK (us.zoom.sdk, not served here): receives login results from
// ZoomSDK.loginWithZoom(); result 0 means logged in. The other three are never fired here.
package us.zoom.sdk;

public interface ZoomSDKAuthenticationListener {
    void onZoomSDKLoginResult(long result);

    void onZoomSDKLogoutResult(long result);

    void onZoomIdentityExpired();

    void onZoomAuthIdentityExpired();
}

// Stand-in for the Zoom Android SDK (us.zoom.sdk, not served here): the settings handed to
// ZoomSDK.initialize(). Plain public fields, set directly by the app.
package us.zoom.sdk;

public class ZoomSDKInitParams {
    public String appKey;
    public String appSecret;
    public String domain;
    public boolean enableLog;
}

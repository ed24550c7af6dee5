// Stand-in for the Zoom Android SDK (us.zoom.sdk, not served here): meeting UI options. The
// stand-in keeps them but shows no meeting UI.
package us.zoom.sdk;

public class StartMeetingOptions {
    public int invite_options;
    public boolean no_invite;
    public int meeting_views_options;
}

// Stand-in for the Zoom Android SDK (us.zoom.sdk, not served here): which meeting to start.
package us.zoom.sdk;

public class StartMeetingParams {
    public String meetingNo;
}

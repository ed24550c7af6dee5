// Stand-in for the Zoom Android SDK (us.zoom.sdk, not served here): receives meeting status
// changes from MeetingService.
package us.zoom.sdk;

public interface MeetingServiceListener {
    void onMeetingStatusChanged(MeetingStatus meetingStatus, int errorCode, int internalErrorCode);
}

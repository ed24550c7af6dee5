// Stand-in for the Zoom Android SDK (us.zoom.sdk, not served here): starts a pretend meeting.
// startMeetingWithParams() with a meeting number reports CONNECTING then INMEETING to the
// listeners; endMeeting() (this stand-in's only extra, standing for the user leaving the meeting)
// reports DISCONNECTING then IDLE. Reports are posted to the main Looper.
package us.zoom.sdk;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MeetingService {

    private final List<MeetingServiceListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean inMeeting;

    MeetingService() {
    }

    public void addListener(MeetingServiceListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(MeetingServiceListener listener) {
        listeners.remove(listener);
    }

    /** Returns 0 and reports CONNECTING, INMEETING for a non-empty meetingNo; else returns 1. */
    public int startMeetingWithParams(Context context, StartMeetingParams params, StartMeetingOptions options) {
        if (params == null || params.meetingNo == null || params.meetingNo.isEmpty()) {
            return 1;
        }
        inMeeting = true;
        report(MeetingStatus.MEETING_STATUS_CONNECTING);
        report(MeetingStatus.MEETING_STATUS_INMEETING);
        return 0;
    }

    /** Stand-in only: the user leaves the meeting. Does nothing when no meeting was started. */
    public void endMeeting() {
        if (!inMeeting) {
            return;
        }
        inMeeting = false;
        report(MeetingStatus.MEETING_STATUS_DISCONNECTING);
        report(MeetingStatus.MEETING_STATUS_IDLE);
    }

    private void report(final MeetingStatus status) {
        ZoomSDK.post(() -> {
            for (MeetingServiceListener l : listeners) {
                l.onMeetingStatusChanged(status, 0, 0);
            }
        });
    }
}

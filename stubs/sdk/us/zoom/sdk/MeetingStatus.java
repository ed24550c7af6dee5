// Stand-in for the Zoom Android SDK (us.zoom.sdk, not served here): the meeting states the
// stand-in MeetingService reports. A class with one constant per state rather than a Java enum:
// LiveClassesActivity's `when (status)` names only two states and has no else branch, which
// Kotlin 1.7 rejects for an enum subject but accepts as plain equality checks on a class.
package us.zoom.sdk;

public final class MeetingStatus {

    public static final MeetingStatus MEETING_STATUS_IDLE = new MeetingStatus("MEETING_STATUS_IDLE");
    public static final MeetingStatus MEETING_STATUS_CONNECTING = new MeetingStatus("MEETING_STATUS_CONNECTING");
    public static final MeetingStatus MEETING_STATUS_INMEETING = new MeetingStatus("MEETING_STATUS_INMEETING");
    public static final MeetingStatus MEETING_STATUS_DISCONNECTING = new MeetingStatus("MEETING_STATUS_DISCONNECTING");

    private final String name;

    private MeetingStatus(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}

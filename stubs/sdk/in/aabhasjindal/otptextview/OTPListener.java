// Stand-in for OtpTextView (in.aabhasjindal.otptextview, not served here): told about every
// change of the OTP box and about a completed code.
package in.aabhasjindal.otptextview;

public interface OTPListener {
    void onInteractionListener();

    void onOTPComplete(String otp);
}

// Stand-in for OtpTextView (in.aabhasjindal.otptextview, not served here): a LinearLayout with
// one digits-only EditText of at most 4 characters instead of one box per digit. Every change
// calls onInteractionListener(); reaching 4 characters calls onOTPComplete(otp). setOTP() types
// a code; showSuccess()/showError() only tint the text.
package in.aabhasjindal.otptextview;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

public class OtpTextView extends LinearLayout {

    private static final int LENGTH = 4;

    private final EditText editText;
    private OTPListener otpListener;

    public OtpTextView(Context context) {
        this(context, null);
    }

    /**
     * The AttributeSet goes only to LinearLayout, so XML attributes the library reads, such as its
     * OTP length, are ignored here, and the code length stays fixed at 4.
     */
    public OtpTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(LENGTH)});
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                OTPListener listener = otpListener;
                if (listener == null) {
                    return;
                }
                listener.onInteractionListener();
                if (s.length() == LENGTH) {
                    listener.onOTPComplete(s.toString());
                }
            }
        });
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOtpListener(OTPListener otpListener) {
        this.otpListener = otpListener;
    }

    public String getOTP() {
        return editText.getText().toString();
    }

    public void setOTP(String otp) {
        editText.setText(otp);
    }

    public void showSuccess() {
        editText.setTextColor(Color.GREEN);
    }

    public void showError() {
        editText.setTextColor(Color.RED);
    }
}

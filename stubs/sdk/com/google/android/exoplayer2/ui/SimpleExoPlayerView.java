// Stand-in for ExoPlayer's SimpleExoPlayerView (com.google.android.exoplayer2.ui, not served
// here: it is absent from the served exoplayer 2.14.2). It is 2.14.2's PlayerView plus the
// fastForwardIncrementMs / rewindIncrementMs getter-setter pairs Kotlin property syntax needs;
// the setters hand both values on as a new DefaultControlDispatcher(fastForward, rewind).
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.exoplayer2.DefaultControlDispatcher;

public class SimpleExoPlayerView extends PlayerView {

    private int fastForwardIncrementMs = DefaultControlDispatcher.DEFAULT_FAST_FORWARD_MS;
    private int rewindIncrementMs = DefaultControlDispatcher.DEFAULT_REWIND_MS;

    public SimpleExoPlayerView(Context context) {
        super(context);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getFastForwardIncrementMs() {
        return fastForwardIncrementMs;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setFastForwardIncrementMs(int fastForwardMs) {
        fastForwardIncrementMs = fastForwardMs;
        setControlDispatcher(new DefaultControlDispatcher(fastForwardIncrementMs, rewindIncrementMs));
    }

    public int getRewindIncrementMs() {
        return rewindIncrementMs;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setRewindIncrementMs(int rewindMs) {
        rewindIncrementMs = rewindMs;
        setControlDispatcher(new DefaultControlDispatcher(fastForwardIncrementMs, rewindIncrementMs));
    }
}

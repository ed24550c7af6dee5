// Stand-in for ExoPlayer's ExoPlayerFactory (com.google.android.exoplayer2, not served here: it
// is absent from the served exoplayer 2.14.2). newSimpleInstance() hands on to 2.14.2's
// SimpleExoPlayer.Builder with the same renderers, track selector and load control.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;

public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(
            Context context, RenderersFactory renderersFactory, TrackSelector trackSelector, LoadControl loadControl) {
        return new SimpleExoPlayer.Builder(context, renderersFactory)
                .setTrackSelector(trackSelector)
                .setLoadControl(loadControl)
                .build();
    }
}

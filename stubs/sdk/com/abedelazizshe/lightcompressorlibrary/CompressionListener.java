// Stand-in for LightCompressor (com.abedelazizshe.lightcompressorlibrary, not served here):
// receives the progress and outcome of VideoCompressor.start().
package com.abedelazizshe.lightcompressorlibrary;

public interface CompressionListener {
    void onProgress(float percent);

    void onStart();

    void onSuccess();

    void onFailure(String failureMessage);

    void onCancelled();
}

// Stand-in for LightCompressor 1.0.x's CompressionListener, because LightCompressor can't be had here.
package com.abedelazizshe.lightcompressorlibrary;

public interface CompressionListener {
    void onStart();

    void onSuccess();

    void onFailure(String failureMessage);

    void onProgress(float percent);

    void onCancelled();
}

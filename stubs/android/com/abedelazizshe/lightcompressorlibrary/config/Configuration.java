// Stand-in for LightCompressor 1.0.x's Configuration; kept but unused, since the stand-in VideoCompressor does not compress, because LightCompressor can't be had here.
package com.abedelazizshe.lightcompressorlibrary.config;

import com.abedelazizshe.lightcompressorlibrary.VideoQuality;

public class Configuration {
    public final VideoQuality quality;
    public final Integer frameRate;
    public final boolean isMinBitrateCheckEnabled;
    public final Integer videoBitrate;
    public final boolean disableAudio;

    public Configuration(VideoQuality quality, Integer frameRate, boolean isMinBitrateCheckEnabled,
            Integer videoBitrate, boolean disableAudio) {
        this.quality = quality;
        this.frameRate = frameRate;
        this.isMinBitrateCheckEnabled = isMinBitrateCheckEnabled;
        this.videoBitrate = videoBitrate;
        this.disableAudio = disableAudio;
    }
}

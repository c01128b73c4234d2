// Stand-in for LightCompressor 1.0.x's VideoQuality (the constants the app uses), because LightCompressor can't be had here.
package com.abedelazizshe.lightcompressorlibrary;

public enum VideoQuality {
    VERY_HIGH, MEDIUM, VERY_LOW
}

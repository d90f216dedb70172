package com.raldara.tonebridgekit.engine;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;

/**
 * Holds the output sample rate and frames-per-buffer reported by AudioManager. Both are read once
 * at construction and change only through the setters.
 */
public class AudioSettingsManager {

    private Context context;
    private int samplerate;
    private int buffersize;


    public AudioSettingsManager(Context context) {
        this.context = context;
        AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        String samplerateString = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE),
               buffersizeString = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
        // getProperty returns null when the device does not report a value. The fallbacks keep
        // parseInt below from receiving null.
        if (buffersizeString == null) buffersizeString = "512"; // default when not reported
        if (samplerateString == null) samplerateString = "44100"; // same

        // parseInt throws NumberFormatException if a reported string is not a plain integer.
        samplerate = Integer.parseInt(samplerateString);
        buffersize = Integer.parseInt(buffersizeString);
    }

    /**
     * @return true if the hardware supports a high performance audio path with low latency and professional-grade audio including:
     * support for multiple simultaneous audio streams, some of which may be connected to professional-grade audio transports such as USB.
     */
    public static boolean hasProAudio(Context context)
    {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_AUDIO_PRO);
    }

    /**
     * @return true if the hardware supports a high performance audio path with low latency
     */
    public static boolean hasLowLatency(Context context){
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_AUDIO_LOW_LATENCY);
    }


    public int getSamplerate() {
        return samplerate;
    }

    public void setSamplerate(int samplerate) {
        this.samplerate = samplerate;
    }

    /**
     * @return the buffer size, capped at 256
     */
    public int getBuffersize() {
        // A reported 512 gives 256, and a reported 192 stays 192. getOriginalBuffersize returns
        // the uncapped value.
        return Math.min(buffersize, 256);
    }

    /**
     * @return the original obtained buffer size, may be bigger than 256
     */
    public int getOriginalBuffersize() {
        return buffersize;
    }

    public void setBuffersize(int buffersize) {
        this.buffersize = buffersize;
    }
}

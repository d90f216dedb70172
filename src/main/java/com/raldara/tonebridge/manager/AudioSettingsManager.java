/*
 * Reads the device's native output sample rate and frames-per-buffer from AudioManager once, at
 * construction, and hands them out as ints, with setters to override them. getBuffersize caps the
 * value at 256, while getOriginalBuffersize returns it uncapped. The static helpers report whether
 * the device declares the pro-audio and low-latency audio features.
 */
package com.raldara.tonebridge.manager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;

public class AudioSettingsManager {

    private Context context;

    /**
     * Sample Rate
     */
    private int samplerate;

    /**
     * Buffer Size
     */
    private int buffersize;


    /**
     * Reads output sample rate and buffer size, falling back to 44100 and 512
     */
    public AudioSettingsManager(Context context) {
        this.context = context;
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        String samplerateString = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
        String buffersizeString = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
        if (samplerateString == null) samplerateString = "44100";
        if (buffersizeString == null) buffersizeString = "512";

        // The property strings are parsed only here. A property value that is not numeric would
        // make the constructor throw NumberFormatException.
        samplerate = Integer.parseInt(samplerateString);
        buffersize = Integer.parseInt(buffersizeString);
    }

    /**
     * checks if a device has pro audio
     */
    public static boolean hasProAudio(Context c) {
        return c.getPackageManager().hasSystemFeature(PackageManager.FEATURE_AUDIO_PRO);
    }

    /**
     * checks if a device has low latency
     */
    public static boolean hasLowLatency(Context c) {
        return c.getPackageManager().hasSystemFeature(PackageManager.FEATURE_AUDIO_LOW_LATENCY);
    }

    public int getSamplerate() {
        return samplerate;
    }

    public void setSamplerate(int samplerate) {
        this.samplerate = samplerate;
    }

    /**
     * Caps the size at 256 frames. For example, a reported 480 gives 256 and a reported 192 gives
     * 192. setBuffersize changes the value that both getters read.
     */
    public int getBuffersize() {
        if (buffersize > 256) {
            return 256;
        } else {
            return buffersize;
        }
    }

    public int getOriginalBuffersize() {
        return buffersize;
    }

    public void setBuffersize(int buffersize) {
        this.buffersize = buffersize;
    }
}

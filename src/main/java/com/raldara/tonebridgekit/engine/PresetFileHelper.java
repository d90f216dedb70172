package com.raldara.tonebridgekit.engine;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.raldara.tonebridge.R;
import com.raldara.tonebridgekit.api.entities.Preset;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * Class to get .wav file for demo presets or from downloading or
 * from app assets.
 */
public class PresetFileHelper {

    /**
     * When preset.demo is empty, onFileReceived runs synchronously on the caller's thread.
     * Otherwise it runs on the main thread.
     */
    public interface GetFileCallback {
        /**
         * File or fileOffset/fileLength pair in asset file to play demo.
         * @param demoFile contains the title resource and either a downloaded file or an offset/length pair in a raw resource
         */
        void onFileReceived(PresetDemoFile demoFile);
    }

    /**
     * Pairs a demo title string resource with its raw audio resource.
     */
    static class DefaultDemoPair {
        private int titleResId;
        private int fileResId;
        DefaultDemoPair(int titleResId, int fileResId) {
            this.titleResId = titleResId;
            this.fileResId = fileResId;
        }
    }

    /**
     * Demo audio of a preset, either a local file or a region of a raw resource.
     */
    public static class PresetDemoFile {
        public int titleRes; // preset title resource
        public int fileRes; // preset raw reference to audio file represents preset
        public File file;

        // Assets file parameters
        public int fileOffset;
        public int fileLength;

        public boolean fromAssets = false;

        PresetDemoFile(File file, int titleRes) {
            this.file = file;
            this.titleRes = titleRes;
        }
        PresetDemoFile(int fileOffset, int fileLength, int fileRes, int titleRes)  {
            this.fromAssets = true;
            this.fileLength = fileLength;
            this.fileOffset = fileOffset;
            this.fileRes = fileRes;
            this.titleRes = titleRes;
        }
    }

    /**
     * The order of these arrays is the order of the list returned by getDemosForType.
     */
    private static final DefaultDemoPair[] DEMOS_ELECTRIC = {new DefaultDemoPair(R.string.demo_electric_bluesy, R.raw.demo_electric_bluesy),
            new DefaultDemoPair(R.string.demo_electric_clean, R.raw.demo_electric_clean),
            new DefaultDemoPair(R.string.demo_electric_metal, R.raw.demo_electric_metal),
            new DefaultDemoPair(R.string.demo_electric_rock, R.raw.demo_electric_rock),
            new DefaultDemoPair(R.string.demo_electric_solo, R.raw.demo_electric_solo)
    };
    private static final DefaultDemoPair[] DEMOS_ACOUSTIC = {new DefaultDemoPair(R.string.demo_acoustic_fingerstyle, R.raw.demo_acoustic_fingerstyle),
            new DefaultDemoPair(R.string.demo_acoustic_solo, R.raw.demo_acoustic_solo),
            new DefaultDemoPair(R.string.demo_acoustic_strumming, R.raw.demo_acoustic_strumming)
    };
    private static final DefaultDemoPair[] DEMOS_BASS = {new DefaultDemoPair(R.string.demo_bass_fingers, R.raw.demo_bass_fingers),
            new DefaultDemoPair(R.string.demo_bass_pick, R.raw.demo_bass_pick),
            new DefaultDemoPair(R.string.demo_bass_slap, R.raw.demo_bass_slap)
    };

    /**
     * Collect preset demo by type for every types of available presets
     * @return demo that are included to specific preset type
     */
    public static ArrayList<PresetDemoFile> getDemosForType(Context context, Preset.PresetType type) {
        ArrayList<PresetDemoFile> demos = new ArrayList<>();
        DefaultDemoPair[] currentDemos;
        // Any type other than ACOUSTIC or BASS, including null, gets the electric demos.
        if(type == Preset.PresetType.ACOUSTIC) {
            currentDemos = DEMOS_ACOUSTIC;
        } else if(type == Preset.PresetType.BASS) {
            currentDemos = DEMOS_BASS;
        } else {
            currentDemos = DEMOS_ELECTRIC;
        }

        for(DefaultDemoPair demoPair : currentDemos) {
            demos.add(getFileFromAssets(context, demoPair.fileResId, demoPair.titleResId));
        }
        return demos;
    }
    /**
     * Looking for demos and download if necessary.
     */
    public static void getDemoFile(Context context, Preset preset, GetFileCallback callback) {
        // A null or empty demo URL skips the network and answers immediately from the raw
        // resources.
        if (TextUtils.isEmpty(preset.demo)) {
            callback.onFileReceived(getFileFromAssets(context, preset));
        }
        else {

            final Handler handler = new Handler(Looper.getMainLooper());
            new Thread(() -> {
                // The local path depends only on preset.id, so an existing file is reused without
                // downloading again.
                String file_name = context.getDir("filesdir", Context.MODE_PRIVATE) + "/preset_demo_" + preset.id + ".wav";
                final File file_demo = new File(file_name);
                if (file_demo.exists()) {
                    handler.post(() -> callback.onFileReceived(new PresetDemoFile(file_demo, R.string.original)));

                }
                else {
                    final File fileLocal = downloadFile(preset.demo, file_name);
                    // On download failure the callback still fires exactly once, using the bundled
                    // raw demo.
                    if (fileLocal == null) {
                        handler.post(() -> callback.onFileReceived(getFileFromAssets(context, preset)));
                    }
                    else {
                        handler.post(() -> callback.onFileReceived(new PresetDemoFile(fileLocal, R.string.original)));

                    }
                }
            }).start();
        }
    }

    /**
     * Picks the default demo from the raw resources for the given preset
     * @return default preset demo, basing on preset type and whether the preset is solo
     */
    private static PresetDemoFile getFileFromAssets(Context context, Preset preset) {
        Preset.PresetType presetType = preset.getType();
        // Electric is the default. Bass always uses the pick demo, whether or not the preset is
        // solo.
        int fileRes = preset.isSolo() ? R.raw.demo_electric_solo : R.raw.demo_electric_rock;
        int titleRes = preset.isSolo() ? R.string.demo_electric_solo : R.string.demo_electric_rock;

        if (presetType == Preset.PresetType.BASS) {
            fileRes = R.raw.demo_bass_pick;
            titleRes = R.string.demo_bass_pick;
        }
        else if (presetType == Preset.PresetType.ACOUSTIC) {
            fileRes = preset.isSolo() ? R.raw.demo_acoustic_solo : R.raw.demo_acoustic_strumming;
            titleRes = preset.isSolo() ? R.string.demo_acoustic_solo : R.string.demo_acoustic_strumming;
        }

        int fileOffset;
        int fileLength;
        AssetFileDescriptor afd = context.getResources().openRawResourceFd(fileRes);
        fileOffset = (int) afd.getStartOffset();
        fileLength = (int) afd.getLength();

        try {
            // The returned demo keeps only fileRes, offset and length, so the descriptor is closed
            // here rather than handed on.
            afd.getParcelFileDescriptor().close();
        }
        catch (IOException exc) {
            Log.d("", "Close error.");
        }

        return new PresetDemoFile(fileOffset, fileLength, fileRes, titleRes);
    }

    /**
     * Collect demo file from concrete path for concrete entity
     * @param fileRes raw resource of the demo audio
     * @param titleRes string resource of the demo title
     * @return demo with offset and length of the raw resource
     */
    private static PresetDemoFile getFileFromAssets(Context context, int fileRes, int titleRes) {
        int fileOffset;
        int fileLength;
        // Same lookup as the preset overload, but with the resources given directly.
        AssetFileDescriptor afd = context.getResources().openRawResourceFd(fileRes);
        fileOffset = (int) afd.getStartOffset();
        fileLength = (int) afd.getLength();

        try {
            afd.getParcelFileDescriptor().close();
        }
        catch (IOException exc) {
            Log.d("", "Close error.");
        }

        return new PresetDemoFile(fileOffset, fileLength, fileRes, titleRes);
    }

    /**
     * Downloads a demo file
     * @param url address of the demo
     * @param fileName path of the local file
     * @return the saved file, or null on failure
     */
    private static File downloadFile(final String url, final String fileName) {
        File file = null;
        try {
            URL u = new URL(url);
            URLConnection conn = u.openConnection();
            // The read timeout is 5 s per read and the connect timeout is 10 s. Either timeout
            // throws and ends in a null return.
            conn.setReadTimeout(5000);
            conn.setConnectTimeout(10000);
            InputStream is = conn.getInputStream();
            BufferedInputStream inStream = new BufferedInputStream(is, 1024 * 5);

            file = new File(fileName);
            // An existing file is returned as it is, and nothing is read from the connection.
            if (file.exists()) {
                return file;
            }
            file.createNewFile();

            FileOutputStream outStream = new FileOutputStream(file);
            int len;
            byte[] buff = new byte[5 * 1024];
            // Copies in 5 KB chunks until read returns -1 at end of stream.
            while ((len = inStream.read(buff)) != -1) {
                outStream.write(buff, 0, len);
            }

            outStream.flush();
            outStream.close();
            inStream.close();

            return file;
        }
        catch (Exception e) {
            e.printStackTrace();
            // A partly written file would be taken for the whole demo by later calls.
            if (file != null) {
                file.delete();
            }
        }
        return null;
    }
}

/*
 * Resolves the demo audio for a preset and hands it to a callback as a PresetDemoFile. A preset
 * with no demo URL gets a bundled raw clip chosen by its type, delivered at once on the caller's
 * thread. Otherwise a background thread reuses a cached WAV in app-private storage or downloads
 * it, then posts the result to the main looper. A failed download falls back to the bundled clip,
 * so every path calls the callback exactly once with a non-null value.
 */
package com.raldara.tonebridge.engine;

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

public class PresetFileHelper {

    public static void getDemoFile(final Context context, final Preset preset, final GetFileCallback callback) {
        if (TextUtils.isEmpty(preset.demo)) {
            callback.onFileReceived(getFileFromAssets(context, preset));
        } else {
            final Handler handler = new Handler(Looper.getMainLooper());
            new Thread(() -> {
                // The cache name is keyed only by the preset id, e.g. id 42 gives
                // preset_demo_42.wav inside the app's private filesdir directory.
                String fileName = context.getDir("filesdir", Context.MODE_PRIVATE) + "/preset_demo_" + preset.id + ".wav";

                final File demoFile = new File(fileName);
                // A file left by an earlier call is reused without any network access.
                if (demoFile.exists()) {
                    handler.post(() -> callback.onFileReceived(new PresetDemoFile(demoFile)));
                } else {
                    File outputFile = downloadFile(preset.demo, fileName);
                    if (outputFile == null) {
                        handler.post(() -> callback.onFileReceived(getFileFromAssets(context, preset)));
                        return;
                    }
                    handler.post(() -> callback.onFileReceived(new PresetDemoFile(outputFile)));
                }
            }).start();
        }
    }

    /**
     * Bass maps to the picked-bass clip, acoustic to strumming, and every other type to the
     * electric clip. Only the clip's byte offset and length inside the package file are kept, and
     * the descriptor is closed before returning, so whoever plays it must reopen the package file.
     */
    private static PresetFileHelper.PresetDemoFile getFileFromAssets(Context context, Preset preset) {
        final Preset.PresetType presetType = preset.getType();
        int resource;
        if (presetType == Preset.PresetType.BASS) {
            resource = R.raw.demo_bass_pick;
        } else if (presetType == Preset.PresetType.ACOUSTIC) {
            resource = R.raw.demo_acoustic_strumming;
        } else {
            resource = R.raw.demo_electric_rock;
        }
        AssetFileDescriptor afd = context.getResources().openRawResourceFd(resource);
        final int offset = (int) afd.getStartOffset();
        int fileLength = (int) afd.getLength();

        try {
            afd.getParcelFileDescriptor().close();
        } catch(IOException e) {
            Log.d("", "Close error.");
        }
        return new PresetDemoFile(offset, fileLength);
    }

    /**
     * Returns the written file, or null on any exception, which getDemoFile treats as a cue to use
     * the bundled clip. Read timeout is 5 s, connect timeout 10 s, and data is copied in 5 KiB
     * chunks.
     */
    private static File downloadFile(String fileUrl, String fileName) {
        File file = null;
        try {
            URL url = new URL(fileUrl);
            URLConnection connection = url.openConnection();
            connection.setReadTimeout(5000);
            connection.setConnectTimeout(10000);

            InputStream inputStream = connection.getInputStream();
            BufferedInputStream inStream = new BufferedInputStream(inputStream, 1024 * 5);
            file = new File(fileName);
            // If the file already exists, it is returned as is and the response body is not read.
            if (file.exists()) return file;
            file.createNewFile();

            FileOutputStream outStream = new FileOutputStream(file);
            byte[] buffer = new byte[1024 * 5];
            int len = 0;
            while ((len = inStream.read(buffer)) != -1 ) {
                outStream.write(buffer, 0, len);
            }
            outStream.flush();
            outStream.close();
            inStream.close();
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            // A partly written file would be taken for the whole demo by later calls.
            if (file != null) file.delete();
        }
        return null;
    }

    public interface GetFileCallback {
        void onFileReceived(PresetDemoFile file);
    }

    /**
     * Holds either a local file for a downloaded demo or an offset and length inside the package
     * file for a bundled clip; fromAssets tells which fields carry meaning.
     */
    public static class PresetDemoFile {
        public File file;
        public int fileOffset;
        public int fileLength;
        public boolean fromAssets = false;

        PresetDemoFile(File file) {
            this.file = file;
        }

        PresetDemoFile(int fileOffset, int fileLength) {
            this.fromAssets = true;
            this.fileLength = fileLength;
            this.fileOffset = fileOffset;
        }
    }
}

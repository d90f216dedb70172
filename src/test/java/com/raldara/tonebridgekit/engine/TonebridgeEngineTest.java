/*
 * Builds TonebridgeEngine on the Robolectric application and checks what it sends by reading lines
 * that start with "TonebridgeLibrary " from standard error. Standard error is captured in @Before
 * and restored in @After. The tests cover the chain order and gains sent for a preset, a preset
 * given before initEngine being held until start, and the packaged demo riff chosen by guitar type
 * and song part. They also cover a demo URL, served by a local HttpServer, whose first download is
 * cut off and whose second succeeds.
 */
package com.raldara.tonebridgekit.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.Manifest;
import android.os.Looper;

import com.google.gson.Gson;
import com.raldara.tonebridge.R;
import com.raldara.tonebridge.utils.PermissionsHelper;
import com.raldara.tonebridgekit.api.entities.Preset;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The engine as the application makes it, read back from the lines the native stand-in writes. */
@RunWith(RobolectricTestRunner.class)
public class TonebridgeEngineTest {
    /**
     * Gson's lenient parsing accepts the unquoted keys and single quotes. The components are
     * listed out of index order (2, 0, 1) and only the pedal is on; its expected line has an extra
     * 0:1 parameter that the off components lack.
     */
    private static final String CHAIN = "{id:1, specialization:'Electric Guitar', song_part:'Rhythm', input_gain:0.7, output_gain:0.4, feedback_filter_enabled:0,"
            + " components:[{index:2, on:0, model:30, entity:'Cabinet', channel:0, parameters:[]},"
            + " {index:0, on:1, model:10, entity:'Pedal', channel:1, parameters:[{param:'3', value:'0.5'}]},"
            + " {index:1, on:0, model:20, entity:'Amplifier', channel:2, parameters:[{param:'1', value:'0.25'}]}]}";

    /**
     * Autoflushing PrintStream writes into this buffer, so each line can be read right after the
     * call that wrote it.
     */
    private final ByteArrayOutputStream sent = new ByteArrayOutputStream();
    private PrintStream stderr;
    private Application app;

    @Before
    public void captureStandardError() {
        // System.err is global to the JVM, so the previous stream is kept in order to restore it.
        stderr = System.err;
        System.setErr(new PrintStream(sent, true));
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void restoreStandardError() {
        System.setErr(stderr);
    }

    /**
     * As ToneBridgeApplication.initEngine makes it: started at once when the permission is held.
     * Made as on Android 14, which refuses, for an app targeting it, a receiver of the app's own
     * broadcasts registered without an export flag (Robolectric checks it when asked to).
     */
    private TonebridgeEngine applicationEngine() {
        // This property makes Robolectric check receiver export flags. Clearing it in finally
        // means only the constructor runs under the check.
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
        TonebridgeEngine engine;
        try {
            engine = new TonebridgeEngine(app);
        } finally {
            System.clearProperty("robolectric.validateReceiverExportFlags");
        }
        // The engine starts here only if the permissions it lists are held. The second test grants
        // none, so its engine stays unstarted until initEngine.
        if (PermissionsHelper.hasPermissions(TonebridgeEngine.REQUIRED_PERMISSIONS, app)) {
            engine.initEngine();
        }
        return engine;
    }

    private List<String> sent(String call) {
        List<String> lines = new ArrayList<>();
        for (String line : sent.toString().split("\n")) {
            // Keeps the lines that start with the prefix plus the call name, then strips the
            // prefix. An empty call name matches every engine line.
            if (line.startsWith("TonebridgeLibrary " + call)) {
                lines.add(line.trim().substring("TonebridgeLibrary ".length()));
            }
        }
        return lines;
    }

    private String lastSent(String call) {
        List<String> lines = sent(call);
        // Returns null when the call never appeared, so an assertEquals against it fails.
        return lines.isEmpty() ? null : lines.get(lines.size() - 1);
    }

    private static Preset preset(String json) {
        return new Gson().fromJson(json, Preset.class);
    }

    private static PresetFileHelper.PresetDemoFile download(TonebridgeEngine engine, Preset preset) throws InterruptedException {
        PresetFileHelper.PresetDemoFile[] loaded = new PresetFileHelper.PresetDemoFile[1];
        engine.downloadDemo(preset, file -> loaded[0] = file, null);
        // Up to 1000 rounds of 10 ms with the main looper idled, so a callback posted to it can
        // run. Returns null if no file is ever reported.
        for (int i = 0; i < 1000 && loaded[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return loaded[0];
    }

    private void assertChainSent() {
        // Components are sent in index order: pedal 0, amplifier 1, cabinet 2. Entity becomes 0, 1
        // or 2 in that order, and count is the number of parameters, such as 2 for the pedal's
        // [3:0.5 0:1].
        assertEquals(Arrays.asList(
                "addComponent(entity=0, model=10, channel=1, params=[3:0.5 0:1], count=2, index=0)",
                "addComponent(entity=1, model=20, channel=2, params=[1:0.25], count=1, index=1)",
                "addComponent(entity=2, model=30, channel=0, params=[], count=0, index=2)"), sent("addComponent"));
        // updateChain lists entity/model/channel for each component in index order, and
        // feedback_filter_enabled 0 is shown as off.
        assertEquals("updateChain() chain=[0/10/1 1/20/2 2/30/0] feedbackFilter=off", lastSent("updateChain"));
        assertEquals("setInputGain(gain=0.7)", lastSent("setInputGain"));
        assertEquals("setOutputGain(gain=0.4)", lastSent("setOutputGain"));
    }

    @Test
    public void startedEngineSendsThePresetChainInIndexOrderWithItsGains() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        TonebridgeEngine engine = applicationEngine();
        // With RECORD_AUDIO granted, applicationEngine starts the engine once.
        assertEquals(1, sent("initAudioEngine").size());

        // As the players do: the preset, then its gains.
        Preset preset = preset(CHAIN);
        engine.setPreset(preset);
        engine.setEffect(preset.inputGain);
        engine.setVolume(preset.outputGain);
        assertChainSent();
    }

    @Test
    public void presetAndGainsGivenBeforeTheStartAreSentWhenTheEngineStarts() {
        TonebridgeEngine engine = applicationEngine();
        Preset preset = preset(CHAIN);
        engine.setPreset(preset);
        engine.setEffect(preset.inputGain);
        engine.setVolume(preset.outputGain);
        // Before initEngine, no engine line is written at all, so the preset and gains are held
        // until start.
        assertTrue(sent("").isEmpty());

        engine.initEngine();
        // Starting the engine sends the same lines as in the first test.
        assertChainSent();
    }

    @Test
    public void demoWithoutUrlIsTheRawRiffOfThePresetTypeAndPart() throws Exception {
        TonebridgeEngine engine = new TonebridgeEngine(app);
        engine.initEngine();
        // None of these presets has a demo URL, so each pair of type and part must map to the
        // packaged raw resource listed with it.
        Object[][] cases = {
                {"Electric Guitar", "Rhythm", R.raw.demo_electric_rock},
                {"Electric Guitar", "Solo Riff", R.raw.demo_electric_solo},
                {"Acoustic Guitar", "Verse", R.raw.demo_acoustic_strumming},
                {"Acoustic Guitar", "Solo", R.raw.demo_acoustic_solo},
                {"Bass Guitar", "Solo", R.raw.demo_bass_pick},
        };
        for (Object[] c : cases) {
            PresetFileHelper.PresetDemoFile[] loaded = new PresetFileHelper.PresetDemoFile[1];
            // loaded[0] is read straight after the call, so for a packaged riff the callback runs
            // before downloadDemo returns.
            engine.downloadDemo(preset("{id:2, specialization:'" + c[0] + "', song_part:'" + c[1] + "'}"), file -> loaded[0] = file, null);

            assertEquals(c[0] + " " + c[1], c[2], loaded[0].fileRes);
            // The stand-in is pointed at the riff's bytes inside the package.
            String apk = app.getPackageResourcePath();
            // The engine is given the package path with the resource's offset and length, not a
            // copied file.
            assertEquals("setDemoFileAssets(apkPath=" + apk + ", offset=" + loaded[0].fileOffset + ", length=" + loaded[0].fileLength + ")",
                    lastSent("setDemoFileAssets"));
            // Reading those bytes directly from the package file must match the raw resource, so
            // the offset and length point at the stored riff bytes.
            byte[] played = new byte[loaded[0].fileLength];
            try (RandomAccessFile file = new RandomAccessFile(apk, "r")) {
                file.seek(loaded[0].fileOffset);
                file.readFully(played);
            }
            assertArrayEquals(app.getResources().openRawResource((Integer) c[2]).readAllBytes(), played);
        }
    }

    @Test
    public void demoWithUrlIsDownloadedAndLoadedFromTheFile() throws Exception {
        TonebridgeEngine engine = new TonebridgeEngine(app);
        engine.initEngine();
        byte[] wav = app.getResources().openRawResource(R.raw.demo_electric_clean).readAllBytes();
        boolean[] cut = {true};
        // Port 0 lets the system pick a free port, and the server is bound to the loopback address
        // only.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/demo.wav", exchange -> {
            // The first answer breaks off halfway, as a connection that drops.
            if (cut[0]) {
                cut[0] = false;
                // A length of 0 makes the response chunked, so the client has no size to expect
                // and sees the body end early when the handler throws.
                exchange.sendResponseHeaders(200, 0);
                exchange.getResponseBody().write(wav, 0, wav.length / 2);
                exchange.getResponseBody().flush();
                // Throwing from the handler ends the exchange after only half the body has been
                // sent.
                throw new IOException("cut off");
            }
            // The second request gets the full body with its exact length.
            exchange.sendResponseHeaders(200, wav.length);
            exchange.getResponseBody().write(wav);
            exchange.close();
        });
        server.start();
        try {
            Preset preset = preset("{id:3, specialization:'Electric Guitar', song_part:'Rhythm', demo:'http://127.0.0.1:"
                    + server.getAddress().getPort() + "/demo.wav'}");
            // The broken download falls back to the riff; the next one gets the whole file.
            assertTrue(download(engine, preset).fromAssets);
            // The second call fetches the URL again instead of keeping the failed result, and this
            // time receives the whole file.
            PresetFileHelper.PresetDemoFile loaded = download(engine, preset);

            assertFalse(loaded.fromAssets);
            // A downloaded demo carries R.string.original as its title.
            assertEquals(R.string.original, loaded.titleRes);
            assertArrayEquals(wav, Files.readAllBytes(loaded.file.toPath()));
            // The open parenthesis in "setDemoFile(" matches only this call and not
            // setDemoFileAssets.
            assertEquals("setDemoFile(path=" + loaded.file.getAbsolutePath() + ")", lastSent("setDemoFile("));
        } finally {
            // stop(0) closes the server without waiting. It is in finally so that the port is
            // released even when an assert fails.
            server.stop(0);
        }
    }
}

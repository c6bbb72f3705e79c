/*
 * Drives the Camera SDK wrapper end to end through its public TK_ calls and listener callbacks.
 * JUnit builds a fresh instance for each test, so every test gets a new Camera with a Recorder
 * registered right after initSdk. The @After method disconnects and uninitialises the SDK so no
 * session survives into the next test. Results come back on SDK threads, so the lists are
 * copy-on-write and the test thread polls them: await and Recorder.reply each try 100 times at 50
 * ms, about five seconds, before the test fails.
 */
package com.tutk.IOTC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.view.MotionEvent;

import com.tutk.IOTC.camera.InterfaceCtrl;
import com.tutk.ffmpeg.FFmpeg;
import com.tutk.libmediaconvert.AudioConvert;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The camera SDK wrapper against the stand-in cameras of stubs/cameras.properties, from
 * initSdk(), behind the licence check.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    /**
     * The camera most tests connect to; the LAN search test also expects it as the first device
     * found.
     */
    private static final String UID = "SIMCAM0000000000001A";

    /** Records what Camera hands its IOTC listeners. */
    static class Recorder extends InterfaceCtrl.SimpleIRegisterIOTCListener {
        /**
         * Result codes in arrival order, so await can look for a state however many came before
         * it.
         */
        final List<Integer> session = new CopyOnWriteArrayList<>();
        final List<Integer> channel = new CopyOnWriteArrayList<>();
        /**
         * Each entry is {type, payload}, so reply can find a payload by its IOCtrl type.
         */
        final List<Object[]> replies = new CopyOnWriteArrayList<>();

        @Override
        public void receiveSessionInfo(Camera camera, int resultCode) {
            session.add(resultCode);
        }

        @Override
        public void receiveChannelInfo(Camera camera, int avIndex, int resultCode) {
            channel.add(resultCode);
        }

        @Override
        public void receiveIOCtrlData(Camera camera, int avIndex, int type, byte[] data) {
            replies.add(new Object[]{type, data});
        }

        /**
         * Returns the earliest stored reply of the given type, so a second request of the same
         * type would see the first answer. fail throws, so the null return is never reached.
         */
        byte[] reply(int type) throws InterruptedException {
            for (int i = 0; i < 100; i++) {
                for (Object[] reply : replies) {
                    if ((Integer) reply[0] == type) {
                        return (byte[]) reply[1];
                    }
                }
                Thread.sleep(50);
            }
            fail("no reply " + type);
            return null;
        }
    }

    private final Camera camera = new Camera();
    private final Recorder recorder = new Recorder();

    @Before
    public void init() {
        // initSdk reports errors as negative values.
        assertTrue(Camera.initSdk() >= 0);
        camera.TK_registerIOTCListener(recorder);
    }

    @After
    public void uninit() {
        // The session is closed before the SDK it runs on is uninitialised.
        camera.TK_disconnect();
        Camera.TK_unInitIOTC();
    }

    /**
     * The failure message lists every state seen, for example "[1, 2] lacks 3".
     */
    private static <T> void await(List<T> states, T state) throws InterruptedException {
        for (int i = 0; i < 100 && !states.contains(state); i++) {
            Thread.sleep(50);
        }
        assertTrue(states + " lacks " + state, states.contains(state));
    }

    @Test
    public void connectStartChannelAndReceiveFrames() throws Exception {
        List<Bitmap> frames = new CopyOnWriteArrayList<>();
        camera.TK_registerVideoDataListeners(new InterfaceCtrl.SimpleIRegisterVideoDataListener() {
            @Override
            public void receiveFrameData(Camera camera, int avIndex, Bitmap bitmap) {
                frames.add(bitmap);
            }
        });
        // TK_start(0) opens AV channel 0 once the session is up; the session and channel results
        // come through separate callbacks, so each is awaited on its own list.
        camera.TK_connect(UID, "admin", "123456");
        camera.TK_start(0);
        await(recorder.session, Camera.CONNECTION_STATE_CONNECTED);
        await(recorder.channel, Camera.CONNECTION_STATE_CONNECTED);
        assertTrue(camera.TK_isChannelConnected(0));

        camera.TK_startShow(0, true, true, false);
        // Frames reach the video listener asynchronously; this waits up to about five seconds for
        // at least three bitmaps.
        for (int i = 0; i < 100 && frames.size() < 3; i++) {
            Thread.sleep(50);
        }
        assertTrue("frames " + frames.size(), frames.size() >= 3);
        assertTrue(frames.get(0).getWidth() > 0 && frames.get(0).getHeight() > 0);
        camera.TK_stopShow(0);
    }

    @Test
    public void wrongPasswordAndUnknownUidFail() throws Exception {
        camera.TK_connect(UID, "admin", "wrong");
        camera.TK_start(0);
        // A wrong password still lets the session connect; the refusal comes as the channel state.
        await(recorder.channel, Camera.CONNECTION_STATE_WRONG_PASSWORD);
        camera.TK_disconnect();

        // An unknown UID fails at session level, so no TK_start is needed. A separate Camera and
        // Recorder keep its states apart from the first camera's.
        Camera unknown = new Camera();
        Recorder unknownRecorder = new Recorder();
        unknown.TK_registerIOTCListener(unknownRecorder);
        unknown.TK_connect("NOSUCHUID00000000000", "admin", "123456");
        await(unknownRecorder.session, Camera.CONNECTION_STATE_UNKNOWN_DEVICE);
        unknown.TK_disconnect();
    }

    @Test
    public void ioControlRoundTripThroughListeners() throws Exception {
        camera.TK_connect(UID, "admin", "123456");
        camera.TK_start(0);
        await(recorder.channel, Camera.CONNECTION_STATE_CONNECTED);

        // Set the stream quality to 3, then read it back.
        camera.TK_sendIOCtrlToChannel(0, 800, new byte[]{0, 0, 0, 0, 3, 0, 0, 0});
        // In this test each reply comes under the request type plus one: 800 to 801, 802 to 803,
        // 792 to 793.
        assertNotNull(recorder.reply(801));
        camera.TK_sendIOCtrlToChannel(0, 802, new byte[8]);
        // Byte 4 of the reply holds the quality that was set, so reading back 3 shows the set took
        // effect.
        assertEquals(3, recorder.reply(803)[4]);

        // Event search over 2026-12-01 (UTC): two of the camera's three events lie inside.
        byte[] search = new byte[24];
        // STimeDay: year (little-endian short), month, day, weekday, hour, minute, second.
        System.arraycopy(new byte[]{(byte) 0xea, 0x07, 12, 1, 0, 0, 0, 0}, 0, search, 4, 8);
        // Start time at offset 4 and end time at offset 12; the first four bytes stay zero.
        System.arraycopy(new byte[]{(byte) 0xea, 0x07, 12, 1, 0, 23, 59, 0}, 0, search, 12, 8);
        camera.TK_sendIOCtrlToChannel(0, 792, search);
        // Byte 10 of the reply is where the count of found events sits.
        assertEquals(2, recorder.reply(793)[10]);
    }

    @Test
    public void recordsAChannelByItsNumber() throws Exception {
        // Only channel 1 of the DVR is started, so it is entry 0 of the channel list.
        camera.TK_connect("SIMDVR0000000000002B", "admin", "888888");
        // The recording calls below take the channel number 1, not its list position.
        camera.TK_start(1);
        await(recorder.channel, Camera.CONNECTION_STATE_CONNECTED);
        String path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ch1.mp4").getPath();

        // Each start is stopped before the next, first with audio and then without.
        assertTrue(camera.TK_startRecordingForChannel(path, true, 1, 60000));
        assertTrue(camera.TK_stopRecording(1));
        assertTrue(camera.TK_startRecordingWithoutAudio(path, false, 1, 60000));
        assertTrue(camera.TK_stopRecording(1));
    }

    @Test
    public void talkAndIOControlThreadsEndAndGiveTheirChannelBack() throws Exception {
        camera.TK_connect(UID, "admin", "123456");
        camera.TK_start(0);
        await(recorder.channel, Camera.CONNECTION_STATE_CONNECTED);
        // The first AV channel of the list, whose send thread is joined below.
        AVChannel av = camera.getAVChannels().get(0);

        // No encoder for this speak codec: the talk ends and its IOTC channel, the session's
        // first free one, is free again.
        camera.TK_setAudioInputCodecId(0, AudioConvert.AudioCodec.AUDIO_CODEC_AAC_ADTS.getValue());
        camera.TK_startSoundToDevice(0, false);
        // Waits up to two seconds for the talk thread to end by itself.
        av.mThreadSendAudio.join(2000);
        assertEquals(1, camera.TK_getFreeChannelCommand());

        // Stopped before run has begun.
        camera.TK_setAudioInputCodecId(0, AudioConvert.AudioCodec.AUDIO_CODEC_PCM.getValue());
        AudioSendThread talk = new AudioSendThread(av, camera, false, 0);
        IOCtrlSender sender = new IOCtrlSender(av, camera);
        // Both stop flags are set before the threads start, so run must see them at once and
        // return; join gives each two seconds, then neither may still be alive.
        talk.stopThread();
        sender.stopSending();
        talk.start();
        sender.start();
        talk.join(2000);
        sender.join(2000);
        assertFalse(talk.isAlive());
        assertFalse(sender.isAlive());
    }

    @Test
    public void rdtExitsAPendingCreateAndCreatesAgainAfterADestroy() throws Exception {
        List<String> rdt = new CopyOnWriteArrayList<>();
        camera.TK_registerRDTListener(new InterfaceCtrl.SimpleIRegisterRDTListener() {
            @Override
            public void onCreateRDTResp(Camera camera, int rdtChannel) {
                rdt.add("create");
            }

            @Override
            public void onDestroyRDTResp(Camera camera, int result) {
                rdt.add("destroy");
            }

            @Override
            public void onCreateExitRDTResp(Camera camera, int result) {
                rdt.add("exit");
            }
        });
        camera.TK_connect(UID, "admin", "123456");
        await(recorder.session, Camera.CONNECTION_STATE_CONNECTED);
        // RDT is set up on the connected session before any create, exit or destroy.
        camera.TK_initRDT();

        // Released before a channel exists.
        camera.TK_exitRDT();
        // The exit is still answered, through onCreateExitRDTResp.
        await(rdt, "exit");
        camera.TK_createRDT(0);
        await(rdt, "create");
        camera.TK_destroyRDT();
        await(rdt, "destroy");
        camera.TK_createRDT(0);
        // Waits for all four callbacks; the exact list then shows that the second create came
        // after the destroy.
        for (int i = 0; i < 100 && rdt.size() < 4; i++) {
            Thread.sleep(50);
        }
        assertEquals(Arrays.asList("exit", "create", "destroy", "create"), rdt);
    }

    @Test
    public void stoppedDecoderIsNotUsedAgain() {
        FFmpeg decoder = new FFmpeg();
        // initDecoder for the SDK's video codec must succeed before stopDecode is tested.
        assertTrue(decoder.initDecoder(AVAPIs.VIDEO_CODEC));
        decoder.stopDecode();
        // A 2x2 frame of the stand-in camera: width and height (little-endian), then its payload.
        assertNull(decoder.decodeFrame(new byte[]{2, 0, 0, 0, 2, 0, 0, 0, 9}, 9, new int[2]));
        // A stopped decoder refuses to start recording as well as to decode.
        assertFalse(decoder.startRecording(false));
    }

    @Test
    public void monitorTouchTakenByAParentIsNoClick() {
        Monitor monitor = new Monitor(RuntimeEnvironment.getApplication());
        int[] clicks = {0};
        monitor.SetOnMonitorClickListener(() -> clicks[0]++);
        // MotionEvent.obtain takes down time, event time, action, x, y and meta state. A DOWN
        // ended by CANCEL, even 5 px away, must give no click; a DOWN and UP at the same point
        // give exactly one.
        monitor.onTouch(monitor, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        monitor.onTouch(monitor, MotionEvent.obtain(0, 50, MotionEvent.ACTION_CANCEL, 15, 10, 0));
        assertEquals(0, clicks[0]);

        monitor.onTouch(monitor, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        monitor.onTouch(monitor, MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(1, clicks[0]);
    }

    @Test
    public void lanSearchFindsTheConfiguredCameras() {
        st_LanSearchInfo[] found = Camera.SearchLAN();
        assertEquals(3, found.length);
        // The UID comes back as a fixed-size char array; trim drops the padding before comparing.
        assertEquals(UID, new String(found[0].UID).trim());
    }

    @Test
    public void initIsRefusedByTheLicenceCheck() {
        try {
            // The Robolectric application fails the check with an UnknownError. The AssertionError
            // from fail is not an UnknownError, so it escapes the catch and fails the test.
            Camera.init(RuntimeEnvironment.getApplication());
            fail("licence check passed");
        } catch (UnknownError e) {
            assertEquals("Please use permissible package name!", e.getMessage());
        }
    }
}

package com.tutk.IOTC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;

import com.tutk.IOTC.camera.InterfaceCtrl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The camera SDK wrapper against the stand-in cameras of stubs/cameras.properties, from
 * initSdk(), behind the licence check.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    private static final String UID = "SIMCAM0000000000001A";

    /** Records what Camera hands its IOTC listeners. */
    static class Recorder extends InterfaceCtrl.SimpleIRegisterIOTCListener {
        final List<Integer> session = new CopyOnWriteArrayList<>();
        final List<Integer> channel = new CopyOnWriteArrayList<>();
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
        assertTrue(Camera.initSdk() >= 0);
        camera.TK_registerIOTCListener(recorder);
    }

    @After
    public void uninit() {
        camera.TK_disconnect();
        Camera.TK_unInitIOTC();
    }

    private static void await(List<Integer> states, int state) throws InterruptedException {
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
        camera.TK_connect(UID, "admin", "123456");
        camera.TK_start(0);
        await(recorder.session, Camera.CONNECTION_STATE_CONNECTED);
        await(recorder.channel, Camera.CONNECTION_STATE_CONNECTED);
        assertTrue(camera.TK_isChannelConnected(0));

        camera.TK_startShow(0, true, true, false);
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
        await(recorder.channel, Camera.CONNECTION_STATE_WRONG_PASSWORD);
        camera.TK_disconnect();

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
        assertNotNull(recorder.reply(801));
        camera.TK_sendIOCtrlToChannel(0, 802, new byte[8]);
        assertEquals(3, recorder.reply(803)[4]);

        // Event search over 2026-12-01 (UTC): two of the camera's three events lie inside.
        byte[] search = new byte[24];
        // STimeDay: year (little-endian short), month, day, weekday, hour, minute, second.
        System.arraycopy(new byte[]{(byte) 0xea, 0x07, 12, 1, 0, 0, 0, 0}, 0, search, 4, 8);
        System.arraycopy(new byte[]{(byte) 0xea, 0x07, 12, 1, 0, 23, 59, 0}, 0, search, 12, 8);
        camera.TK_sendIOCtrlToChannel(0, 792, search);
        assertEquals(2, recorder.reply(793)[10]);
    }

    @Test
    public void lanSearchFindsTheConfiguredCameras() {
        st_LanSearchInfo[] found = Camera.SearchLAN();
        assertEquals(3, found.length);
        assertEquals(UID, new String(found[0].UID).trim());
    }

    @Test
    public void initIsRefusedByTheLicenceCheck() {
        try {
            Camera.init(RuntimeEnvironment.getApplication());
            fail("licence check passed");
        } catch (UnknownError e) {
            assertEquals("Please use permissible package name!", e.getMessage());
        }
    }
}

/*
 * Tests SmartLinker against a bonded classic device whose sockets are Robolectric shadows. It
 * covers connecting, raw writes and reads, disconnecting, and a refused or impossible socket. It
 * also covers the measuring state a sensor box keeps from start and stop frames, disconnection
 * after repeated write failures, and the device type for each Bluetooth type. Connection happens
 * on another thread, so tests wait with Host.until for the state to change. The BoxSocket shadow
 * records the latest socket, letting a test read what was sent and feed what is received.
 */
package com.welsano;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.welsano.SMBLBluetoothDevice.ConnectState;
import com.welsano.enums.BluetoothType;
import com.welsano.enums.InterfaceType;
import com.welsano.enums.SMBL_DEVICE_STATE;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.io.PipedInputStream;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SmartLinkerTest.BoxSocket.class)
public class SmartLinkerTest {

    /** Robolectric's socket shadow, kept at hand as the box's end of the link; it can refuse to connect. */
    @Implements(BluetoothSocket.class)
    public static class BoxSocket extends ShadowBluetoothSocket {
        /**
         * Volatile because connect runs on the linker's thread while the test thread reads the
         * field.
         */
        static volatile BoxSocket last;
        static volatile boolean refuse;

        @Implementation
        protected void connect() throws IOException {
            last = this;
            // Closing the socket before the superclass's connect makes the attempt fail, as a box
            // turning the link down would.
            if (refuse) {
                close();
            }
            super.connect();
        }
    }

    /**
     * The expected mState after a disconnect: each of its four slots back to NONE.
     */
    private static final ConnectState[] ALL_NONE = {ConnectState.NONE, ConnectState.NONE, ConnectState.NONE, ConnectState.NONE};
    private SmartLinker linker;

    @Before
    public void setUp() {
        // Same address that linker() passes below; the two statics are reset because they outlive
        // each test.
        Host.bond("00:11:22:33:44:55", "Box", BluetoothDevice.DEVICE_TYPE_CLASSIC);
        BoxSocket.last = null;
        BoxSocket.refuse = false;
    }

    @After
    public void tearDown() {
        linker.closeDevice();
    }

    private SmartLinker linker(BluetoothType type) {
        linker = new SmartLinker(RuntimeEnvironment.getApplication(), new SMBLInterface(), "00:11:22:33:44:55", type.ordinal(), "Box");
        return linker;
    }

    private SmartLinker connected(BluetoothType type) throws InterruptedException {
        linker(type).connect();
        Host.until(() -> linker.getState() == ConnectState.CONNECTED);
        return linker;
    }

    /** What the app has sent to the box since the last call. */
    private static byte[] sent() throws IOException {
        // Reads only the bytes available now and removes them from the pipe, so each call returns
        // just what was written since the previous one.
        PipedInputStream sink = BoxSocket.last.getOutputStreamSink();
        byte[] bytes = new byte[sink.available()];
        sink.read(bytes);
        return bytes;
    }

    @Test
    public void connectsSendsReceivesAndDisconnects() throws Exception {
        connected(BluetoothType.SMARTLINKER);
        assertEquals(ConnectState.CONNECTED, linker.mState[0]);

        // Only the first 3 of the 4 bytes are written, and that count is returned.
        assertEquals(3, linker.writeBytes(new byte[]{1, 2, 3, 4}, 3, null));
        assertArrayEquals(new byte[]{1, 2, 3}, sent());
        BoxSocket.last.getInputStreamFeeder().write(new byte[]{9, 8});
        BoxSocket.last.getInputStreamFeeder().flush();
        assertArrayEquals(new byte[]{9, 8}, linker.readBytes());

        // Connecting again while already connected reports DEVICE_CONNECTED.
        assertEquals(SMBL_DEVICE_STATE.DEVICE_CONNECTED._state, linker.connect());
        linker.setDisconnect();
        assertArrayEquals(ALL_NONE, linker.mState);
    }

    @Test
    public void refusedConnectOrSocketPutsTheSlotBackToNone() throws Exception {
        BoxSocket.refuse = true;
        // connect reports not connected; the wait then covers the socket attempt on the other
        // thread and the slot going back to NONE.
        assertEquals(SMBL_DEVICE_STATE.DEVICE_NOT_CONNECT._state, linker(BluetoothType.SMARTLINKER).connect());
        Host.until(() -> BoxSocket.last != null && linker.getState() == ConnectState.NONE);

        // With Bluetooth off no socket can be made.
        linker.disconnect();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        linker.connect();
        Host.until(() -> linker.getState() == ConnectState.NONE);
        linker.setDisconnect();
    }

    @Test
    public void sensorBoxFollowsStartAndStopAndDropsAQuickSecondStop() throws Exception {
        connected(BluetoothType.SENSORBOX);
        byte[] start = {0x10, 0, 0, 0x0A};
        byte[] stop = {0x10, 0, 0, 0x0E, 7};

        // The four-byte start frame ending 0x0A is sent whole and marks the box as measuring; the
        // stop frame ending 0x0E clears it.
        assertEquals(4, linker.writeBytes(start, 4, null));
        assertTrue(linker.isMeasuring());
        assertArrayEquals(start, sent());
        assertEquals(5, linker.writeBytes(stop, 5, null));
        assertFalse(linker.isMeasuring());
        assertArrayEquals(stop, sent());
        // A second stop right after the first, and a start cut to 3 bytes, both return 0 and send
        // nothing, as the empty sent() below shows.
        assertEquals(0, linker.writeBytes(stop, 5, null));
        assertEquals(0, linker.writeBytes(start, 3, null));
        assertFalse(linker.isMeasuring());
        assertEquals(0, sent().length);
    }

    @Test
    public void elevenFailedWritesInARowDisconnect() throws Exception {
        connected(BluetoothType.SMARTLINKER);
        // Closing the sink makes every following write to the socket fail.
        BoxSocket.last.getOutputStreamSink().close();
        for (int i = 0; i < 10; i++) {
            assertEquals(-1, linker.writeBytes(new byte[]{1}, 1, null));
        }
        // Ten failures in a row, each returning -1, still leave the link connected; the eleventh
        // drops all four slots to NONE.
        assertEquals(ConnectState.CONNECTED, linker.getState());
        linker.writeBytes(new byte[]{1}, 1, null);
        assertArrayEquals(ALL_NONE, linker.mState);
    }

    @Test
    public void deviceTypeFollowsTheBluetoothType() {
        InterfaceType[] expected = {InterfaceType.SMARTLINKER, InterfaceType.SMARTSENSORBOX, InterfaceType.SMARTCART, InterfaceType.KD_WEATHER};
        for (BluetoothType type : BluetoothType.values()) {
            // expected is indexed by ordinal, so it needs one entry for each BluetoothType value.
            assertEquals(expected[type.ordinal()], linker(type).getDeviceType());
        }
    }
}

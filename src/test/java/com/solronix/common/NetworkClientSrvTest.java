/*
 * Checks two NetworkClientSrv methods. parseFrames walks the given byte count, appends each frame
 * with a correct checksum to out and returns how many bytes it used. decode turns a stored frame
 * into a message. The streams are built from the messages' own toByteArray, so the frame layout is
 * the one those classes write.
 */
package com.solronix.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solronix.fineremocon.message.AccStatusResponseMessage;
import com.solronix.fineremocon.message.BackUpDataMessage;
import com.solronix.fineremocon.message.PingMessage;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The frame rules of the navi link: 10 02 | CMD LEN DATA | XOR | 10 03, read by length. */
public class NetworkClientSrvTest {
    /**
     * Starts empty for each test because JUnit makes a new instance per test method.
     */
    private final List<byte[]> out = new ArrayList<>();

    private static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (byte[] p : parts) b.write(p, 0, p.length);
        return b.toByteArray();
    }

    private static byte[] acc(int on) throws Exception {
        return new AccStatusResponseMessage(new byte[] {(byte) on}).toByteArray();
    }

    private int parse(byte[] s) {
        return NetworkClientSrv.parseFrames(s, s.length, out);
    }

    @Test
    public void framesAreReadByTheirLengthEvenWhenTheDataHoldsStxOrEtx() throws Exception {
        // The data holds 10 03 and 10 02, the end and start markers, so only reading by LEN keeps
        // the frame whole.
        byte[] data = {0x10, 0x03, 0x10, 0x02, 0x7F};
        byte[] s = cat(new BackUpDataMessage(3, data).toByteArray(), new PingMessage().toByteArray());
        assertEquals(s.length, parse(s));
        assertEquals(2, out.size());
        BackUpDataMessage m = (BackUpDataMessage) NetworkClientSrv.decode(out.get(0));
        assertEquals(3, m.getPosition());
        assertArrayEquals(data, m.getData());
        assertArrayEquals(new byte[] {0x10, 0x00}, out.get(1));
        assertNull(NetworkClientSrv.decode(out.get(1)));
    }

    @Test
    public void aFrameWithAWrongChecksumIsDroppedAndTheNextIsRead() throws Exception {
        byte[] bad = acc(0);
        // Given the layout, the byte before the trailing 10 03 is the XOR; flipping its low bit
        // breaks the checksum.
        bad[bad.length - 3] ^= 0x01;
        byte[] s = cat(bad, acc(1));
        // Every byte is used, though the bad frame adds nothing to out.
        assertEquals(s.length, parse(s));
        assertEquals(1, out.size());
        assertTrue(((AccStatusResponseMessage) NetworkClientSrv.decode(out.get(0))).isAccOn());
    }

    @Test
    public void aFrameBrokenOffMidwayIsKeptUntilItsRestArrivesOrSkippedWhenOthersFollow() throws Exception {
        byte[] f = new BackUpDataMessage(1, new byte[] {1, 2, 3}).toByteArray();
        // With only the first 9 bytes, nothing is used or stored, so the caller keeps them for the
        // next read.
        assertEquals(0, NetworkClientSrv.parseFrames(f, 9, out));
        assertTrue(out.isEmpty());
        assertEquals(f.length, parse(f));
        assertEquals(1, out.size());

        out.clear();
        // A cut-off frame is followed by two whole ones: the piece is skipped, both later frames
        // are read in order, and every byte is used.
        byte[] s = cat(Arrays.copyOf(f, 9), acc(1), acc(0));
        assertEquals(s.length, parse(s));
        assertEquals(2, out.size());
        assertTrue(((AccStatusResponseMessage) NetworkClientSrv.decode(out.get(0))).isAccOn());
        assertFalse(((AccStatusResponseMessage) NetworkClientSrv.decode(out.get(1))).isAccOn());
    }
}

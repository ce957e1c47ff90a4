/*
 * Drives DataManager.ResponseMessage with backup, recovery and APK messages; each call returns the
 * reply message or null. A 150000-byte backup is written as Set_<TID> under backup in the files
 * dir. Recovery and the APK send read a file back in 65536-byte chunks, answered one result at a
 * time. setUp clears the singleton by reflection so each test starts with a new DataManager, and
 * it registers StatFs numbers for the data directory.
 */
package com.solronix.datamanager;

import static org.junit.Assert.*;

import android.app.Application;
import android.os.Environment;

import com.solronix.common.NetworkMessage;
import com.solronix.fineremocon.message.*;
import com.solronix.finewifiremocon.ApkExportActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.*;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.*;

/** 백업, 복구, APK 의 64 KiB 나누기와 마지막 조각. */
@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {
    private static final String TID = "889000000001";
    private final Application app = RuntimeEnvironment.getApplication();
    private DataManager dm;
    /**
     * 150000 = 2 × 65536 + 18928, so the data makes three chunks, the last one short.
     */
    private final byte[] data = new byte[150000];

    @Before
    public void setUp() throws Exception {
        // The static _instance would otherwise carry one test's state into the next.
        Field f = DataManager.class.getDeclaredField("_instance");
        f.setAccessible(true);
        f.set(null, null);
        dm = DataManager.getInstance(app);
        // The cast wraps i * 31, giving a pattern that shows swapped or shifted bytes.
        for (int i = 0; i < data.length; i++) data[i] = (byte) (i * 31);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
    }

    private File set() {
        return new File(app.getFilesDir(), "backup/Set_" + TID);
    }

    @Test
    public void backupAppendsChunksInOrderAndDropsALeftoverTempFile() throws Exception {
        // A leftover backup_temp of three bytes; the final file must still equal data exactly.
        Files.write(new File(app.getFilesDir(), "backup_temp").toPath(), new byte[] {1, 2, 3});
        // getResult is false before any backup has been stored and true once one exists.
        assertFalse(((BackUpAbleResponseMessage) dm.ResponseMessage(new BackUpAbleRequestMessage(TID))).getResult());
        assertTrue(((BackUpStartResponseMessage) dm.ResponseMessage(new BackUpStartRequestMessage(TID, 3, data.length))).getResult());
        for (int pos = 0; pos < 3; pos++) {
            // Chunks go in position order, and each result echoes its position.
            BackUpDataResultMessage r = (BackUpDataResultMessage) dm.ResponseMessage(new BackUpDataMessage(pos, chunk(pos)));
            assertEquals(pos, r.getPostion());
            assertTrue(r.getResult());
        }
        assertNull(dm.ResponseMessage(new BackUpEndMessage()));
        assertArrayEquals(data, Files.readAllBytes(set().toPath()));
        assertTrue(((BackUpAbleResponseMessage) dm.ResponseMessage(new BackUpAbleRequestMessage(TID))).getResult());
    }

    private byte[] chunk(int pos) {
        // Position 2 covers bytes 131072 to 150000, which is 18928 bytes.
        return Arrays.copyOfRange(data, pos * 65536, Math.min(data.length, (pos + 1) * 65536));
    }

    @Test
    public void recoveryAndApkSendCountPlusOneChunksThenEnd() throws Exception {
        assertFalse(((RecoverResponseMessage) dm.ResponseMessage(new RecoverRequestMessage(TID))).getResult());
        set().getParentFile().mkdirs();
        Files.write(set().toPath(), data);
        RecoverResponseMessage r = (RecoverResponseMessage) dm.ResponseMessage(new RecoverRequestMessage(TID));
        // ceil(150000 / 65536) = 3 chunks, with the file size as given.
        assertEquals(3, r.getCount());
        assertEquals(data.length, r.getSize());
        // 거절된 시작은 아무것도 보내지 않고, 다음 요청을 막지 않는다.
        assertNull(dm.ResponseMessage(new RecoverStartMessage(false)));
        assertTrue(((RecoverResponseMessage) dm.ResponseMessage(new RecoverRequestMessage(TID))).getResult());

        ByteArrayOutputStream got = new ByteArrayOutputStream();
        List<Integer> sizes = new ArrayList<>();
        NetworkMessage m = dm.ResponseMessage(new RecoverStartMessage(true));
        // Each data message is answered with a success result for its position, which brings the
        // next. The three data chunks are followed by a fourth of size 0 and then
        // RecoverEndMessage.
        while (m instanceof RecoverDataMessage) {
            RecoverDataMessage d = (RecoverDataMessage) m;
            assertEquals(sizes.size(), d.getPosition());
            sizes.add(d.getSize());
            got.write(d.getData());
            m = dm.ResponseMessage(new RecoverDataResultMessage(d.getPosition(), true));
        }
        assertTrue(m instanceof RecoverEndMessage);
        assertEquals(Arrays.asList(65536, 65536, 18928, 0), sizes);
        assertArrayEquals(data, got.toByteArray());

        dm.ResponseMessage(new RecoverRequestMessage(TID));
        dm.ResponseMessage(new RecoverStartMessage(true));
        // A failed result for chunk 0 ends the transfer at once.
        assertTrue(dm.ResponseMessage(new RecoverDataResultMessage(0, false)) instanceof RecoverEndMessage);
        // APK: 준비 안 됨(1)은 바로 끝, 준비(0)는 같은 나누기로 보낸다.
        ApkExportActivity.mApkFilePathName = set().getPath();
        assertTrue(dm.ResponseMessage(new ApkReceiveReadyN2pMsg((byte) 1)) instanceof ApkSendFinishP2nMsg);
        sizes.clear();
        m = dm.ResponseMessage(new ApkReceiveReadyN2pMsg((byte) 0));
        while (m instanceof ApkDataP2nMsg) {
            sizes.add(((ApkDataP2nMsg) m).getSize());
            // The result names the position of the chunk just received, which is its index in
            // sizes.
            m = dm.ResponseMessage(new ApkReceiveDataResultN2pMsg(sizes.size() - 1, true));
        }
        assertTrue(m instanceof ApkSendFinishP2nMsg);
        assertEquals(Arrays.asList(65536, 65536, 18928, 0), sizes);
        // 복구 중에 백업이 시작되어도 저장된 백업은 남는다.
        assertTrue(((RecoverResponseMessage) dm.ResponseMessage(new RecoverRequestMessage(TID))).getResult());
        // Starting a backup for the same TID while a recovery is set up must leave Set_<TID>
        // unchanged.
        dm.ResponseMessage(new BackUpStartRequestMessage(TID, 3, data.length));
        assertArrayEquals(data, Files.readAllBytes(set().toPath()));
    }
}

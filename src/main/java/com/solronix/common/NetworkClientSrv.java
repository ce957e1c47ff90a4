/*
 * Keeps one TCP link to a navigation device. startConnectThread replaces any old socket and starts
 * a thread running runSocket. That thread connects, gathers bytes, splits frames with parseFrames,
 * and sends each body to onDeviceInfo (first 0x81 only) or through decode to the observer. After
 * the observer checks the device, the caller confirms it with startConnectedThread, which sets
 * state 3. mSocket marks the current connection: a reader whose socket was replaced exits quietly.
 * onStateChanged, onReadCompleted and onWriteCompleted run on the calling thread; the other
 * callbacks are posted to the main looper.
 */
package com.solronix.common;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solronix.fineremocon.message.AccStatusResponseMessage;
import com.solronix.fineremocon.message.ApkInstallFinishN2pMsg;
import com.solronix.fineremocon.message.ApkInstallStartN2pMsg;
import com.solronix.fineremocon.message.ApkReceiveDataResultN2pMsg;
import com.solronix.fineremocon.message.ApkReceiveReadyN2pMsg;
import com.solronix.fineremocon.message.BackUpAbleRequestMessage;
import com.solronix.fineremocon.message.BackUpDataMessage;
import com.solronix.fineremocon.message.BackUpEndMessage;
import com.solronix.fineremocon.message.BackUpStartRequestMessage;
import com.solronix.fineremocon.message.CaptureSaveRequestMessage;
import com.solronix.fineremocon.message.CarLinkStartMessage;
import com.solronix.fineremocon.message.DeviceVersionMessage;
import com.solronix.fineremocon.message.DriveModeResponseMessage;
import com.solronix.fineremocon.message.LaneWarningResponseMessage;
import com.solronix.fineremocon.message.MacAddressReceiveMsg;
import com.solronix.fineremocon.message.ParkingEnableResponseMessage;
import com.solronix.fineremocon.message.ParkingSaveRequestDetailMessage;
import com.solronix.fineremocon.message.ParkingSaveRequestMessage;
import com.solronix.fineremocon.message.ParkingSupportRequestMessage;
import com.solronix.fineremocon.message.PingMessage;
import com.solronix.fineremocon.message.RecoverDataResultMessage;
import com.solronix.fineremocon.message.RecoverRequestMessage;
import com.solronix.fineremocon.message.RecoverStartMessage;
import com.solronix.fineremocon.message.ScheduleSyncResponseMessage;
import com.solronix.fineremocon.message.ScheduleUpdateDataResultMessage;
import com.solronix.fineremocon.message.ScheduleUpdateInfoResultMessage;
import com.solronix.fineremocon.message.SendTargetResponseMessage;
import com.solronix.fineremocon.message.VersionRequestMessage;
import com.solronix.fineremocon.message.WhiteListAppVerN2pMsg;
import com.solronix.finewifiremocon.FineRemoconApp;
import com.solronix.io.DataInputStreamEx;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 네비(TCP 서버)에 접속하는 클라이언트. 상태: 0 없음, 1 대기(접속 실패), 2 연결중, 3 연결됨.
 * 포트와 접속 확인은 기존 코드에 없어 최소로 정했다: 접속하면 네비가 먼저 0x81(문자열 tid, name, version, mac)을 보낸다.
 * 프레임은 10 02 | CMD LEN DATA | XOR | 10 03 이고 LEN 은 CMD < 0x80 이면 1바이트, 아니면 int32 LE 이다.
 * 5초 동안 수신이 없으면 핑(0x10)을 보내고, 15초 동안 수신이 없으면 끊긴 것으로 본다.
 */
public class NetworkClientSrv {
    /**
     * The value in effect when the connect call runs is the one used.
     */
    public static int PORT = 7810;
    /**
     * Mirrors mState for code outside this class, but a dropped link sets it to 0 while mState
     * stays 3.
     */
    public static volatile int PING_STATE = 0;
    public static final int CMD_DEVICE_INFO = 0x81;

    private static final int PING_PERIOD = 5000;
    private static final int LINK_TIMEOUT = 15000;
    /**
     * Any length field above this is treated as a corrupt frame, not as a reason to wait for more
     * bytes.
     */
    private static final int MAX_LEN = 8 * 1024 * 1024;

    private final Context mContext;
    private final NetworkStateObserver mObserver;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Object mWriteLock = new Object();
    /**
     * Volatile because both the reader thread and the main thread read and write it.
     */
    private volatile int mState = 0;
    private volatile Socket mSocket;
    private volatile InetAddress mAddress;

    public NetworkClientSrv(Context context, NetworkStateObserver observer) {
        mContext = context;
        mObserver = observer;
    }

    public int getState() {
        return mState;
    }

    /**
     * May run on the reader thread (state 1 after a failed connect), so observers cannot count on
     * being on the main thread.
     */
    public void setState(int state) {
        mState = state;
        PING_STATE = state;
        FineRemoconApp.mbNaviConnected = state == 3;
        mObserver.onStateChanged(state);
    }

    public InetAddress getConnectedAddress() {
        return mAddress;
    }

    /**
     * Synchronized with stop and close, so swapping the socket cannot interleave with the reader's
     * socket check. Closing the old socket makes its reader's read fail; that reader then finds
     * socket != mSocket and returns without any notification.
     */
    public synchronized void startConnectThread(final InetAddress address) {
        close();
        final Socket socket = new Socket();
        mSocket = socket;
        mAddress = address;
        setState(2);
        new Thread(new Runnable() {
            @Override
            public void run() {
                runSocket(socket, address);
            }
        }, "NetworkClientSrv").start();
    }

    // 접속 확인 후 호출된다. true 이면 연결 완료(상태 3), false 이면 연결을 끊는다.
    public void startConnectedThread(boolean accept) {
        if (!accept) {
            stop();
            return;
        }
        setState(3);
        final InetAddress address = mAddress;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // stop may run between posting and running this task; checking again keeps a
                // stopped link from being announced.
                if (mState != 3) return;
                mObserver.onConnected(address);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("BR_CONNECTED"));
                sendCommonBR("BR_COMMON_CONNECTION_COMPLETE");
            }
        });
    }

    public synchronized void stop() {
        close();
        mAddress = null;
        // State 0 is set only on a change, so repeated stops do not notify the observer again.
        if (mState != 0) setState(0);
    }

    public void write(NetworkMessage msg) {
        // Takes one copy of mSocket so that a concurrent close cannot null it in the middle of the
        // send.
        Socket socket = mSocket;
        if (socket == null) return;
        try {
            // The reader thread sends pings while other threads send requests; the lock keeps
            // their frames from mixing.
            synchronized (mWriteLock) {
                OutputStream out = socket.getOutputStream();
                out.write(msg.toByteArray());
                out.flush();
            }
            // Reached only after a full flush, outside the lock, on the writer's thread.
            mObserver.onWriteCompleted(msg);
        } catch (IOException e) {
            // 읽기 스레드가 끊김을 알린다.
            try {
                // Closing makes the reader's blocked read throw, which runs the reader's error
                // path.
                socket.close();
            } catch (IOException ignore) {
            }
        }
    }

    private synchronized void close() {
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException ignore) {
            }
            mSocket = null;
        }
    }

    private void sendCommonBR(String cmd) {
        mContext.sendBroadcast(new Intent("com.solronix.smartfinedrive.common.br").putExtra("BR_COMMON_CMD", cmd));
    }

    // 접속, 접속 확인, 수신, 핑을 한 스레드에서 처리한다.
    private void runSocket(final Socket socket, InetAddress address) {
        boolean checked = false;
        try {
            // The connect timeout equals LINK_TIMEOUT, 15 s.
            socket.connect(new InetSocketAddress(address, PORT), LINK_TIMEOUT);
            // A 5 s read timeout wakes the loop once every PING_PERIOD so it can ping and check
            // for silence.
            socket.setSoTimeout(PING_PERIOD);
            InputStream in = socket.getInputStream();
            byte[] buf = new byte[8192];
            int len = 0;
            long lastRead = System.currentTimeMillis();
            List<byte[]> bodies = new ArrayList<byte[]>();
            while (true) {
                // A frame larger than the buffer makes it double while full: a 20 KB frame grows
                // it from 8 KB to 16 KB to 32 KB.
                if (len == buf.length) buf = Arrays.copyOf(buf, len * 2);
                int n;
                try {
                    n = in.read(buf, len, buf.length - len);
                } catch (SocketTimeoutException e) {
                    // lastRead changes only when bytes arrive. The first timeout after more than
                    // 15 s of silence is rethrown and ends the link.
                    if (System.currentTimeMillis() - lastRead > LINK_TIMEOUT) throw e;
                    // Before confirmation there is no ping; silence only counts toward the
                    // timeout.
                    if (mState == 3) write(new PingMessage());
                    continue;
                }
                if (n < 0) throw new IOException("closed");
                lastRead = System.currentTimeMillis();
                len += n;
                int used = parseFrames(buf, len, bodies);
                // Bytes not yet parsed move to the front and are joined with the next read.
                System.arraycopy(buf, used, buf, 0, len - used);
                len -= used;
                for (byte[] body : bodies) {
                    if ((body[0] & 0xFF) == CMD_DEVICE_INFO) {
                        // Only the first device-info frame of a connection is used. If its tid is
                        // too short, onDeviceInfo throws and the link closes.
                        if (!checked) onDeviceInfo(socket, body);
                        checked = true;
                    } else {
                        NetworkMessage msg = decode(body);
                        if (msg != null) mObserver.onReadCompleted(msg);
                    }
                }
                bodies.clear();
            }
        } catch (Exception e) {
            // Locked so the check and the close cannot race startConnectThread. If the socket was
            // replaced or stopped, this reader ends silently.
            synchronized (this) {
                if (socket != mSocket) return;
                close();
            }
            // A confirmed link keeps state 3 and reports error 2 with a reconnecting broadcast.
            // Any earlier failure sets state 1 and reports error 1.
            if (mState == 3) {
                PING_STATE = 0;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        sendCommonBR("BR_COMMON_RECONNECTING");
                        mObserver.onError(2);
                    }
                });
            } else {
                setState(1);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mObserver.onError(1);
                    }
                });
            }
        }
    }

    private void onDeviceInfo(final Socket socket, byte[] body) throws IOException {
        // The body starts with CMD 0x81 and a 4-byte length, so the four UTF-16LE strings begin at
        // offset 5.
        DataInputStreamEx d = new DataInputStreamEx(new ByteArrayInputStream(body, 5, body.length - 5), "UTF-16LE");
        final String tid = d.readString(), name = d.readString(), version = d.readString(), mac = d.readString();
        // NetworkService 가 tid 앞 3자리로 모델을 찾는다.
        if (tid.length() < 3) throw new IOException("tid");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Dropped if the connection was replaced before the main thread ran this task.
                if (socket == mSocket) mObserver.onDefaultDeviceCheck(tid, name, version, mac);
            }
        });
    }

    // buf[0..len) 에서 완성된 프레임의 본문(CMD LEN DATA)을 꺼낸다. 깨진 프레임은 다음 STX 까지 건너뛴다.
    // 처리한 바이트 수를 돌려주며 나머지는 다음 수신과 이어 붙인다.
    static int parseFrames(byte[] buf, int len, List<byte[]> out) {
        // Example: 10 02 05 01 AA AE 10 03 is a short frame with CMD 05, length 1 and data AA. The
        // XOR of 05, 01 and AA is AE, so the body 05 01 AA is taken and 8 bytes are consumed.
        int i = 0;
        while (true) {
            while (i + 1 < len && !(buf[i] == 0x10 && buf[i + 1] == 0x02)) i++;
            // Returning i drops the junk before i but keeps a possible frame start for the next
            // read.
            if (i + 4 > len) return i;
            boolean isShort = (buf[i + 2] & 0xFF) < 0x80;
            int head = isShort ? 2 : 5;
            // A long header needs 7 bytes from i: STX, CMD and a 4-byte length.
            if (i + 2 + head > len) return i;
            int n = isShort ? buf[i + 3] & 0xFF
                    : (buf[i + 3] & 0xFF) | (buf[i + 4] & 0xFF) << 8 | (buf[i + 5] & 0xFF) << 16 | (buf[i + 6] & 0xFF) << 24;
            // A negative n means the top bit of the length is set. The STX is then taken as false,
            // and the search moves on one byte.
            if (n < 0 || n > MAX_LEN) {
                i++;
                continue;
            }
            int end = i + 2 + head + n;
            // The frame is still incomplete, so the loop waits for more bytes.
            if (end + 3 > len) return i;
            byte x = 0;
            for (int k = i + 2; k < end; k++) x ^= buf[k];
            if (x == buf[end] && buf[end + 1] == 0x10 && buf[end + 2] == 0x03) {
                out.add(Arrays.copyOfRange(buf, i + 2, end));
                i = end + 3;
            } else {
                // On a bad checksum or missing ETX, only this STX is skipped, so a real frame that
                // starts inside the rejected bytes can still be found.
                i++;
            }
        }
    }

    // 본문을 명령 코드에 맞는 메시지로 만든다. 모르는 코드, 핑 응답, 읽을 수 없는 본문은 null.
    static NetworkMessage decode(byte[] body) {
        // parseFrames guarantees the body holds its whole header, so the data offset (2 for short
        // frames, 5 for long ones) is always in range.
        byte[] d = Arrays.copyOfRange(body, (body[0] & 0xFF) < 0x80 ? 2 : 5, body.length);
        try {
            switch (body[0] & 0xFF) {
                case 0x82: return new VersionRequestMessage(d);
                case 0x85: return new SendTargetResponseMessage(d);
                case 0x86: return new DriveModeResponseMessage(d);
                case 0x87: return new LaneWarningResponseMessage(d);
                case 0x8B: return new AccStatusResponseMessage(d);
                case 0x8D: return new MacAddressReceiveMsg(d);
                case 0x91: return new ScheduleSyncResponseMessage(d);
                case 0x93: return new ScheduleUpdateInfoResultMessage(d);
                case 0x95: return new ScheduleUpdateDataResultMessage(d);
                case 0x97: return new ParkingSupportRequestMessage(d);
                case 0x99: return new ParkingSaveRequestMessage(d);
                case 0x9C: return new ParkingEnableResponseMessage(d);
                case 0x9D: return new ParkingSaveRequestDetailMessage(d);
                case 0x9E: return new CaptureSaveRequestMessage(d);
                case 0xA0: return new BackUpAbleRequestMessage(d);
                case 0xA2: return new BackUpStartRequestMessage(d);
                case 0xA4: return new BackUpDataMessage(d);
                case 0xA6: return new BackUpEndMessage(d);
                case 0xA7: return new RecoverRequestMessage(d);
                case 0xA9: return new RecoverStartMessage(d);
                case 0xAB: return new RecoverDataResultMessage(d);
                case 0xAD: return new CarLinkStartMessage(d);
                case 0xB2: return new WhiteListAppVerN2pMsg(d);
                case 0xB4: return new ApkReceiveReadyN2pMsg(d);
                case 0xB6: return new ApkReceiveDataResultN2pMsg(d);
                case 0xB8: return new ApkInstallStartN2pMsg(d);
                case 0xB9: return new ApkInstallFinishN2pMsg(d);
                case 0xFF: return new DeviceVersionMessage(d);
            }
        } catch (Exception ignore) {
        }
        return null;
    }
}

// Stand-in for the in-car navigation unit: the TCP server end of the phone link, on loopback.
package standin;

import com.solronix.common.NetworkClientSrv;
import com.solronix.common.NetworkMessage;
import com.solronix.fineremocon.message.AbstractExtendMessage;
import com.solronix.fineremocon.message.AccStatusResponseMessage;
import com.solronix.fineremocon.message.BackUpAbleResponseMessage;
import com.solronix.fineremocon.message.BackUpDataMessage;
import com.solronix.fineremocon.message.BackUpDataResultMessage;
import com.solronix.fineremocon.message.BackUpEndMessage;
import com.solronix.fineremocon.message.BackUpStartResponseMessage;
import com.solronix.fineremocon.message.ParkingSupportRequestMessage;
import com.solronix.fineremocon.message.PingMessage;
import com.solronix.fineremocon.message.RecoverDataMessage;
import com.solronix.fineremocon.message.RecoverResponseMessage;
import com.solronix.fineremocon.message.VersionRequestMessage;
import com.solronix.io.DataInputStreamEx;
import com.solronix.io.DataOutputStreamEx;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

/**
 * 127.0.0.1:port 에서 폰의 접속을 받고, 접속마다 먼저 0x81(tid, name, version, mac)을 보낸다.
 * 받은 프레임은 기록하고(received()), 응답은 받은 내용으로 계산한다. 보낼 것은 command() 나 stdin 으로 준다.
 */
public class NaviStandIn {
    private static final int CHUNK = 65536;

    public String tid = "889000000001", name = "MONSTER 8", version = "4.5.0", mac = "00:11:22:33:44:55";
    public final Map<String, Long> apps = new LinkedHashMap<String, Long>(); // 설치된 앱 → versionCode (0xB2)
    public byte[] backup = new byte[150000]; // 0xA4 로 보낼 설정 백업
    public volatile byte[] recovered;        // 0xAA 로 받은 복구 데이터
    public volatile byte[] apk;              // 0xB5 로 받은 APK

    private final int port;
    private final List<byte[]> received = Collections.synchronizedList(new ArrayList<byte[]>());
    private ServerSocket server;
    private volatile Socket socket;
    private ByteArrayOutputStream data = new ByteArrayOutputStream();
    private String apkName, apkCrc, lastSchedule = "";
    private int apkSize;

    public NaviStandIn(int port) {
        this.port = port;
        for (int i = 0; i < backup.length; i++) backup[i] = (byte) (i * 7);
    }

    public static void main(String[] args) throws Exception {
        NaviStandIn navi = new NaviStandIn(args.length > 0 ? Integer.parseInt(args[0]) : NetworkClientSrv.PORT).start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.trim().equals("quit")) {
                navi.stop();
                return;
            }
            try {
                navi.command(line);
            } catch (Exception e) {
                log(e.toString());
            }
        }
    }

    public NaviStandIn start() throws IOException {
        server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
        log("listening on 127.0.0.1:" + port);
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try (Socket s = server.accept()) {
                        socket = s;
                        log("phone connected");
                        command("info");
                        read(new DataInputStream(s.getInputStream()));
                    } catch (IOException e) {
                        log("connection closed: " + e.getMessage());
                    }
                }
            }
        }, "NaviStandIn").start();
        return this;
    }

    public void stop() throws IOException {
        server.close();
        disconnect();
    }

    public void disconnect() throws IOException {
        if (socket != null) socket.close();
    }

    public List<byte[]> received() {
        return received;
    }

    // 받은 프레임 중 cmd 인 마지막 본문(CMD LEN DATA)을 기다린다. 없으면 null.
    public byte[] await(int cmd, long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(20)) {
            synchronized (received) {
                for (int i = received.size() - 1; i >= 0; i--) if ((received.get(i)[0] & 0xFF) == cmd) return received.get(i);
            }
        }
        return null;
    }

    public void send(NetworkMessage msg) throws IOException {
        byte[] b = msg.toByteArray();
        log(String.format("-> 0x%02X (%d bytes)", b[2] & 0xFF, b.length));
        sendRaw(b);
    }

    public synchronized void sendRaw(byte[] b) throws IOException {
        socket.getOutputStream().write(b);
        socket.getOutputStream().flush();
    }

    public void command(String line) throws IOException {
        String[] a = line.trim().split("\\s+");
        String n = a[0];
        switch (n) {
            case "info": send(new Msg(NetworkClientSrv.CMD_DEVICE_INFO, tid, name, version, mac)); break;
            case "version": send(new VersionRequestMessage()); break;
            case "mac": send(new Msg(0x8D, a.length > 1 ? a[1] : mac)); break;
            case "lane": send(new Msg(0x87, (byte) 1)); break;
            case "acc": send(new AccStatusResponseMessage(new byte[] {(byte) arg(a, 1, 0)})); break;
            case "parking-support": send(new ParkingSupportRequestMessage(new byte[] {(byte) arg(a, 1, 1)})); break;
            case "parking": send(new Msg(0x99, a.length > 3 ? a[1] : "주차 위치", dbl(a, 2, 12659.4), dbl(a, 3, 3733.8), 0, 0)); break;
            case "parking-detail": send(new Msg(0x9D, a.length > 6 ? a[1] : "빌딩", arg(a, 2, -2), a.length > 6 ? a[3] : "A3",
                    a.length > 6 ? a[4] : "주차 위치", dbl(a, 5, 12659.4), dbl(a, 6, 3733.8), 0, 0)); break;
            case "capture": {
                byte[] img = a.length > 2 ? Files.readAllBytes(Paths.get(a[2])) : backup;
                send(new Msg(0x9E, a.length > 1 ? a[1] : "capture.png", img.length, img));
                break;
            }
            case "backup":
                if (a.length > 1) backup = Files.readAllBytes(Paths.get(a[1]));
                send(new Msg(0xA0, tid));
                break;
            case "recover": send(new Msg(0xA7, tid)); break;
            case "schedule": send(new Msg(0x91, tid, arg(a, 1, 1 << 20), lastSchedule)); break;
            case "carlink": send(new Msg(0xAD, (byte) arg(a, 1, 1))); break;
            case "app": apps.put(a[1], Long.parseLong(a[2])); break;
            case "raw": {
                String h = line.trim().substring(3).replaceAll("\\s", "");
                byte[] b = new byte[h.length() / 2];
                for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(h.substring(2 * i, 2 * i + 2), 16);
                sendRaw(b);
                break;
            }
            case "close": disconnect(); break;
            default: log("commands: info version mac lane acc parking-support parking parking-detail capture backup recover schedule carlink app raw close quit");
        }
    }

    private static int arg(String[] a, int i, int def) {
        return a.length > i ? Integer.parseInt(a[i]) : def;
    }

    private static double dbl(String[] a, int i, double def) {
        return a.length > i ? Double.parseDouble(a[i]) : def;
    }

    // 길이로 프레임을 읽는다. 깨진 프레임은 버리고 다음 10 02 부터 다시 찾는다.
    private void read(DataInputStream in) throws IOException {
        for (int prev = 0, c; (c = in.read()) >= 0; prev = c) {
            if (prev != 0x10 || c != 0x02) continue;
            c = 0;
            int cmd = in.readUnsignedByte();
            boolean isShort = cmd < 0x80 || cmd == 0x89;
            int n = isShort ? in.readUnsignedByte() : Integer.reverseBytes(in.readInt());
            if (n < 0 || n > 8 << 20) continue;
            byte[] body = new byte[(isShort ? 2 : 5) + n];
            body[0] = (byte) cmd;
            body[1] = (byte) n;
            if (!isShort) for (int i = 1; i < 4; i++) body[1 + i] = (byte) (n >> (8 * i));
            in.readFully(body, body.length - n, n);
            byte x = 0;
            for (byte b : body) x ^= b;
            if (in.readByte() != x | in.read() != 0x10 | in.read() != 0x03) {
                log(String.format("bad frame 0x%02X skipped", cmd));
                continue;
            }
            received.add(body);
            try {
                handle(cmd, new DataInputStreamEx(new ByteArrayInputStream(body, body.length - n, n), AbstractExtendMessage.CHARSET),
                        Arrays.copyOfRange(body, body.length - n, body.length));
            } catch (IOException e) {
                log(String.format("<- 0x%02X unreadable: %s", cmd, e));
            }
        }
    }

    private void handle(int cmd, DataInputStreamEx d, byte[] p) throws IOException {
        String info = "";
        switch (cmd) {
            case 0x10: send(new PingMessage()); break;
            case 0x23: info = "search " + new String(p, AbstractExtendMessage.CHARSET); break;
            case 0x83: info = "model " + d.readString() + ", app " + d.readString(); break;
            case 0x84: {
                String id = d.readString();
                info = d.readString() + " " + d.readBigOrderDouble() + "," + d.readBigOrderDouble();
                send(new Msg(0x85, id, (short) 1));
                break;
            }
            case 0x88: info = d.readString() + ": " + d.readString(); break;
            case 0x8A: info = "mute " + p[0]; break;
            case 0x8C: case 0x8D: info = d.readString(); break;
            case 0x90: send(new Msg(0x91, tid, 1 << 20, lastSchedule)); break;
            case 0x92: info = d.readLittleOrder32() + " items, " + d.readLittleOrder32() + " bytes"; data.reset(); send(new Msg(0x93, (byte) 0)); break;
            case 0x94: {
                int pos = d.readLittleOrder32();
                data.write(d.readString().getBytes("UTF-8"));
                send(new Msg(0x95, pos, (byte) 0));
                break;
            }
            case 0x96: info = data.toString("UTF-8"); lastSchedule = new SimpleDateFormat("yyyyMMddkkmm").format(new Date()); break;
            case 0x98: info = "parking save " + p[0]; break;
            case 0x9A: case 0x9F: info = "result " + d.readLittleOrder16(); break;
            case 0x9B: info = "parking enable " + p[0]; send(new Msg(0x9C, (short) 0)); break;
            case 0xA1: info = "backup exists " + new BackUpAbleResponseMessage(p).getResult(); send(new Msg(0xA2, tid, (backup.length + CHUNK - 1) / CHUNK, backup.length)); break;
            case 0xA3:
                if (new BackUpStartResponseMessage(p).getResult()) sendBackup(0); else info = "refused";
                break;
            case 0xA5: {
                BackUpDataResultMessage r = new BackUpDataResultMessage(p);
                if (r.getResult()) sendBackup(r.getPostion() + 1); else info = "failed at " + r.getPostion();
                break;
            }
            case 0xA8: {
                RecoverResponseMessage r = new RecoverResponseMessage(p);
                info = r.getResult() + " " + r.getCount() + " chunks, " + r.getSize() + " bytes";
                data.reset();
                if (r.getResult()) send(new Msg(0xA9, (byte) 0));
                break;
            }
            case 0xAA: {
                RecoverDataMessage r = new RecoverDataMessage(p);
                data.write(r.getData());
                info = "chunk " + r.getPosition() + ", " + r.getSize() + " bytes";
                send(new Msg(0xAB, r.getPosition(), (byte) 0));
                break;
            }
            case 0xAC: recovered = data.toByteArray(); info = recovered.length + " bytes, equals backup " + Arrays.equals(recovered, backup); break;
            case 0xAE: info = "carlink " + d.readLittleOrder32(); break;
            case 0xB1: {
                StringBuilder sb = new StringBuilder();
                for (Map.Entry<String, Long> e : apps.entrySet()) sb.append(sb.length() > 0 ? "|" : "").append(e.getKey()).append('_').append(e.getValue());
                byte[] b = sb.toString().getBytes(AbstractExtendMessage.CHARSET);
                send(new Msg(0xB2, b.length, b));
                break;
            }
            case 0xB3:
                apkName = d.readString();
                apkSize = d.readLittleOrder32();
                apkCrc = d.readString();
                info = apkName + " " + apkSize + " bytes";
                data.reset();
                send(new Msg(0xB4, (byte) 0));
                break;
            case 0xB5: {
                int pos = d.readLittleOrder32();
                data.write(d.readBytes(d.readLittleOrder32()));
                send(new Msg(0xB6, pos, (byte) 0));
                break;
            }
            case 0xB7: {
                apk = data.toByteArray();
                CRC32 crc = new CRC32();
                crc.update(apk);
                boolean ok = apk.length == apkSize && String.valueOf(crc.getValue()).equals(apkCrc);
                info = apkName + " crc ok " + ok;
                send(new Msg(0xB8, apkName));
                send(new Msg(0xB9, (byte) (ok ? 0 : 1)));
                break;
            }
        }
        log(String.format("<- 0x%02X %s", cmd, info));
    }

    private void sendBackup(int pos) throws IOException {
        if (pos * CHUNK >= backup.length) {
            send(new BackUpEndMessage());
            return;
        }
        send(new BackUpDataMessage(pos, Arrays.copyOfRange(backup, pos * CHUNK, Math.min(backup.length, (pos + 1) * CHUNK))));
    }

    private static void log(String s) {
        System.out.println("navi " + s);
    }

    // 필드를 순서대로 적는 확장 메시지: String(int16 길이 + UTF-16LE), Integer, Short, Byte, Double(LE), byte[].
    public static class Msg extends AbstractExtendMessage {
        private final int cmd;
        private final byte[] body;

        public Msg(int cmd, Object... fields) {
            this.cmd = cmd;
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            DataOutputStreamEx d = new DataOutputStreamEx(bo, CHARSET);
            try {
                for (Object f : fields) {
                    if (f instanceof String) d.writeString((String) f);
                    else if (f instanceof Integer) d.writeLittleOrder((int) (Integer) f);
                    else if (f instanceof Short) d.writeLittleOrder((short) (Short) f);
                    else if (f instanceof Byte) d.writeByte((Byte) f);
                    else if (f instanceof Double) d.writeLittleOrder((double) (Double) f);
                    else d.write((byte[]) f);
                }
            } catch (IOException e) {
                throw new IllegalArgumentException(e);
            }
            body = bo.toByteArray();
        }

        @Override
        protected byte[] getBytes() {
            return body;
        }

        @Override
        protected byte getCommandCode() {
            return (byte) cmd;
        }
    }
}

/*
 * Serves the device side of a settings backup/restore protocol and of an APK upload, turning each
 * incoming message into the reply to send back. A backup streams chunks into a temporary file that
 * is renamed onto the per-TID file when the end message arrives. A restore and an APK upload read
 * a file in 64 KiB parts, and each acknowledgement triggers the next part. The single shared
 * instance keeps the backup or restore session in _file, _tid and _countBinary and the upload in
 * mApkFile and mTotApkBinaryCnt, so one session of each kind is tracked at a time.
 */
package com.solronix.datamanager;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solronix.common.NetworkMessage;
import com.solronix.fineremocon.message.ApkDataP2nMsg;
import com.solronix.fineremocon.message.ApkReceiveDataResultN2pMsg;
import com.solronix.fineremocon.message.ApkReceiveReadyN2pMsg;
import com.solronix.fineremocon.message.ApkSendFinishP2nMsg;
import com.solronix.fineremocon.message.BackUpAbleRequestMessage;
import com.solronix.fineremocon.message.BackUpAbleResponseMessage;
import com.solronix.fineremocon.message.BackUpDataMessage;
import com.solronix.fineremocon.message.BackUpDataResultMessage;
import com.solronix.fineremocon.message.BackUpEndMessage;
import com.solronix.fineremocon.message.BackUpStartRequestMessage;
import com.solronix.fineremocon.message.BackUpStartResponseMessage;
import com.solronix.fineremocon.message.RecoverDataMessage;
import com.solronix.fineremocon.message.RecoverDataResultMessage;
import com.solronix.fineremocon.message.RecoverEndMessage;
import com.solronix.fineremocon.message.RecoverRequestMessage;
import com.solronix.fineremocon.message.RecoverResponseMessage;
import com.solronix.fineremocon.message.RecoverStartMessage;
import com.solronix.finewifiremocon.ApkExportActivity;
import com.solronix.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 설정 값 백업/복구 및 APK 전송을 처리합니다.
 * 백업 파일은 TID 별로 하나씩 저장됩니다.
 */
public class DataManager {

    private static final String TAG = "DataManager";

    /**
     * Directory under the app's private files directory that holds one Set_<tid> file per TID.
     */
    private static final String PATH_ROOT = "/backup";
    private static final String NAME_FORMAT_SETTING	= "Set_%s";
    /**
     * Appended to the backup directory's absolute path, so the temp file lies beside that
     * directory, as files/backup_temp, not inside it.
     */
    private static final String NEME_TEMP_FILE = "_temp";
    /**
     * isFile treats a stored backup of this many bytes or more as unusable.
     */
    private static final int MAX_FILE_SIZE = Integer.MAX_VALUE;

    private static DataManager _instance;
    private Context mContext;
    private File _rootDir;
    /**
     * Size in bytes of each part read for restore and APK transfer.
     */
    public static final int PARTION_SIZE = 64 * 1024;

    /**
     * The temp file during a backup and the stored backup during a restore; null means neither is
     * running.
     */
    private File _file;
    private String _tid;
    /**
     * The count given by the peer when backing up, and the computed part count when restoring.
     */
    private int _countBinary;

    private File mApkFile;
    private int mTotApkBinaryCnt;

    private DataManager(Context context) {
        mContext = context;
        _rootDir = new File(context.getFilesDir().getAbsolutePath() + PATH_ROOT);
        if (!_rootDir.isDirectory()) {
            _rootDir.mkdir();
        }
    }

    /**
     * The first caller's context is kept for the life of the instance; contexts passed later are
     * ignored.
     */
    public static DataManager getInstance(Context context) {
        if (_instance == null) {
            _instance = new DataManager(context);
        }

        return _instance;
    }

    /**
     * True only when the TID maps to a valid name and that file exists with a length from 1 to
     * MAX_FILE_SIZE - 1; the directory listing is only logged.
     */
    public boolean isFile(String tid) {
        boolean result = false;

        if (_rootDir.isDirectory()) {
            File file = getFile(tid);
            File [] files= _rootDir.listFiles();

            for (int i=0; i<files.length; i++) {
                Log.d(TAG, "dir iner item " + i + " : " + files[i].getAbsolutePath());
            }

            if (file != null && file.isFile() && file.length() < MAX_FILE_SIZE && file.length() > 0) {
                result = true;
            }
        }

        return result;
    }

    // 메모리 사용할 수 있는지 long 타입의 값을 넘겨 줍니다.
    public boolean checkMemory(long size) {
        boolean result;
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        // Available bytes are block size times free blocks, both widened to long before
        // multiplying so large volumes do not overflow int.
        long availableSize = (long)statFs.getBlockSize() * (long)statFs.getAvailableBlocks();

        // The request must be strictly smaller than the free space; an equal amount counts as not
        // enough.
        if (size < availableSize) {
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Refuses a TID with no valid file name, then checks that size bytes fit in free space before
     * opening a new backup session.
     */
    public boolean startBackup(String tid, int count, int size) {
        boolean result = true;

        if (getFile(tid) == null) {
            Log.d(TAG, "invalid tid");
            return false;
        }

        if (checkMemory(size)) {
            // A backup or recovery already holding _file is abandoned. A backup's temp file is
            // deleted; the stored backup that a recovery holds is kept.
            if (_file != null) {
                Log.d(TAG, "running backup or recover");
                if (!_file.equals(getFile(_tid))) _file.delete();
                _file = null;
            }

            try {
                Log.d(TAG, "create file : " + _rootDir.getAbsolutePath() + NEME_TEMP_FILE);
                // Any earlier temp file is deleted and a fresh empty one created, so a retried
                // backup never appends to stale data.
                _file = new File(_rootDir.getAbsolutePath() + NEME_TEMP_FILE);
                _file.delete();
                Log.d(TAG, "create file result : " + _file.createNewFile());

                // The session is recorded only once the file exists; on IOException every field is
                // cleared and false is reported.
                _tid = tid;
                _countBinary = count;
            } catch (IOException e) {
                Log.e(TAG, "create file error", e);
                _tid = null;
                _countBinary = 0;
                _file = null;
                result = false;
            }
        } else {
            Log.d(TAG, "memory is over");
            result = false;
        }

        return result;
    }

    public boolean writeBinary(int index, byte [] binary) {

        if (_file == null) {
            Log.d(TAG, "writeBinary no file return false");
            return false;
        }

        try {
            // Opened in append mode, so chunks land in the order their messages arrive; the stream
            // is closed even when the write throws.
            FileOutputStream out = new FileOutputStream(_file, true);

            try {
                out.write(binary);
                out.flush();
            } finally {
                out.close();
            }

            Log.d(TAG, "write file size : " +_file.length());
            Log.d(TAG, "writeBinary return true");
            return true;
        } catch (Exception e) {
            Log.e(TAG, "error return false", e);
        }

        return false;
    }

    /**
     * On success the temp file is renamed over Set_<tid>; with a false result or no session it
     * stays where it is and only the reference is dropped.
     */
    public void endBackUp(boolean result) throws IOException {
        if (result && _file != null) {
            Log.d(TAG, "write size : " +_file.length());
            File file = getFile(_tid);
            if (file != null) {
                _file.renameTo(file);
            }
        }

        _file = null;
    }

    // 수신 메시지를 처리하고 응답 메시지를 돌려줍니다 (응답이 없으면 null)
    public NetworkMessage ResponseMessage(NetworkMessage message) throws IOException {
        NetworkMessage responseMessage = null;

        // Each branch handles one message type; unlisted types yield null, meaning no reply, as do
        // BackUpEndMessage and a refused RecoverStartMessage.
        if (message instanceof BackUpAbleRequestMessage) {
            Log.d(TAG, "receive BackUpAbleRequestMessage");
            String tid = ((BackUpAbleRequestMessage)message).getTid();
            Log.d(TAG, "return BackUpAbleResponseMessage ");
            responseMessage = new BackUpAbleResponseMessage(isFile(tid));
        } else if (message instanceof BackUpStartRequestMessage) {
            Log.d(TAG, "receive BackUpStartRequestMessage");
            BackUpStartRequestMessage message_ = (BackUpStartRequestMessage)message;
            boolean result = startBackup(message_.getTid(), message_.getCount(), message_.getSize());
            Log.d(TAG, "return BackUpStartResponseMessage result : " + result);
            responseMessage = new BackUpStartResponseMessage(result);
        } else if (message instanceof BackUpDataMessage) {
            Log.d(TAG, "receive BackUpDataMessage");
            BackUpDataMessage message_ = (BackUpDataMessage)message;
            boolean result = writeBinary(message_.getPosition(), message_.getData());
            // A failed write ends the backup session, so later data messages are refused until a
            // new start request.
            if (!result) {
                Log.d(TAG, "result false reset data");
                _file = null;
                _tid = null;
                _countBinary = 0;
            }
            Log.d(TAG, "return BackUpDataResultMessage result : " + result);
            responseMessage = new BackUpDataResultMessage(message_.getPosition(), result);
        } else if (message instanceof BackUpEndMessage) {
            Log.d(TAG, "receive BackUpEndMessage");
            // Backup end gets no reply; the fields are cleared after endBackUp so the next session
            // starts fresh.
            endBackUp(true);
            _file = null;
            _tid = null;
            _countBinary = 0;
        } else if (message instanceof RecoverRequestMessage) {
            Log.d(TAG, "receive RecoverRequestMessage");
            // A restore is refused while a backup or restore already holds _file.
            if (_file == null) {
                _tid = ((RecoverRequestMessage)message).getTid();
                File file = getFile(_tid);

                if (file != null && file.isFile()) {
                    long size = file.length();
                    // Part count is size / 65536 + 1: 150000 bytes gives 2 + 1 = 3 parts of 65536,
                    // 65536 and 18928 bytes, and an exact multiple such as 131072 also gives 3,
                    // the last one empty.
                    _countBinary = (int)(size / PARTION_SIZE) + 1;
                    // The range check lets the size travel as an int in the reply.
                    if (size >= 0 && size <= Integer.MAX_VALUE) {
                        _file = file;
                        Log.d(TAG, "return RecoverResponseMessage count : " + _countBinary + ", size : " + size);
                        responseMessage = new RecoverResponseMessage(true, _countBinary, (int)size);
                    } else {
                        _tid = null;
                        responseMessage = new RecoverResponseMessage(false, 0, 0);
                        Log.d(TAG, "return RecoverResponseMessage false");
                    }

                } else {
                    _tid = null;
                    responseMessage = new RecoverResponseMessage(false, 0, 0);
                }
            } else {
                responseMessage = new RecoverResponseMessage(false, 0, 0);
            }
        } else if (message instanceof RecoverStartMessage) {
            RecoverStartMessage message_ =(RecoverStartMessage)message;
            Log.d(TAG, "receive RecoverStartMessage : ret = " + message_.getResult());
            // The peer's go-ahead starts the transfer with part 0; a refusal clears the session.
            if (message_.getResult()) {
                Log.d(TAG, "return RecoverDataMessage index : 0");
                responseMessage = new RecoverDataMessage(0, getData(0));
            } else {
                _file = null;
                _tid = null;
                _countBinary = 0;
            }
        } else if (message instanceof RecoverDataResultMessage) {
            RecoverDataResultMessage message_ =(RecoverDataResultMessage)message;
            Log.d(TAG, "receive RecoverDataResultMessage result : " + message_.getResult());
            // A positive acknowledgement for position p sends part p + 1 while p is below the
            // count. With 3 parts, the ack for 2 sends index 3, which getData returns as an empty
            // array, and the ack for 3 ends the restore with RecoverEndMessage.
            if (message_.getResult() && _countBinary > message_.getPosition()) {
                int index = message_.getPosition() + 1;
                Log.d(TAG, "return RecoverDataMessage index : " + index);
                responseMessage = new RecoverDataMessage(index, getData(index));
            } else {
                _file = null;
                _tid = null;
                _countBinary = 0;
                Log.d(TAG, "return RecoverEndMessage");
                responseMessage = new RecoverEndMessage();
            }
        } else if (message instanceof ApkReceiveReadyN2pMsg) {
            // Result 0 means the receiver is ready, 1 that it lacks storage, and anything else
            // another error; both failure codes end the upload at once.
            Byte ret = ((ApkReceiveReadyN2pMsg)message).getResult();
            if (ret == 0) {
                Logger.d(TAG, "APK_PATH : " + ApkExportActivity.mApkFilePathName);
                // The path comes from the export activity's static field, so it must be set before
                // this message arrives; if no file exists there, no reply is sent.
                mApkFile = new File(ApkExportActivity.mApkFilePathName);
                if (mApkFile.isFile()) {
                    long size = mApkFile.length();
                    mTotApkBinaryCnt = (int)(size / PARTION_SIZE) + 1;
                    Logger.d(TAG, "## APK size : " + size + ", Total count : " + mTotApkBinaryCnt);
                    if (size >= 0 && size <= Integer.MAX_VALUE) {
                        Logger.d(TAG, "Send ApkDataP2nMsg");
                        responseMessage = new ApkDataP2nMsg(0, getApkData(0));
                    } else {
                        mApkFile =  null;
                        Logger.e(TAG, "APK file size error");
                        responseMessage = new ApkSendFinishP2nMsg();
                    }
                } else {
                    Logger.e(TAG, "APK File not exist");
                }
            } else if (ret == 1) {
                Logger.e(TAG, "용량 부족");
                responseMessage = new ApkSendFinishP2nMsg();
            } else {
                Logger.e(TAG, "기타 에러");
                responseMessage = new ApkSendFinishP2nMsg();
            }

        } else if (message instanceof ApkReceiveDataResultN2pMsg) {
            Logger.d(TAG, "read ApkReceiveDataResultN2pMsg");
            ApkReceiveDataResultN2pMsg message_ = (ApkReceiveDataResultN2pMsg) message;
            Log.d(TAG, "receive ApkReceiveDataResultN2pMsg result : " + message_.getResult());
            if (message_.getResult() && mTotApkBinaryCnt > message_.getPosition()) {
                int index = message_.getPosition() + 1;
                Log.d(TAG, "return ApkDataP2nMsg index : " + index);
                // Progress is the share of parts sent: with 4 parts, index 1 gives 25 and index 4
                // gives 100.
                int percent = ((100 * index) / mTotApkBinaryCnt);

                // Broadcast Intent 만들기
                Intent intent = new Intent();
                intent.putExtra("progress", percent);
                intent.setAction("BR_APK_SENDING");
                // Receivers registered locally for the BR_APK_SENDING action get the percentage in
                // the progress extra.
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

                responseMessage = new ApkDataP2nMsg(index, getApkData(index));
            } else {
                mApkFile =  null;
                mTotApkBinaryCnt = 0;
                Log.d(TAG, "return ApkSendFinishP2nMsg");
                responseMessage = new ApkSendFinishP2nMsg();
            }
        }
        return responseMessage;
    }

    /**
     * Returns null for a null TID or one whose name would hold a path separator or NUL, which
     * callers treat as an invalid TID; otherwise the file is Set_<tid> inside the backup
     * directory.
     */
    private File getFile(String tid) {
        if (tid == null) {
            return null;
        }
        String name = String.format(NAME_FORMAT_SETTING, tid);
        if (name.indexOf('/') >= 0 || name.indexOf(File.separatorChar) >= 0 || name.indexOf('\0') >= 0) {
            return null;
        }
        return new File(_rootDir.getAbsoluteFile() + "/" + name);
    }

    private byte[] getData(int index) throws IOException {
        Log.d(TAG, "getData(" + index + ")");
        byte [] data;
        // Indexes at or past the part count yield an empty array rather than an error.
        if (index< _countBinary) {
            data = readPart(_file, index);
            Log.d(TAG, "read binary size : " + data.length);
        } else {
            data = new byte[0];
            Log.d(TAG, "over index : " + index + ", max index : " + _countBinary);
        }


        return data;
    }

    private byte[] getApkData(int index) throws IOException {
        Log.d(TAG, "getApkData(" + index + ") - mTotApkBinaryCnt" + mTotApkBinaryCnt);
        byte [] data;
        if (index < mTotApkBinaryCnt) {
            data = readPart(mApkFile, index);
            Log.d(TAG, "read binary size : " + data.length);
        } else {
            data = new byte[0];
            Log.d(TAG, "over index : " + index + ", max index : " + mTotApkBinaryCnt);
        }

        return data;
    }

    private byte[] readPart(File file, int index) throws IOException {
        byte [] data;
        FileInputStream in = new FileInputStream(file);
        try {
            // Part i starts at i * 65536 and runs at most 65536 bytes, so index 2 of a 150000-byte
            // file starts at 131072 and reads 18928.
            long skip = index * PARTION_SIZE;
            long readByte = file.length() - skip;
            if (readByte >= PARTION_SIZE) {
                readByte = PARTION_SIZE;
            }
            in.skip(skip);
            data = new byte[(int)readByte];
            in.read(data);
        } finally {
            in.close();
        }
        return data;
    }

}

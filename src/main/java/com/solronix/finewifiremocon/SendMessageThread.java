/*
 * Runs a background loop that drains two message queues and writes each message to a
 * NetworkClientSrv, but only while the service reports state 3. Remote-control actions take
 * priority, so a file message goes out only when the action queue is empty. When both queues are
 * empty the loop sleeps 100 ms before checking again. Other threads enqueue work through
 * pushMessage, and calling interrupt ends the loop.
 */
package com.solronix.finewifiremocon;

import com.solronix.common.NetworkClientSrv;
import com.solronix.common.NetworkMessage;

import java.util.concurrent.LinkedBlockingQueue;

public class SendMessageThread extends Thread {
    private static final String TAG = "NetworkService";
    private static final int THREAD_SLEEP        = 100;

    private NetworkClientSrv _networkSrv = null;
    /**
     * Holds remote-control action messages, which are always drained before any file message.
     */
    private LinkedBlockingQueue<NetworkMessage> _remoconActionQueue = new LinkedBlockingQueue<NetworkMessage>();
    private LinkedBlockingQueue<NetworkMessage> _fileSendQueue = new LinkedBlockingQueue<NetworkMessage>();

    public SendMessageThread(NetworkClientSrv networkClientSrv) {
        this._networkSrv = networkClientSrv;
    }

    public void clearRemoconActionBuffer() {
        _remoconActionQueue.clear();
    }

    public void clearFileBuffer() {
        _fileSendQueue.clear();
    }

    public void pushMessage(NetworkMessage msg, boolean fileBuffer) {
        if (fileBuffer) {
            _fileSendQueue.add(msg);
        } else {
            _remoconActionQueue.add(msg);
        }
    }

    // Only writes while the connection state is 3 (connected)
    private synchronized void sendMessage(NetworkMessage msg) {
        if (_networkSrv != null && _networkSrv.getState() == 3)
            _networkSrv.write(msg);
    }

    @Override
    public void interrupt() {
        // Nulling the reference before interrupting makes the loop condition false, so the thread
        // stops whether it was sleeping or between sends.
        this._networkSrv = null;
        super.interrupt();
    }

    @Override
    public void run() {
        try {
            // Polls with isEmpty before take, so take never blocks here; an empty pass sleeps
            // instead.
            while (_networkSrv != null) {
                if (!_remoconActionQueue.isEmpty()) {
                    sendMessage(_remoconActionQueue.take());
                } else if (!_fileSendQueue.isEmpty()) {
                    sendMessage(_fileSendQueue.take());
                } else {
                    sleep(THREAD_SLEEP);
                }
            }
        } catch (Exception ex) {
        }
    }
}

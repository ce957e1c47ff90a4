package com.solronix.common;

import java.net.InetAddress;

/**
 * NetworkClientSrv 가 연결 상태와 수신 메시지를 알리는 콜백.
 */
public interface NetworkStateObserver {
    void onReadCompleted(NetworkMessage msg);

    void onWriteCompleted(NetworkMessage msg);

    // 0 없음, 1 대기, 2 연결중, 3 연결됨
    void onStateChanged(int state);

    void onDefaultDeviceCheck(String tid, String name, String version, String macAddress);

    void onConnected(InetAddress address);

    // 1 연결 실패, 2 연결 끊김
    void onError(int errCode);

    InetAddress getServiceAdress();

    String getServiceName();
}

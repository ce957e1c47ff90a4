package com.solronix.common;

/**
 * 네비와 주고받는 메시지. toByteArray()는 STX부터 ETX까지 완성된 프레임을 돌려준다.
 */
public interface NetworkMessage {
    byte[] toByteArray();
}

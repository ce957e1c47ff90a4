/*
 * Carries only its command code. Both constructors keep no state and ignore any data given, and
 * the payload is always empty.
 */
package com.solronix.fineremocon.message;

import java.io.IOException;

public class WhiteListAppVerP2nMsg extends AbstractExtendMessage {
	public static final byte COMMAND_CODE = (byte) 0xB1;
    
    public WhiteListAppVerP2nMsg(){
    }
    
    public WhiteListAppVerP2nMsg(byte[] data) throws IOException {
    }
    
	@Override
	protected byte[] getBytes() throws IOException {
        return new byte[] {};
	}

	@Override
	protected byte getCommandCode() {
        return COMMAND_CODE;
	}
}

/*
 * Marker message with no payload: neither constructor keeps any state, and a built frame holds
 * only the command code and a zero length.
 */
package com.solronix.fineremocon.message;

import java.io.IOException;

public class ApkSendFinishP2nMsg extends AbstractExtendMessage
{
    public static final byte COMMAND_CODE = (byte) 0xB7;

    public ApkSendFinishP2nMsg()
    {
    }

    public ApkSendFinishP2nMsg(byte[] body) throws IOException
    {
    }

    @Override
    protected byte[] getBytes() throws IOException
    {
        return new byte[0];
    }

    @Override
    protected byte getCommandCode()
    {
        return COMMAND_CODE;
    }
}

/*
 * Payload-free marker message: both constructors build the same message, and a built frame holds
 * only the command code and a zero length.
 */
package com.solronix.fineremocon.message;

import java.io.IOException;

public class BackUpEndMessage extends AbstractExtendMessage
{
    public static final byte COMMAND_CODE = (byte) 0xA6;

    public BackUpEndMessage()
    {
    }

    public BackUpEndMessage(byte[] body) throws IOException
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

/*
 * Outgoing reply whose whole payload is a short error code, written with writeLittleOrder.
 */
package com.solronix.fineremocon.message;

import com.solronix.io.DataOutputStreamEx;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class CaptureSaveResponseMessage extends AbstractExtendMessage
{
    public static final byte COMMAND_CODE = (byte) 0x9F;

    private short _errorCode = 0;

    /**
     * The code is stored as given and is written unchanged when a frame is built.
     */
    public CaptureSaveResponseMessage(short errorCode)
    {
        _errorCode = errorCode;
    }

    @Override
    protected byte[] getBytes() throws IOException
    {
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        DataOutputStreamEx d = new DataOutputStreamEx(bao, CHARSET);
        d.writeLittleOrder(_errorCode);
        return bao.toByteArray();
    }

    @Override
    protected byte getCommandCode()
    {
        return COMMAND_CODE;
    }
}

/*
 * Keeps a raw result byte, taken either from the caller or from the first byte of an incoming
 * body. The byte is not mapped to a boolean, so callers interpret it, and building a frame gives
 * an empty payload.
 */
package com.solronix.fineremocon.message;

import com.solronix.io.DataInputStreamEx;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class ApkReceiveReadyN2pMsg extends AbstractExtendMessage
{
    public static final byte COMMAND_CODE = (byte) 0xB4;

    /**
     * Both constructors overwrite this 0xFF default.
     */
    private byte _result = (byte) 0xFF;

    public ApkReceiveReadyN2pMsg(byte result)
    {
        _result = result;
    }

    public ApkReceiveReadyN2pMsg(byte[] body) throws IOException
    {
        ByteArrayInputStream bi = new ByteArrayInputStream(body);
        DataInputStreamEx d = new DataInputStreamEx(bi, CHARSET);
        _result = d.readByte();
    }

    public byte getResult()
    {
        return _result;
    }

    @Override
    protected byte[] getBytes() throws IOException
    {
        return null;
    }

    @Override
    protected byte getCommandCode()
    {
        return COMMAND_CODE;
    }
}

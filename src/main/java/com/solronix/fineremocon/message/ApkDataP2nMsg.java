/*
 * Outgoing chunk of file data whose payload is the position, the chunk length and then the raw
 * bytes, written in that order.
 */
package com.solronix.fineremocon.message;

import com.solronix.io.DataOutputStreamEx;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ApkDataP2nMsg extends AbstractExtendMessage
{
    public static final byte COMMAND_CODE = (byte) 0xB5;

    private int _position;
    private byte[] _data;

    public ApkDataP2nMsg(int position, byte[] data)
    {
        _position = position;
        _data = data;
    }

    /**
     * The length comes from _data when the frame is built, so _data must be non-null. A 512-byte
     * chunk at position 1024 writes 1024, then 512, then the 512 bytes.
     */
    @Override
    protected byte[] getBytes() throws IOException
    {
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        DataOutputStreamEx d = new DataOutputStreamEx(bao);
        d.writeLittleOrder(_position);
        d.writeLittleOrder(_data.length); 
        d.write(_data); 
        return bao.toByteArray();
    }

    public int getPosition()
    {
        return _position;
    }

    public int getSize()
    {
        return _data.length;
    }

    public byte[] getData()
    {
        return _data;
    }

    @Override
    protected byte getCommandCode()
    {
        return COMMAND_CODE;
    }
}

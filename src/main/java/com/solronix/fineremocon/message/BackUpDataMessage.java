/*
 * One chunk of backup data that can be both parsed and encoded. The layout is position, then size,
 * then exactly size bytes, so getBytes reproduces the layout the parsing constructor reads.
 */
package com.solronix.fineremocon.message;

import com.solronix.io.DataInputStreamEx;
import com.solronix.io.DataOutputStreamEx;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BackUpDataMessage extends AbstractExtendMessage
{
    public static final byte COMMAND_CODE = (byte) 0xA4;

    private int _position;
    private int _size;
    private byte[] _data;

    public BackUpDataMessage(int position, byte[] data)
    {
        _position = position;
        // The size is taken from the array, so data must not be null.
        _size = data.length;
        _data = data;
    }

    public BackUpDataMessage(byte[] body) throws IOException
    {
        DataInputStreamEx d = new DataInputStreamEx(new ByteArrayInputStream(body), CHARSET);
        _position = d.readLittleOrder32();
        _size = d.readLittleOrder32();
        // The declared size is checked against the whole body before any data is read. A 20-byte
        // body claiming size 30 is rejected, and so is any negative size.
        if (_size < 0 || _size > body.length)
        {
            throw new IOException("Invalid data size: " + _size);
        }
        _data = d.readBytes(_size);
    }

    @Override
    protected byte[] getBytes() throws IOException
    {
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        DataOutputStreamEx d = new DataOutputStreamEx(bao, CHARSET);
        d.writeLittleOrder(_position);
        d.writeLittleOrder(_size);
        d.write(_data);
        return bao.toByteArray();
    }

    public int getPosition()
    {
        return _position;
    }

    public int getSize()
    {
        return _size;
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

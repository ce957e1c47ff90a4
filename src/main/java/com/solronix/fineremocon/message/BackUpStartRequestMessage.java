/*
 * Parses a start request holding an identifier string and two integers, count and then size, read
 * in that order. Building a frame sends only the command code, because getBytes returns null.
 */
package com.solronix.fineremocon.message;

import com.solronix.io.DataInputStreamEx;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class BackUpStartRequestMessage extends AbstractExtendMessage
{
    public static final byte COMMAND_CODE = (byte) 0xA2;

    private String _tid;
    private int _count;
    private int _size;

    public BackUpStartRequestMessage(String tid, int count, int size)
    {
        _tid = tid;
        _count = count;
        _size = size;
    }

    /**
     * The field order must match the sender: the string first, then count, then size, with each
     * integer read by readLittleOrder32.
     */
    public BackUpStartRequestMessage(byte[] body) throws IOException
    {
        DataInputStreamEx d = new DataInputStreamEx(new ByteArrayInputStream(body), CHARSET);
        _tid = d.readString();
        _count = d.readLittleOrder32();
        _size = d.readLittleOrder32();
    }

    public String getTid()
    {
        return _tid;
    }

    public int getCount()
    {
        return _count;
    }

    public int getSize()
    {
        return _size;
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

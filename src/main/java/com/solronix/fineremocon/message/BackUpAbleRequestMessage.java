/*
 * Parses an identifier string from an incoming body. Building a frame from it gives only the
 * command code and an empty payload, because getBytes returns null.
 */
package com.solronix.fineremocon.message;

import com.solronix.io.DataInputStreamEx;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class BackUpAbleRequestMessage extends AbstractExtendMessage
{
    public static final byte COMMAND_CODE = (byte) 0xA0;

    private String _tid;

    public BackUpAbleRequestMessage(String tid)
    {
        _tid = tid;
    }

    /**
     * The string is read with readString in CHARSET, so the sender must encode it the same way.
     */
    public BackUpAbleRequestMessage(byte[] body) throws IOException
    {
        DataInputStreamEx d = new DataInputStreamEx(new ByteArrayInputStream(body), CHARSET);
        _tid = d.readString();
    }

    public String getTid()
    {
        return _tid;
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

    /**
     * Returns false in every case.
     */
    public boolean isFile()
    {
        return false;
    }
}

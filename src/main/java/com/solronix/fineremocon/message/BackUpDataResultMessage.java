/*
 * Acknowledges one backup chunk by its position with a status byte. Parsing and encoding use the
 * same layout: position first, then status.
 */
package com.solronix.fineremocon.message;

import com.solronix.io.DataInputStreamEx;
import com.solronix.io.DataOutputStreamEx;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BackUpDataResultMessage extends AbstractExtendMessage
{
    public static final byte COMMAND_CODE = (byte) 0xA5;

    private int _position;
    private boolean _result;

    public BackUpDataResultMessage(int position, boolean result)
    {
        _position = position;
        _result = result;
    }

    public BackUpDataResultMessage(byte[] body) throws IOException
    {
        DataInputStreamEx d = new DataInputStreamEx(new ByteArrayInputStream(body), CHARSET);
        _position = d.readLittleOrder32();
        // A zero status means true and any other byte means false.
        _result = d.readByte() == (byte) 0x00;
    }

    @Override
    protected byte[] getBytes() throws IOException
    {
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        DataOutputStreamEx d = new DataOutputStreamEx(bao, CHARSET);
        d.writeLittleOrder(_position);
        // True is written as 0x00 and false as 0x01, matching the parse. Position 2048 with true
        // therefore encodes as the position followed by 0x00.
        d.writeByte((byte) (_result ? 0x00 : 0x01));
        return bao.toByteArray();
    }

    /**
     * Returns the position that was parsed or passed in.
     */
    public int getPostion()
    {
        return _position;
    }

    public boolean getResult()
    {
        return _result;
    }

    @Override
    protected byte getCommandCode()
    {
        return COMMAND_CODE;
    }
}

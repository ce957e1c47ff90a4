/*
 * Parses the acknowledgement for one data chunk: a position read with readLittleOrder32, followed
 * by a status byte. Building a frame from it gives an empty payload.
 */
package com.solronix.fineremocon.message;

import com.solronix.io.DataInputStreamEx;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class ApkReceiveDataResultN2pMsg extends AbstractExtendMessage
{
    public static final byte COMMAND_CODE = (byte) 0xB6;

    private int _position;
    private boolean _result;

    public ApkReceiveDataResultN2pMsg(int position, boolean result)
    {
        _position = position;
        _result = result;
    }

    public ApkReceiveDataResultN2pMsg(byte[] body) throws IOException
    {
        DataInputStreamEx d = new DataInputStreamEx(new ByteArrayInputStream(body), CHARSET);
        _position = d.readLittleOrder32();
        // A zero status maps to true, so a body holding position 1024 and then 0x00 yields
        // getResult true for that position.
        _result = d.readByte() == (byte) 0x00;
    }

    public int getPosition()
    {
        return _position;
    }

    public boolean getResult()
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

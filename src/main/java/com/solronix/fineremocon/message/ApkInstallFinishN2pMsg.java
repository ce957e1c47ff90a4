/*
 * Holds one success flag parsed from an incoming body. It sends no payload of its own, since
 * getBytes returns null and the frame gets a zero length.
 */
package com.solronix.fineremocon.message;

import com.solronix.io.DataInputStreamEx;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class ApkInstallFinishN2pMsg extends AbstractExtendMessage
{
    public static final byte COMMAND_CODE = (byte) 0xB9;

    private boolean _result;

    public ApkInstallFinishN2pMsg(boolean result)
    {
        _result = result;
    }

    public ApkInstallFinishN2pMsg(byte[] body) throws IOException
    {
        DataInputStreamEx d = new DataInputStreamEx(new ByteArrayInputStream(body), CHARSET);
        // A zero byte means success and any other value means failure.
        _result = d.readByte() == (byte) 0x00;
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

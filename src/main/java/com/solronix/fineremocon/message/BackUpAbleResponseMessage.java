/*
 * Carries a yes/no answer as a single status byte in both directions. A message built from a
 * boolean and one parsed from its encoded body hold the same value.
 */
package com.solronix.fineremocon.message;

import com.solronix.io.DataInputStreamEx;
import com.solronix.io.DataOutputStreamEx;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BackUpAbleResponseMessage extends AbstractExtendMessage
{
    public static final byte COMMAND_CODE = (byte) 0xA1;

    private boolean _result;

    public BackUpAbleResponseMessage(boolean result)
    {
        _result = result;
    }

    public BackUpAbleResponseMessage(byte[] body) throws IOException
    {
        DataInputStreamEx d = new DataInputStreamEx(new ByteArrayInputStream(body), CHARSET);
        // A zero byte means true and any other byte means false.
        _result = d.readByte() == (byte) 0x00;
    }

    @Override
    protected byte[] getBytes() throws IOException
    {
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        DataOutputStreamEx d = new DataOutputStreamEx(bao, CHARSET);
        // This is the inverse of the parse: true writes 0x00 and false writes 0x01, so true
        // encodes to the one-byte body {0x00}.
        d.writeByte((byte) (_result ? 0x00 : 0x01));
        return bao.toByteArray();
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

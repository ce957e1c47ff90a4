/*
 * Parses an incoming save request: a file name string, then a length, then that many image bytes.
 * It encodes to an empty payload and has no constructor for building one to send.
 */
package com.solronix.fineremocon.message;

import com.solronix.io.DataInputStreamEx;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class CaptureSaveRequestMessage extends AbstractExtendMessage
{
    public static final byte COMMAND_CODE = (byte) 0x9E;
    private String mFileName = "";
    private byte[] _image1;

    public CaptureSaveRequestMessage(byte[] body) throws IOException
    {
        DataInputStreamEx d = new DataInputStreamEx(new ByteArrayInputStream(body), CHARSET);
        mFileName = d.readString();
        int nLength = d.readLittleOrder32();
        // The length is checked against the whole body before the array is allocated, so a
        // negative or oversized value raises IOException. For example, 5000 in a 300-byte body is
        // rejected.
        if (nLength < 0 || nLength > body.length)
        {
            throw new IOException("Invalid image length: " + nLength);
        }
        _image1 = new byte[nLength];
        d.readFully(_image1);
    }

    public String getFileName()
    {
        return mFileName;
    }

    public byte[] getImage1()
    {
        return _image1;
    }


    @Override
    protected byte[] getBytes() throws IOException
    {
        return new byte[0];
    }

    @Override
    protected byte getCommandCode()
    {
        return COMMAND_CODE;
    }
}

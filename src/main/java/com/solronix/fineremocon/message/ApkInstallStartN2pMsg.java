/*
 * Holds a name read from an incoming body as a string in CHARSET. Building a frame sends only the
 * command code with an empty payload, because getBytes returns null.
 */
package com.solronix.fineremocon.message;

import com.solronix.io.DataInputStreamEx;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class ApkInstallStartN2pMsg extends AbstractExtendMessage
{
    public static final byte COMMAND_CODE = (byte) 0xB8;

    private String mName;

    public ApkInstallStartN2pMsg(String name)
    {
        mName = name;
    }

    public ApkInstallStartN2pMsg(byte[] body) throws IOException
    {
        DataInputStreamEx d = new DataInputStreamEx(new ByteArrayInputStream(body), CHARSET);
        mName = d.readString();
    }

    public String getName()
    {
        return mName;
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

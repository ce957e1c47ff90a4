/*
 * Outgoing request that announces a transfer. Its payload holds the name, the size and a checksum
 * string, in that order, with both strings encoded in CHARSET.
 */
package com.solronix.fineremocon.message;

import com.solronix.io.DataOutputStreamEx;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ApkSendReqP2nMsg extends AbstractExtendMessage
{
    public static final byte COMMAND_CODE = (byte) 0xB3;

    private String mName;
    private int mnSize;
    private String mCrc;

    public ApkSendReqP2nMsg(String name, int nSize, String strCrcMd5)
    {
        mName = name;
        mnSize = nSize;
        mCrc = strCrcMd5;
    }

    /**
     * The order of these writes is the wire order, so reordering them changes what the receiver
     * reads for each field.
     */
    @Override
    protected byte[] getBytes() throws IOException
    {
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        DataOutputStreamEx d = new DataOutputStreamEx(bao, CHARSET);
        d.writeString(mName);
        d.writeLittleOrder(mnSize);
        d.writeString(mCrc);
        return bao.toByteArray();
    }

    public int getSize()
    {
        return mnSize;
    }

    @Override
    protected byte getCommandCode()
    {
        return COMMAND_CODE;
    }
}

/*
 * Decodes a message that holds a text block: a little-endian 32-bit size followed by a string read
 * with that size. Nothing is encoded; getBytes gives an empty payload.
 */
package com.solronix.fineremocon.message;

import com.solronix.io.DataInputStreamEx;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class WhiteListAppVerN2pMsg extends AbstractExtendMessage {
    public static final byte COMMAND_CODE = (byte) 0xB2;
    
    private int mSize;
    private String mInfo;
    
    public WhiteListAppVerN2pMsg(byte[] data) throws IOException {
        DataInputStreamEx stream = new DataInputStreamEx(new ByteArrayInputStream(data), "UTF-16LE");
        mSize = stream.readLittleOrder32();
        // Rejects a negative size, or one larger than data.length - 4, the bytes left after the
        // size field; a 20-byte payload, for example, allows a size of at most 16.
        if (mSize < 0 || mSize > data.length - 4) {
            throw new IOException("Invalid info size: " + mSize);
        }
        mInfo = stream.readString(mSize);
    }
    
    public int getSize() {
        return mSize;
    }
    
    public String getInfo() {
        return mInfo;
    }

    @Override
    protected byte[] getBytes() throws IOException {
        return new byte[] {};
    }

    @Override
    protected byte getCommandCode() {
        return COMMAND_CODE;
    }
    
}

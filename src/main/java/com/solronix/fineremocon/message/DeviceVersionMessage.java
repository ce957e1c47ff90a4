/*
 * Holds a version string, either given directly or read from an incoming body in CHARSET. Building
 * a frame sends only the command code and a zero length, since getBytes returns null.
 */
package com.solronix.fineremocon.message;

import com.solronix.io.DataInputStreamEx;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class DeviceVersionMessage extends AbstractExtendMessage
{
    public static final byte COMMAND_CODE = (byte) 0xFF;
    private String _deviceVersion;

    public DeviceVersionMessage(String deviceVersion)
    {
        _deviceVersion = deviceVersion;
    }

    /**
     * The body must begin with a string in the format readString expects.
     */
    public DeviceVersionMessage(byte[] body) throws IOException
    {
        DataInputStreamEx d = new DataInputStreamEx(new ByteArrayInputStream(body), CHARSET);
        _deviceVersion = d.readString();
    }

    public String getDeviceVersion()
    {
        return _deviceVersion;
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

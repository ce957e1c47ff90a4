/*
 * Extends DataInputStream with little-endian readers for 16, 32 and 64-bit integers and for floats
 * and doubles, alongside big-endian readers that delegate to the base class. It also reads strings
 * in three layouts: a little-endian 16-bit byte count followed by the bytes, a fixed width that
 * ends at an aligned two-byte zero pair, and a fixed width that ends at the first zero byte. Every
 * string is decoded with the charset name fixed at construction. The prefixed layout matches what
 * DataOutputStreamEx.writeString writes.
 */
package com.solronix.io;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public class DataInputStreamEx  extends DataInputStream
{
    private static String TAG = "DataInputStreamEx";
    /**
     * Charset name used by every string decode; an unknown name makes the String constructor throw
     * UnsupportedEncodingException, which is an IOException.
     */
    private String _defaultCharSet = "";

    public DataInputStreamEx(InputStream in)
    {
        // Without an explicit name, the platform default charset is used, so output depends on the
        // device unless a name is given.
        this(in, Charset.defaultCharset().name());
    }
    
    public DataInputStreamEx(InputStream in, String defaultName)
    {
        super(in);

        _defaultCharSet = defaultName;
    }

    /**
     * 리틀엔디안 16비트 길이 뒤에 오는 문자열을 읽어 들인다.
     */
    public String readString() throws IOException
    {
        String result = null;

        // The prefix is a signed short, so only counts up to 32767 map to a usable array size; a
        // zero prefix reads nothing and yields an empty string.
        short length = readLittleOrder16();
        byte[] raw = new byte[length];
        readFully(raw);

        int i = 0;
        // Scans in two-byte steps for an aligned 0x00 0x00 pair; with bytes 41 00 42 00 00 00 it
        // stops at i = 4, so only the first four bytes are decoded.
        for (i=0; i<length - 1; i+=2)
        {
            if (raw[i] == 0 &&
                raw[i+1] == 0)
            {
                break;
            }
        }

        // No terminator was found, so the whole buffer is decoded; for length 5 the loop exits at
        // i = 4, and this sets i to 5 so an odd trailing byte is kept.
        if (i >= length - 1)
        {
            i = length;
        }

        result = new String(raw, 0, i, _defaultCharSet);
        return result;
    }

    /**
     * unicode로 저장된 고정 길이 문자열을 읽어 들인다. 비어 있으면 null을 돌려준다.
     */
    public String readString(int length) throws IOException
    {
        byte[] raw = new byte[length];
        readFully(raw);

        int i = 0;
        for (i=0; i<length - 1; i+=2)
        {
            if (raw[i] == 0 &&
                raw[i+1] == 0)
            {
                break;
            }
        }

        if (i >= length - 1)
        {
            i = length;
        }

        String result = null;
        // A zero-length read or a zero pair at the very start gives i = 0, and that case returns
        // null rather than an empty string.
        if (i != 0)
        {
            result = new String(raw, 0, i, _defaultCharSet);
        }

        return result;
    }
    
    /**
     * 널 종료 문자열을 기본 문자셋으로 읽는다.
     */
    public String unpackString(int length) throws IOException
    {
        String result = null;

        byte[] body = new byte[length];
        readFully(body);

        int i = 0;
        // Unlike the two-byte scan above, this stops at the first zero byte at any offset: for A B
        // 00 C only the first two bytes are decoded.
        for (i=0; i<length; i++)
        {
            if (body[i] == 0)
            {
                break;
            }
        }

        // trim() also strips leading and trailing spaces and control characters, so space-padded
        // fields come back without the padding.
        result = new String(body, 0, i, _defaultCharSet).trim();

        return result;
    }
    
    /**
     * 주어진 길이 만큼 데이터를 읽어들인다.
     */
    public byte[] readBytes(int length) throws IOException
    {
        byte[] result = new byte[length];
        readFully(result);
        
        return result;
    }
    
    /**
     * 리틀엔디안 규칙으로 16비트 정수를 읽어 들인다.
     */
    public short readLittleOrder16() throws IOException
    {
        short result = 0;
        
        byte[] raw = readBytes(2);
        // The first byte is the low byte: 0x34 0x12 gives 0x1234, and a high byte of 0x80 or above
        // produces a negative short.
        result = (short)(((raw[1] & 0xFF) << 8) | (raw[0] & 0xFF) << 0);
        
        return result;
    }

    /**
     * 리틀엔디안 규칙으로 32비트 정수를 읽어 들인다.
     */
    public int readLittleOrder32() throws IOException
    {
        int result = 0;
        
        byte[] raw = readBytes(4);
        result = ((raw[3] & 0xFF) << 24) | 
                 ((raw[2] & 0xFF) << 16) |
                 ((raw[1] & 0XFF) << 8) |
                 ((raw[0] & 0XFF) << 0);
        
        return result;
    }
    
    /**
     * 리틀엔디안 규칙으로 64비트 정수를 읽어 들인다.
     */
    public long readLittelOrder64() throws IOException
    {
        long result = 0;
        
        byte[] raw = readBytes(8);
        
        // The shifted bytes never overlap, so adding them gives the same result as OR-ing them;
        // the cast to long before each shift keeps the upper bytes from being lost.
        result = (((long)(raw[7] & 0xFF) << 56) + 
                ((long)(raw[6] & 0xFF) << 48) + 
                ((long)(raw[5] & 0xFF) << 40) +
                ((long)(raw[4] & 0xFF) << 32) +
                ((long)(raw[3] & 0xFF) << 24) +
                ((long)(raw[2] & 0xFF) << 16) +
                ((long)(raw[1] & 0xFF) << 8) +
                ((long)(raw[0] & 0xFF) << 0));
        
        return result;
    }
    
    /**
     * 리틀엔디안 규칙으로 플로팅 포인트 실수(4bytes)를 읽는다.
     */
    public float readLittleOrderFloat() throws IOException
    {
        float result = 0;
        
        // Reinterprets the four little-endian bytes as IEEE 754 bits rather than converting a
        // numeric value.
        result = Float.intBitsToFloat(readLittleOrder32());
        
        return result;
    }
    
    /**
     * 리틀엔디안 규칙으로 플로팅 포인트 실수(8bytes)를 읽는다.
     */
    public double readLittleOrderDouble() throws IOException
    {
        double result = 0;
        
        result = Double.longBitsToDouble(readLittelOrder64());
        
        return result;
    }
    
    public short readBigOrder16() throws IOException
    {
        // DataInputStream reads in big-endian order, so this group of methods simply delegates to
        // it.
        return super.readShort();
    }
    
    public int readBigOrder32() throws IOException
    {
        return super.readInt();
    }
    
    public long readBigOrder64() throws IOException
    {
        return super.readLong();
    }
    
    public float readBigOrderFloat() throws IOException
    {
        return super.readFloat();
    }
    
    public double readBigOrderDouble() throws IOException
    {
        return super.readDouble();
    }
}

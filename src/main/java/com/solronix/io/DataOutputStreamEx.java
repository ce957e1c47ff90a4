package com.solronix.io;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Writer counterpart of DataInputStreamEx. The charset given here must match the reader's.
 */
public class DataOutputStreamEx extends DataOutputStream
{
    private String _defaultCharSet = "";

    public DataOutputStreamEx(OutputStream out)
    {
        this(out, Charset.defaultCharset().name());
    }

    public DataOutputStreamEx(OutputStream out, String defaultName)
    {
        super(out);
        
        _defaultCharSet = defaultName;
    }
    
    /**
     *  바이트 배열 형식으로 데이터를 전송한다.
     */
    public void writByte(byte[] data) throws IOException
    {
        if (data == null) {
            this.writeByte(0);
        } else {
            write(data, 0, data.length);
        }
    }

    /**
     * 리틀엔디안 16비트 길이 + 문자열 형식으로 출력한다.
     */
    public void writeString(String data) throws IOException
    {
        if (data == null) {
            // A null string writes a zero two-byte length prefix and no string bytes.
            writeLittleOrder((short)0);
        } else {
            byte[] raw = data.getBytes(_defaultCharSet);
            // The prefix is the encoded byte count cast to short. Lengths above 32767 wrap to
            // negative values.
            writeLittleOrder((short)raw.length);
            write(raw, 0, raw.length);
        }
    }
    
    /**
     * 주어진 길이 만큼 바이트 형식으로 문자열을 복사한다.<p>
     * 문자열의 길이가 주어진 길이보다 긴 경우 지정된 길이만 복사한다.
     */
    public void packString(String data, int length) throws IOException
    {
        // Always writes exactly length bytes. Longer text is cut at a byte boundary, which can
        // split a multibyte character. Shorter text is zero-padded, so "AB" with length 5 gives 41
        // 42 00 00 00.
        byte[] raw = data.getBytes(_defaultCharSet);
        if (raw.length >= length) {
            write(raw, 0, length);
        } else {
            byte[] pad = new byte[length - raw.length];
            write(raw);
            write(pad);
        }
    }
    
    /**
     * 리틀엔디안 규채으로 16비트 정수를 바이트 형식으로 출력한다.
     */
    public void writeLittleOrder(short data) throws IOException
    {
        byte[] raw = new byte[2];
        // Low byte first. The byte cast keeps only the low 8 bits, so >>> and >> give the same
        // result here.
        raw[0] = (byte)(data >>> 0);
        raw[1] = (byte)(data >>> 8);
        
        write(raw);
    }

    /**
     * 리틀엔디안 규칙으로 32비트 정수를 바이트 형식으로 출력한다.
     */
    public void writeLittleOrder(int data) throws IOException
    {
        byte[] raw = new byte[4];
        raw[0] = (byte)(data >>> 0);
        raw[1] = (byte)(data >>> 8);
        raw[2] = (byte)(data >>> 16);
        raw[3] = (byte)(data >>> 24);
        
        write(raw);
    }
    
    /**
     * 리틀엔디안 규칙으로 64비트 정수를 바이트 형식으로 출력한다.
     */
    public void writeLittleOrder(long data) throws IOException
    {
        byte[] raw = new byte[8];
        raw[0] = (byte)(data >>> 0);
        raw[1] = (byte)(data >>> 8);
        raw[2] = (byte)(data >>> 16);
        raw[3] = (byte)(data >>> 24);
        raw[4] = (byte)(data >>> 32);
        raw[5] = (byte)(data >>> 40);
        raw[6] = (byte)(data >>> 48);
        raw[7] = (byte)(data >>> 56);
        
        write(raw);
    }
    
    /**
     * 리틀엔디안 규칙으로 부동소수점 실수(4바이트)를 바이트 형식으로 출력한다.
     */
    public void writeLittleOrder(float data) throws IOException
    {
        // Writes the raw IEEE bits. floatToIntBits maps every NaN to a single canonical pattern.
        writeLittleOrder(Float.floatToIntBits(data));
    }
    
    /**
     * 리틀엔디안 규칙으로 부동소수점 실수(8바이트)을 바이트 형식으로 출력한다.
     */
    public void writeLittleOrder(double data) throws IOException
    {
        writeLittleOrder(Double.doubleToLongBits(data));
    }
    
    public void writeBigOrder(short data) throws IOException
    {
        super.writeShort(data);
    }
    
    public void writeBigOrder(int data) throws IOException
    {
        super.writeInt(data);
    }
    
    public void writeBigOrder(long data) throws IOException
    {
        super.writeLong(data);
    }
    
    public void writeBigOrder(float data) throws IOException
    {
        super.writeFloat(data);
    }
    
    public void writeBigOrder(double data) throws IOException
    {
        super.writeDouble(data);
    }
}

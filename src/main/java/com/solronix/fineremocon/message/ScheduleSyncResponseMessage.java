/*
 * Decodes the command 0x91 reply as a tid string, a 32-bit size limit and an update-time string,
 * read in that order; getBytes returns null. The fields are final and set once by either
 * constructor.
 */
package com.solronix.fineremocon.message;

import com.solronix.io.DataInputStreamEx;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * 일정데이터 동기화 요청에 대한 응답.
 **/
public class ScheduleSyncResponseMessage extends AbstractExtendMessage {
	public static final byte COMMAND_CODE = (byte) 0x91;

	private final String _tid;// 일정이 서버에서 본말기 저장되는 tid
	private final String _updateTime;// 일정의최근수정시간
	private final int _limitSize;// 일정의 최대서장용량

	public ScheduleSyncResponseMessage(String tid, int limitSize, String updateTime) throws IOException {
		_tid = tid;
		_limitSize = limitSize;
		_updateTime = updateTime;
	}

	@SuppressWarnings("unused")
	public ScheduleSyncResponseMessage(byte[] data) throws IOException {
		ByteArrayInputStream stm = new ByteArrayInputStream(data);
		DataInputStreamEx reader = new DataInputStreamEx(stm, "UTF-16LE");
		_tid = reader.readString();
		// The limit sits between the two strings, so reading it after the second string would
		// misparse both.
		_limitSize = reader.readLittleOrder32();
		_updateTime = reader.readString();
	}

	public String getUpdateTime() {
		return _updateTime;
	}

	public int getLimitSize() {
		return _limitSize;
	}

	public String getTID() {
		return _tid;
	}

	@Override
	protected byte[] getBytes() throws IOException {
		return null;
	}

	@Override
	protected byte getCommandCode() {
		return COMMAND_CODE;
	}
}

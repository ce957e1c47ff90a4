/*
 * Defines a fixed set of remote-control commands, each a single instance wrapping one byte code,
 * and a lookup from a received byte back to its command. Every instance is created by the private
 * constructor during static initialisation, which also appends it to a shared registry list that
 * getAll and getRemoteAction both read. Because each code has exactly one instance, listeners
 * receiving commands through ActionListener can compare them by identity.
 */
package com.solronix.fineremocon.view;

import android.view.View;

import java.util.ArrayList;

public class RemoteAction
{
	/**
	 * Called with the view that raised the command and the command itself.
	 */
	static public interface ActionListener
	{
		void onActionCommand(View view, RemoteAction action);
	}
	
	private byte _code = 0;
	
	/**
	 * Must stay declared above the constants: static fields initialise in source order, and each
	 * constant's constructor adds itself to this list, which would still be null if it came later.
	 */
	private static ArrayList<RemoteAction> _all = new ArrayList<RemoteAction>();
		
	public static final RemoteAction ACT_SELECT = new RemoteAction((byte) 0x11);
	public static final RemoteAction ACT_LISTUP = new RemoteAction((byte) 0x12);
	public static final RemoteAction ACT_LIST_DOWN = new RemoteAction((byte) 0x13);
	public static final RemoteAction ACT_VOLUME_UP = new RemoteAction((byte) 0x14);
	public static final RemoteAction ACT_VOLUME_DOWN = new RemoteAction((byte) 0x15);
	public static final RemoteAction ACT_MUTE = new RemoteAction((byte) 0x16);
	public static final RemoteAction ACT_MY_MENU = new RemoteAction((byte) 0x17);
	public static final RemoteAction ACT_LCD_ONOFF = new RemoteAction((byte) 0x18);
	public static final RemoteAction ACT_MEDIA_PLAY = new RemoteAction((byte) 0x51);
	public static final RemoteAction ACT_MEDIA_NEXT = new RemoteAction((byte) 0x52);
	public static final RemoteAction ACT_MEDIA_PRE = new RemoteAction((byte) 0x53);

	public static final RemoteAction ACT_FUEL = new RemoteAction((byte) 0x20);
	public static final RemoteAction ACT_MYHOME = new RemoteAction((byte) 0x21);
	public static final RemoteAction ACT_MYCOMPANY = new RemoteAction((byte) 0x22);
	public static final RemoteAction ACT_SEARCH_FOR_NAME = new RemoteAction((byte) 0x23);
	public static final RemoteAction ACT_CURRENT_POSISION = new RemoteAction((byte) 0x24);
	public static final RemoteAction ACT_CANCEL_ROUTE = new RemoteAction((byte) 0x25);
	public static final RemoteAction ACT_REROUTE = new RemoteAction((byte) 0x26);
	public static final RemoteAction ACT_RECENT = new RemoteAction((byte) 0x27);
	public static final RemoteAction ACT_REGISTER = new RemoteAction((byte) 0x28);
	
	public static final RemoteAction ACT_VIDEO_ON = new RemoteAction((byte) 0x59);
	public static final RemoteAction ACT_VIDEO_OFF = new RemoteAction((byte) 0x5A);
	
	public static final RemoteAction ACT_DMB_ON = new RemoteAction((byte) 0x31);
	public static final RemoteAction ACT_DMB_OFF = new RemoteAction((byte) 0x32);
	public static final RemoteAction ACT_DMB_SEARCH = new RemoteAction((byte) 0x57);
	
	public static final RemoteAction ACT_MUSIC_ON = new RemoteAction((byte) 0x41);
	public static final RemoteAction ACT_MUSIC_OFF = new RemoteAction((byte) 0x42);
	public static final RemoteAction ACT_MUSIC_SHUFFLE = new RemoteAction((byte) 0x55);
	public static final RemoteAction ACT_MUSIC_EQUAL = new RemoteAction((byte) 0x56);
	
	public static final RemoteAction ACT_COMMON_LIST = new RemoteAction((byte) 0x54);
	public static final RemoteAction ACT_COMMON_VOICE = new RemoteAction((byte) 0x58);	

	/**
	 * Codes above 0x7F are narrowed by the byte cast, so 0x86 is stored as -122; getRemoteAction
	 * still matches because it compares a byte with a byte.
	 */
	public static final RemoteAction ACT_COMMON_DRIVE = new RemoteAction((byte) 0x86);
	public static final RemoteAction ACT_COMMON_LANE = new RemoteAction((byte) 0x87);
	public static final RemoteAction ACT_COMMON_SMS = new RemoteAction((byte) 0x88);
	public static final RemoteAction ACT_COMMON_MIRACAST = new RemoteAction((byte) 0x89);	
		
	/**
	 * Private, so the constants below are the only instances and each code maps to exactly one
	 * object.
	 */
	private RemoteAction(byte action)
	{
		_code = action;
		
		_all.add(this);
	}
	
	public byte getCode()
	{
		return _code;
	}
	
	/**
	 * Returns a new array in declaration order; although it needs an instance to call, it reads
	 * the shared static list.
	 */
	public RemoteAction[] getAll()
	{
		RemoteAction[] ret = new RemoteAction[_all.size()];
		
		return _all.toArray(ret);
	}
	
	/**
	 * Scans every registered command and throws if none has the given code, so callers must handle
	 * the exception for unknown bytes. Example: 0x24 returns ACT_CURRENT_POSISION.
	 */
	public static RemoteAction getRemoteAction(byte command) throws Exception
	{
		RemoteAction ret = null;
		
		for(RemoteAction current : _all)
		{
			if(current._code == command)
			{
				ret = current;
			}
		}
		
		if(null == ret)
		{
			throw new Exception("지원되지 않은 기능입니다.");
		}
		
		return ret;
	}
}

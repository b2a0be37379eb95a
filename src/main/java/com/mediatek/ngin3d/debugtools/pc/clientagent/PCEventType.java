/*
 * Event passed from the socket thread to DebugUI.pushEvent: a one-byte state from the constants
 * below, with either a text value or raw bytes as its payload.
 */
package com.mediatek.ngin3d.debugtools.pc.clientagent;

public class PCEventType {
	public static final byte INITIAL_STATE              = 0;
    public static final byte CONNECT                    = 2;
    public static final byte SEND_WAIT                  = 3;
    public static final byte RESPONSE_OK                = 4;
    public static final byte RESPONSE_FAIL              = 5;
    public static final byte MODIFY_OK                  = 6;
    public static final byte MODIFY_FAIL                = 7;
    public static final byte RESTART                    = 9;
    
    public static final byte RESPONSE_GET_PERF_OK       = 16;
    public static final byte RESPONSE_ANIMATION_DUMP_OK = 17;
    public static final byte RESPONSE_ANIMATION_DUMP_FAIL = 18;
    public static final byte RESPONSE_GET_FRAME_INTERVAL_OK = 19;
    public static final byte RESPONSE_REMOVE_OK = 20;
    

	public byte mState;
	public String mValue;
    public byte[] mData;
    
	/**
	 * Leaves mData null, and the byte constructor leaves mValue null, so a reader picks the field
	 * by state; RESPONSE_OK may come with either one.
	 */
	public PCEventType(byte state, String value){
		mState  = state;
		mValue = value;
	}
	
	public PCEventType(byte state, byte[] data){
	    mState  = state;
	    mData = data;
	}
}

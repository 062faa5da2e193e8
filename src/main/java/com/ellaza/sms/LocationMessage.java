package com.ellaza.sms;

/**
 * One stored location message (a row of the location SMS table): the peer's number and name, the
 * text, the time, its state, whether it was received (type 0) or sent (type 1), and any extra
 * (e.g. the photo of an MMS).
 */
public class LocationMessage {
	public int id;
	public String num;
	public String name;
	public String content;
	public long date;
	public int state;
	public int type;
	public String other;
}

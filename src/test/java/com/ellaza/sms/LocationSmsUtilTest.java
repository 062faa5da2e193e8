/*
 * Inserts three location messages, two received (type 0) and one sent (type 1). It then checks
 * that the inbox query returns the received ones newest first, that marking one read lowers the
 * unread count, and that a delete by id removes that row.
 */
package com.ellaza.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The location message store, newest first, under the inbox and outbox (LocationSmsUtil over the manifest's provider). */
@RunWith(RobolectricTestRunner.class)
public class LocationSmsUtilTest {

	private static LocationMessage message(String num, int type, long date) {
		LocationMessage m = new LocationMessage();
		m.num = num;
		m.name = num;
		m.content = "[loc],116.39,39.91,Gate,1,Street 1,010";
		m.date = date;
		// State 0 counts as unread; updateSmsState sets it to 1.
		m.state = 0;
		m.type = type;
		return m;
	}

	@Test
	public void receivedMessagesFillTheInboxAndAreReadAndDeletedById() {
		Context context = RuntimeEnvironment.getApplication();
		LocationSmsUtil.insertLocSms(context, message("13800000001", 0, 1000));
		LocationSmsUtil.insertLocSms(context, message("13800000002", 0, 2000));
		LocationSmsUtil.insertLocSms(context, message("13800000003", 1, 3000));

		LocationMessage[] inbox = LocationSmsUtil.queryAllInLocSms(context);
		assertEquals(2, inbox.length);
		// Dates 1000 and 2000: newest first puts the 2000 message at index 0.
		assertEquals("13800000002", inbox[0].num);
		assertEquals(1, LocationSmsUtil.queryAllSendLocSms(context).length);
		assertEquals(2, LocationSmsUtil.getInBoxNotReadCount(context));

		LocationSmsUtil.updateSmsState(context, inbox[0].id);
		assertEquals(1, LocationSmsUtil.getInBoxNotReadCount(context));
		assertEquals(1, LocationSmsUtil.querySmsByID(context, inbox[0].id).state);

		// inbox[1] is the older, still-unread message; ids are taken from the query, not from the
		// inserted objects.
		LocationSmsUtil.deleteSmsByID(context, inbox[1].id);
		assertNull(LocationSmsUtil.querySmsByID(context, inbox[1].id));
		assertEquals(1, LocationSmsUtil.queryAllInLocSms(context).length);
	}
}

/*
 * Robolectric test that clicks the demo's pay button and checks the single line the demo prints to
 * standard output.
 */
package com.ellaza.android.alipay.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.ellaza.android.trybuynavi.R;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlipayDemoTest {

	/** The demo's pay button runs one payment to its result, which comes back unpaid. */
	@Test
	public void payButtonPrintsTheUnpaidResult() {
		AlipayDemo demo = Robolectric.buildActivity(AlipayDemo.class).setup().get();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		// System.out is swapped for a buffer so the printed result can be read; autoflush puts the
		// text in the buffer before the check.
		System.setOut(new PrintStream(out, true));
		try {
			View pay = demo.findViewById(R.id.ecar_call);
			assertTrue(pay.isShown());
			pay.performClick();
			// Idling the main looper runs the work the click posted, before the output is read.
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			// Restored in finally, so a failed assertion does not leave later tests printing into
			// the buffer.
			System.setOut(old);
		}
		assertEquals("4006 订单支付失败", out.toString().trim());
	}
}

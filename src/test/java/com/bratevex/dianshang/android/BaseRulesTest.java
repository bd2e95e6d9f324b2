/*
 * Checks three helpers directly, with no screen: reading a reply body whether plain or gzipped,
 * the MD5 password digest, and whether a named service is running, as judged from the
 * ActivityManager shadow's service list.
 */
package com.bratevex.dianshang.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import com.bratevex.dianshang.android.common.APPConstants;
import com.bratevex.dianshang.android.utils.PasswordMD5;
import com.bratevex.dianshang.android.utils.UnGzip;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;

/** The rules the jobs rest on: reply bodies, password digests, the service check. */
public class BaseRulesTest extends AppTestBase {

	@Test
	public void replyBodiesAreReadPlainOrGzipped() throws Exception {
		// The same bytes, plain and then gzipped, must read back to the same text, including its
		// non-ASCII part decoded as UTF-8.
		byte[] text = "0000,bbh=1.0|notice_msg=公告".getBytes("UTF-8");
		assertEquals("0000,bbh=1.0|notice_msg=公告", UnGzip.getInpustreamAsString(new ByteArrayInputStream(text)));
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(zipped);
		gzip.write(text);
		gzip.close();
		assertEquals("0000,bbh=1.0|notice_msg=公告",
				UnGzip.getInpustreamAsString(new ByteArrayInputStream(zipped.toByteArray())));
	}

	@Test
	public void passwordDigestIs32LowercaseHexDigits() {
		// Pins the digests of two inputs. Each is 32 lowercase hex digits, so a leading zero, as
		// in the second, must be kept.
		assertEquals("e14fcd72fc01736928c70c08a0328de5", PasswordMD5.getMD5("123456"));
		assertEquals("02f6e9103a57f87afea61e2fd9bb731f", PasswordMD5.getMD5("27"));
	}

	@Test
	public void serviceCheckMatchesTheRunningClassName() {
		String name = "com.bratevex.dianshang.android.bnservice.IMMessageGetService";
		// With no service listed the check is false. Once a service with this name is listed it is
		// true, while a different class name stays false.
		assertFalse(APPConstants.isServiceRunning(app, name));
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName(app, name);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
		assertTrue(APPConstants.isServiceRunning(app, name));
		assertFalse(APPConstants.isServiceRunning(app, name.replace("IMMessageGet", "LoadData")));
	}
}

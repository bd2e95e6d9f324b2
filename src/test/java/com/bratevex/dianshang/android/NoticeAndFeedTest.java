package com.bratevex.dianshang.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bratevex.dianshang.android.activity.DynamicActivity;
import com.bratevex.dianshang.android.activity.MessageNoticeActivity;
import com.bratevex.dianshang.android.activity.PlatformMainActivity;
import com.bratevex.dianshang.android.activity.SendDynamicActivity;
import com.bratevex.dianshang.android.activity.WQMainActivity;
import com.bratevex.dianshang.android.common.APPUrl;
import com.bratevex.dianshang.android.vo.dynamic.DynamicDAO;
import com.bratevex.dianshang.android.vo.dynamic.DynamicVO;
import com.bratevex.dianshang.android.vo.immessage.IMMessageVo;
import com.bratevex.dianshang.android.vo.immessage.MessageBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 11 and 12: system notices and the post feed. */
public class NoticeAndFeedTest extends AppTestBase {

	private static ListAdapter items(View list) {
		return ((HeaderViewListAdapter) ((ListView) list).getAdapter()).getWrappedAdapter();
	}

	private static String notices(int... ids) {
		StringBuilder json = new StringBuilder("{\"code\":\"0000\",\"allIMMsg\":[");
		for (int id : ids) {
			json.append(id == ids[0] ? "" : ",").append("{\"id\":\"").append(id).append("\",\"sender_id\":\"SYSTEM\",")
					.append("\"content\":\"notice ").append(id).append("\",\"addtime\":\"2026-12-0").append(id).append(" 10:00:00\"}");
		}
		return json.append("]}").toString();
	}

	private static String posts(int from, int to) {
		StringBuilder json = new StringBuilder("{\"code\":\"0000\",\"allDynamic\":[");
		for (int id = from; id >= to; id--) {
			json.append(id == from ? "" : ",").append("{\"id\":\"").append(id).append("\",\"realName\":\"张三\",")
					.append("\"content\":\"post ").append(id).append("\",\"addtime\":\"2026-12-").append(10 + id).append(" 10:00:00\"}");
		}
		return json.append("]}").toString();
	}

	@Test
	public void systemNoticesAreFetchedStoredListedAndCleared() throws Exception {
		signIn("1", "1");
		reply(APPUrl.getUnReadMsgUrlByGroup, notices(1, 2));
		ActivityController<MessageNoticeActivity> screen = Robolectric.buildActivity(MessageNoticeActivity.class).setup();
		View list = screen.get().findViewById(R.id.message_notice_list);
		waitFor(() -> ((ListView) list).getAdapter() != null && items(list).getCount() == 2);
		assertTrue(request(APPUrl.getUnReadMsgUrlByGroup).contains("user_id=1&group_id=1&sender_id=SYSTEM"));
		assertEquals("notice 1", ((IMMessageVo) items(list).getItem(0)).getContent());
		assertEquals("1", new MessageBean(app).getLocalMsg("SYSTEM", 1, null, null, null).get(0).getIsread());

		reply(APPUrl.getUnReadMsgUrlByGroup, notices(3));
		screen.pause().resume();
		Thread.sleep(300);
		waitFor(() -> items(list).getCount() == 2);
		assertEquals(2, new MessageBean(app).getLocalMsg("SYSTEM", 1, null, null, null).size());

		Intent tab = new Intent().putExtra("target", "MESSAGE").putExtra("IS_LOGIN", true);
		PlatformMainActivity tabs = start(PlatformMainActivity.class, tab);
		assertEquals("notice 2", ((TextView) tabs.findViewById(R.id.message_system_content)).getText().toString());
		tabs.findViewById(R.id.message_system).performClick();
		assertEquals(MessageNoticeActivity.class.getName(), nextStarted().getComponent().getClassName());

		screen.get().findViewById(R.id.message_notice_clear).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> items(list).getCount() == 0);
		assertEquals(0, new MessageBean(app).getLocalMsg("SYSTEM", 1, null, null, null).size());

		screen.get().onBackPressed();
		Intent home = nextStarted();
		assertEquals(PlatformMainActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("MESSAGE", home.getStringExtra("target"));
	}

	@Test
	public void noticeErrorIsShownAndOtherOrgsReturnToTheirHome() throws Exception {
		signIn("2", "2");
		reply(APPUrl.getUnReadMsgUrlByGroup, "{\"code\":\"1001\",\"message\":\"no access\"}");
		MessageNoticeActivity screen = start(MessageNoticeActivity.class, new Intent());
		waitFor(() -> "no access".equals(ShadowToast.getTextOfLatestToast()));
		screen.findViewById(R.id.message_notice_return).performClick();
		assertEquals(WQMainActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void feedLoadsCachesPagesRefreshesAndTakesNewPosts() throws Exception {
		signIn("1", "1");
		reply(APPUrl.getDynamicUrl, posts(20, 6));
		ActivityController<DynamicActivity> first = Robolectric.buildActivity(DynamicActivity.class).setup();
		View list = first.get().findViewById(R.id.dynamic_list_view);
		waitFor(() -> items(list).getCount() == 15);
		assertTrue(request(APPUrl.getDynamicUrl).endsWith("org_id=1&pageSize=15&message_id="));
		assertEquals(15, new DynamicDAO(app).getAllDynamic("1").size());
		assertEquals(View.VISIBLE, first.get().findViewById(R.id.dynamic_add_btn).getVisibility());

		reply(APPUrl.getDynamicUrl, posts(5, 1));
		TextView more = (TextView) ((android.view.ViewGroup) ((HeaderViewListAdapter) ((ListView) list).getAdapter())
				.getView(16, null, (ListView) list)).getChildAt(0);
		more.performClick();
		waitFor(() -> items(list).getCount() == 20);
		assertTrue(request(APPUrl.getDynamicUrl).contains("message_id=6"));

		reply(APPUrl.getDynamicUrl, posts(21, 20));
		long now = SystemClock.uptimeMillis();
		for (int[] touch : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_UP, 300 } }) {
			list.onTouchEvent(MotionEvent.obtain(now, now, touch[0], 10, touch[1], 0));
		}
		waitFor(() -> items(list).getCount() == 2);
		assertEquals(2, new DynamicDAO(app).getAllDynamic("1").size());

		DynamicActivity cached = start(DynamicActivity.class, new Intent());
		View cachedList = cached.findViewById(R.id.dynamic_list_view);
		waitFor(() -> items(cachedList).getCount() == 2);

		cached.findViewById(R.id.dynamic_add_btn).performClick();
		Intent send = shadowOf(cached).getNextStartedActivityForResult().intent;
		reply(APPUrl.sendDynamicUrl, "{\"code\":\"0000\",\"message\":\"发布成功\",\"id\":\"22\",\"realName\":\"张三\","
				+ "\"content\":\"hello\",\"addtime\":\"2027-01-01 10:00:00\"}");
		SendDynamicActivity sender = start(SendDynamicActivity.class, send);
		sender.findViewById(R.id.send_dynamic_btn).performClick();
		assertEquals("请输入动态内容", ShadowToast.getTextOfLatestToast());
		((EditText) sender.findViewById(R.id.send_dynamic_content)).setText("hello");
		sender.findViewById(R.id.send_dynamic_btn).performClick();
		waitFor(sender::isFinishing);
		assertTrue(request(APPUrl.sendDynamicUrl).contains("user_id=1&org_id=1&content=hello"));
		shadowOf(cached).receiveResult(send, Activity.RESULT_OK, shadowOf(sender).getResultIntent());
		waitFor(() -> items(cachedList).getCount() == 3);
		assertEquals("hello", ((DynamicVO) items(cachedList).getItem(0)).getContent());
		assertEquals("22", new DynamicDAO(app).getAllDynamic("1").get(0).getId());
	}

	@Test
	public void otherOrgsHaveNoAddButtonAndSeeServerErrors() throws Exception {
		signIn("2", "2");
		reply(APPUrl.getDynamicUrl, "{\"code\":\"1002\",\"message\":\"busy\"}");
		DynamicActivity feed = start(DynamicActivity.class, new Intent());
		waitFor(() -> "busy".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, feed.findViewById(R.id.dynamic_add_btn).getVisibility());
		assertEquals(View.VISIBLE, feed.findViewById(R.id.dynamic_null_info).getVisibility());
	}
}

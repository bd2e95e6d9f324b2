/*
 * Fragment for the message tab. When it creates its view, it reads stored "SYSTEM" messages and
 * shows the first one's content and time. Tapping the system-message row opens
 * MessageNoticeActivity. The fragment never consumes the back key.
 */
package com.bratevex.dianshang.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratevex.dianshang.android.R;
import com.bratevex.dianshang.android.command.BackHandledFragment;
import com.bratevex.dianshang.android.vo.immessage.IMMessageVo;
import com.bratevex.dianshang.android.vo.immessage.MessageBean;

import java.util.LinkedList;

/**
 * 消息fragment：系统消息入口，显示最新的一条系统消息
 */
@SuppressLint("ValidFragment")
public class MessageFragment extends BackHandledFragment implements View.OnClickListener {

	public MessageFragment() {
	}

	public MessageFragment(Context context, boolean isLogin, Activity activity) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.message_main, container, false);
		// Asks MessageBean for local "SYSTEM" messages, with 1 as the second argument and null for
		// the remaining filters.
		LinkedList<IMMessageVo> l = new MessageBean(getActivity()).getLocalMsg("SYSTEM", 1, null, null, null);
		// With no stored message, both TextViews keep the text the layout gives them.
		if (l.size() > 0) {
			((TextView) v.findViewById(R.id.message_system_content)).setText(l.getFirst().getContent());
			((TextView) v.findViewById(R.id.message_system_time)).setText(l.getFirst().getAddtime());
		}
		v.findViewById(R.id.message_system).setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		startActivity(new Intent(getActivity(), MessageNoticeActivity.class));
	}

	@Override
	public boolean onBackPressed() {
		// Returning false lets the host activity handle back as usual.
		return false;
	}
}

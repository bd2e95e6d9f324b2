/*
 * ArrayAdapter over IMMessageVo system messages. Each message_notice_item row shows one message's
 * content and add time.
 */
package com.bratevex.dianshang.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bratevex.dianshang.android.R;
import com.bratevex.dianshang.android.vo.immessage.IMMessageVo;

import java.util.LinkedList;

/**
 * 系统消息列表，每行一条消息的内容和时间
 */
public class MessageNoticeAdapter extends ArrayAdapter<IMMessageVo> {
	/**
	 * Takes the list before the context, the reverse of ArrayAdapter's own constructor order.
	 */
	public MessageNoticeAdapter(LinkedList<IMMessageVo> list, Context context) {
		super(context, R.layout.message_notice_item, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when no recycled row is passed in; otherwise the old row's two fields are
		// overwritten below.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.message_notice_item, parent, false);
		}
		IMMessageVo vo = getItem(position);
		((TextView) convertView.findViewById(R.id.message_notice_item_content)).setText(vo.getContent());
		((TextView) convertView.findViewById(R.id.message_notice_item_time)).setText(vo.getAddtime());
		return convertView;
	}
}

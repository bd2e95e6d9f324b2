package com.bratevex.dianshang.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bratevex.dianshang.android.R;
import com.bratevex.dianshang.android.vo.immessage.IMMessageVo;

import java.util.LinkedList;

/**
 * 系统消息列表，每行一条消息的内容和时间
 */
public class MessageNoticeAdapter extends BaseAdapter {
	private LinkedList<IMMessageVo> list;
	private Context context;

	public MessageNoticeAdapter(LinkedList<IMMessageVo> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.message_notice_item, parent, false);
		}
		IMMessageVo vo = list.get(position);
		((TextView) convertView.findViewById(R.id.message_notice_item_content)).setText(vo.getContent());
		((TextView) convertView.findViewById(R.id.message_notice_item_time)).setText(vo.getAddtime());
		return convertView;
	}
}

/*
 * ArrayAdapter over DynamicVO items. It inflates dynamic_item rows and fills each with the
 * poster's name, the content and the add time.
 */
package com.bratevex.dianshang.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bratevex.dianshang.android.R;
import com.bratevex.dianshang.android.vo.dynamic.DynamicVO;

import java.util.LinkedList;

/**
 * 动态列表，每行一条动态的发布人、内容和时间
 */
public class DynamicAdapter extends ArrayAdapter<DynamicVO> {
	public DynamicAdapter(Context context, LinkedList<DynamicVO> list) {
		super(context, R.layout.dynamic_item, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null convertView means ListView has no old row to recycle, so a new one is inflated.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.dynamic_item, parent, false);
		}
		// All three fields are rewritten because a recycled row still shows the previous item's
		// values.
		DynamicVO vo = getItem(position);
		((TextView) convertView.findViewById(R.id.dynamic_item_name)).setText(vo.getRealName());
		((TextView) convertView.findViewById(R.id.dynamic_item_content)).setText(vo.getContent());
		((TextView) convertView.findViewById(R.id.dynamic_item_time)).setText(vo.getAddtime());
		return convertView;
	}
}

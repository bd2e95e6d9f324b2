/*
 * Lists organizations in the platform's one-line text row, which shows each Oragnization's
 * toString value.
 */
package com.bratevex.dianshang.android.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.bratevex.dianshang.android.vo.org.Oragnization;

import java.util.List;

/**
 * 设置默认单位的列表
 */
public class SetDefaultOrgAdapter extends ArrayAdapter<Oragnization> {
	public SetDefaultOrgAdapter(Context context, List<Oragnization> orgs) {
		super(context, android.R.layout.simple_list_item_1, orgs);
	}
}

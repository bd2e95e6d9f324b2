/*
 * Tab screen for password recovery that hosts a single tab whose content is PhoneFindPwdActivity.
 * onCreate builds the tab and then keeps the tab headers styled: updateStyle runs once at start
 * and again on every tab change, painting the current tab orange on the checked background and the
 * others black on the unchecked one.
 */
package com.bratevex.dianshang.android.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.bratevex.dianshang.android.R;

public class FindPwdActivity extends TabActivity {
	private TabHost tabHost;
	private Intent mailIntent;
	private Intent phoneIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reg);
		tabHost = this.getTabHost();
		// init needs tabHost, so getTabHost must run first.
		init();
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				updateStyle(tabHost);
			}
		});
		// The listener fires only on changes, so the first tab is styled here.
		updateStyle(tabHost);
	}

	public void init() {
		mailIntent = new Intent(FindPwdActivity.this, MailFindPwdActivity.class);
		phoneIntent = new Intent(FindPwdActivity.this,PhoneFindPwdActivity.class);
		tabHost.addTab(tabHost.newTabSpec("电话找回")
				.setIndicator(createTabView("电话找回"))
				.setContent(phoneIntent));
	}

	public View createTabView(String txt) {
		// Each tab header is inflated from its own layout and carries the text and container views
		// that updateStyle recolors.
		View v = LayoutInflater.from(this).inflate(R.layout.reg_tab_style, null);
		TextView tv = (TextView) v.findViewById(R.id.tab_show_text);
		tv.setText(txt);
		return v;
	}

	public void updateStyle(TabHost tabHost) {
		TabWidget tabWidget = tabHost.getTabWidget();
		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			TextView tv = (TextView) tabWidget.getChildAt(i).findViewById(	R.id.tab_show_text);
			LinearLayout l = (LinearLayout) tabWidget.getChildAt(i).findViewById(R.id.tab_title_con);
			// Compares each child's index with the current tab to pick its colors.
			if (tabHost.getCurrentTab() == i) {
				tv.setTextColor(this.getResources().getColor(R.color.reg_orange));
				l.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_checked));
			} else {
				tv.setTextColor(Color.BLACK);
				l.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_no_checked));
			}
		}
	}
}

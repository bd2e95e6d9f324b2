/*
 * ListView with a text header for pull-to-refresh and a hidden "加载更多" footer. A press is tracked
 * only when it starts with the first row visible, and the header text follows the pull. Releasing
 * beyond PULL_DISTANCE calls the refresh listener once and blocks further pulls until
 * onRefreshComplete. The footer appears only after an add-more listener is set, and tapping it
 * calls that listener.
 */
package com.bratevex.dianshang.android.command;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、底部加载更多的列表
 */
public class BNDynamicListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface AddMoreListen {
		void addMore();
	}

	/**
	 * Compared in pixels between down and release positions: a pull of 81 triggers, 80 does not.
	 */
	private static final int PULL_DISTANCE = 80;// 触发刷新的下拉距离
	private TextView header;
	private TextView footer;
	private OnRefreshListener refreshListener;
	private AddMoreListen addMoreListen;
	private boolean refreshing = false;
	private float downY = -1;

	public BNDynamicListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = createTip(context, "下拉刷新");
		// false makes the header unselectable, so it does not act as a list item.
		addHeaderView(header, null, false);
		// 没有加载更多的监听时底部不显示
		LinearLayout footerBox = new LinearLayout(context);
		footer = createTip(context, "加载更多");
		footer.setVisibility(View.GONE);
		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The footer stays GONE until setAddMoreListen assigns this listener, so no tap
				// reaches here before then.
				addMoreListen.addMore();
			}
		});
		footerBox.addView(footer, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		addFooterView(footerBox, null, false);
	}

	private TextView createTip(Context context, String text) {
		TextView tip = new TextView(context);
		tip.setGravity(Gravity.CENTER);
		tip.setPadding(0, 20, 0, 20);
		tip.setText(text);
		return tip;
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		this.refreshListener = listener;
	}

	public void setAddMoreListen(AddMoreListen listen) {
		this.addMoreListen = listen;
		footer.setVisibility(View.VISIBLE);
	}

	/**
	 * 刷新完成，恢复下拉提示
	 */
	public void onRefreshComplete() {
		refreshing = false;
		header.setText("下拉刷新");
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// -1 marks a press that began with the list scrolled away from the top; such a press
			// never starts a refresh.
			downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (downY >= 0 && !refreshing) {
				header.setText(ev.getY() - downY > PULL_DISTANCE ? "松开刷新" : "下拉刷新");
			}
			break;
		case MotionEvent.ACTION_UP:
			// For example, down at y=100 and up at y=190 gives 90 > 80, so a refresh starts; up at
			// y=170 gives 70 and nothing happens.
			if (downY >= 0 && !refreshing && ev.getY() - downY > PULL_DISTANCE
					&& refreshListener != null) {
				// Set before calling the listener, so another pull during the refresh is ignored
				// until onRefreshComplete.
				refreshing = true;
				header.setText("正在刷新...");
				refreshListener.onRefresh();
			}
			// Reset so the next gesture has to record a fresh start point.
			downY = -1;
			break;
		}
		// The event still reaches ListView so ordinary scrolling keeps working.
		return super.onTouchEvent(ev);
	}
}

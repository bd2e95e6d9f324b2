/*
 * Fragment base class: on every start, it registers itself with a host that implements
 * BackHandledInterface, so the host can offer it the back key first.
 */
package com.bratevex.dianshang.android.command;

import android.support.v4.app.Fragment;

/**
 * 能处理返回键的Fragment：显示时把自己交给所在的界面
 */
public abstract class BackHandledFragment extends Fragment {

	/**
	 * @return 已处理返回键时为true
	 */
	public abstract boolean onBackPressed();

	@Override
	public void onStart() {
		super.onStart();
		// A host without the interface is skipped.
		if (getActivity() instanceof BackHandledInterface) {
			((BackHandledInterface) getActivity()).setSelectedFragment(this);
		}
	}
}

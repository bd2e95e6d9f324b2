package com.bratevex.dianshang.android.activity;

/**
 * 非集团("1"以外)单位用户的首页，与PlatformMainActivity相同
 */
public class WQMainActivity extends PlatformMainActivity {
}

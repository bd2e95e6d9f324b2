package com.bratevex.dianshang.android.vo.org;

/**
 * 单位
 */
public class Oragnization {
}

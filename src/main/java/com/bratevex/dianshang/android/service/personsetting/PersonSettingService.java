package com.bratevex.dianshang.android.service.personsetting;

/**
 * 个人设置服务
 */
public class PersonSettingService {
}

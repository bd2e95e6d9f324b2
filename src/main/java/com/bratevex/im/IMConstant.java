package com.bratevex.im;

/**
 * 消息服务常量
 */
public class IMConstant {
	// 消息服务器的UDP端口，可用系统属性 dianshang.im.port 修改
	public static int IM_MSG_SOCKET_PORT = Integer.getInteger("dianshang.im.port", 18081);
}

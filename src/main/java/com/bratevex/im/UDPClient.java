/*
 * Sends UDP datagrams to the message server through one shared socket and resolves the server host
 * from APPConstants.app_pdj_ip. Each caller builds its own packet, with address and port. A failed
 * send is logged and the packet dropped, so no IOException reaches the caller.
 */
package com.bratevex.im;

import com.bratevex.dianshang.android.command.BNLog;
import com.bratevex.dianshang.android.common.APPConstants;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * 向消息服务器发送UDP包
 */
public class UDPClient {
	private static UDPClient instance;
	private DatagramSocket socket;

	public static synchronized UDPClient getInstance() {
		if (instance == null) {
			instance = new UDPClient();
		}
		return instance;
	}

	/**
	 * @return 消息服务器地址(APPConstants.app_pdj_ip)，解析不了时为null
	 */
	public static InetAddress getMsgServerAddr() {
		try {
			return InetAddress.getByName(APPConstants.app_pdj_ip);
		} catch (UnknownHostException e) {
			BNLog.e("消息服务器地址错误", APPConstants.app_pdj_ip);
			return null;
		}
	}

	public synchronized void send(DatagramPacket pack) {
		try {
			// The socket is made on the first send, bound to any free local port, and reused for
			// every later packet.
			if (socket == null) {
				socket = new DatagramSocket();
			}
			socket.send(pack);
		} catch (IOException e) {
			BNLog.e("UDP发送失败", e.getMessage());
		}
	}
}

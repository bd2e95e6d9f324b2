/*
 * Sends a heartbeat each time a timer runs it: gets the login id from the message operator, or
 * else from the stored login user info while restarting the message service, then sends a text
 * packet with that id through the shared UDP client to the message server port. If neither source
 * has an id, nothing is sent.
 */
package com.bratevex.im.message;

import android.content.Context;

import com.bratevex.dianshang.android.bnservice.IMMsgServiceUtil;
import com.bratevex.dianshang.android.command.BNLog;
import com.bratevex.dianshang.android.common.APPConstants;
import com.bratevex.dianshang.android.vo.LoginUserInfo;
import com.bratevex.im.IMConstant;
import com.bratevex.im.UDPClient;

import java.net.DatagramPacket;
import java.util.Date;
import java.util.TimerTask;

public class HeartBeatTask extends TimerTask{
	
	/**
	 * Static, so every HeartBeatTask shares this one client.
	 */
	private static UDPClient udp = UDPClient.getInstance();
	private int loopCount = 0; 
	private Context context = null;
	public HeartBeatTask(Context context){
		this.context = context;
	}

	@Override
	public void run() {
		//发送心跳包
		MessageOperator op = MessageOperator.getInstance();
		BNLog.e("心跳", (new Date())+",是否在线="+op.isOnLine());
		String usrId = op.getLoginId();
		if( usrId == null ){
			BNLog.e("心跳中发现UsrId为空", "心跳中发现UsrId为空,service是否还在运行="+APPConstants.isServiceRunning(context, "com.bratevex.dianshang.android.bnservice.IMMessageGetService"));
			usrId = LoginUserInfo.getIntance().getUser_id();
			IMMsgServiceUtil op2 = new IMMsgServiceUtil(context);
			// The restart happens whenever the operator had no login id, even when the fallback
			// does supply one.
			op2.reStartService();
		}
		if( usrId == null )
			return;
			
		loopCount++;
		BNLog.e("心跳发送", (new Date())+",是否在线="+op.isOnLine());
		if( (loopCount % 1) == 0 ){
			// For user id "42" the payload is 42,WAP, a tab, \BOMRHT01, a newline, then \EOM.
			StringBuilder builder = new StringBuilder(usrId);
			builder.append(",").append("WAP").append("\t");
			builder.append("\\BOM").append("RHT01").append("\n");
			builder.append("\\EOM");
			// getBytes with no argument uses the platform default charset.
			byte[] b = builder.toString().getBytes();
			DatagramPacket pack = new DatagramPacket(b, b.length, UDPClient.getMsgServerAddr(),IMConstant.IM_MSG_SOCKET_PORT);
			udp.send(pack);
		}else{
			byte[] b = new byte[0];
			DatagramPacket pack = new DatagramPacket(b, b.length, UDPClient.getMsgServerAddr(),IMConstant.IM_MSG_SOCKET_PORT);
			udp.send(pack);
		}
	}

}

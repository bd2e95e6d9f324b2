/*
 * Posts a URL-encoded form to the app server and returns the response body as text. post builds
 * the address from APPConstants plus the path and sends it through a client from
 * getSafeHttpClient. It rejects any status other than 200 and passes the body to UnGzip, which
 * inflates it when it is gzip data.
 */
package com.bratevex.dianshang.android.utils;

import android.content.Context;

import com.bratevex.dianshang.android.common.APPConstants;
import com.bratevex.dianshang.android.exception.bnexception.BusinessRuntimeException;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 网络请求工具
 */
public class HttpClientUtil {
	/**
	 * Timeouts are in milliseconds: 10 seconds to connect, 20 seconds of silence while reading.
	 */
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 20000;

	/**
	 * @return 设置了连接和读取超时的HttpClient
	 */
	public static HttpClient getSafeHttpClient(Context context) {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, READ_TIMEOUT);
		return new DefaultHttpClient(params);
	}

	/**
	 * 向服务器的path提交表单
	 * 
	 * @return 返回的内容
	 */
	public static String post(Context context, String path, List<NameValuePair> nvps)
			throws IOException {
		String url = APPConstants.SERVER_PROTOCOL + APPConstants.SERVER_IP + ":"
				+ APPConstants.SERVER_PORT + APPConstants.SERVER_NAME + path;
		HttpPost request = new HttpPost(url);
		// Parameters are form-encoded as UTF-8, so non-ASCII text such as Chinese arrives as
		// percent-encoded UTF-8 bytes.
		request.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
		request.addHeader("Accept-Encoding", "gzip, deflate");
		HttpResponse response = getSafeHttpClient(context).execute(request);
		// A non-200 status becomes a BusinessRuntimeException with a user message, while network
		// failures from execute propagate as IOException; SubmitAction reports the two
		// differently.
		if (response.getStatusLine().getStatusCode() != 200) {
			throw new BusinessRuntimeException("请求失败，请稍后重试");
		}
		// The body is checked by its first bytes rather than by headers: gzip is requested in
		// Accept-Encoding, but the answer may still be uncompressed.
		return UnGzip.getInpustreamAsString(response.getEntity().getContent());
	}
}

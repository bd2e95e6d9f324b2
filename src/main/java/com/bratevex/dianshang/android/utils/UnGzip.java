/*
 * Reads a stream fully into memory and returns it as UTF-8 text, first inflating it when it starts
 * with the gzip signature.
 */
package com.bratevex.dianshang.android.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * 读取服务器返回的内容，gzip压缩的先解压
 */
public class UnGzip {
	public static String getInpustreamAsString(InputStream is) throws IOException {
		byte[] body = readAll(is);
		// 0x1f 0x8b are the two gzip magic bytes; a body of 0 or 1 bytes is taken as plain text.
		if (body.length > 1 && (body[0] & 0xff) == 0x1f && (body[1] & 0xff) == 0x8b) {
			body = readAll(new GZIPInputStream(new ByteArrayInputStream(body)));
		}
		return new String(body, "UTF-8");
	}

	private static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		try {
			while ((n = is.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			// The stream is closed even if reading fails, so callers cannot reuse it afterwards.
			is.close();
		}
		return out.toByteArray();
	}
}

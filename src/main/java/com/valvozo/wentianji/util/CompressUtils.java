package com.valvozo.wentianji.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;

/**
 * 服务器数据解压：the server sends its (URL-encoded) JSON compressed with gzip.
 */
public class CompressUtils {

	/**
	 * Unzips gzip bytes into UTF-8 text. Returns null when the bytes are not gzip data.
	 */
	public static String strByteUnCompress(byte[] data) {
		if (data == null) {
			return null;
		}
		try {
			GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) >= 0) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}

/*
 * Performs blocking HTTP requests with Apache HttpClient and turns responses into strings or a
 * cached image file. Each call builds its own DefaultHttpClient and sets 5000 ms connect and read
 * timeouts. Except for the image download, a call routes through Proxy.getAddress() when that
 * returns an address. Every method shuts the connection manager down in finally, so no client
 * state is shared between calls. get and post pass the body through dataProcess, which
 * decompresses and then URL-decodes it, while getNotDecompress reads the body as plain UTF-8 text.
 */
package com.valvozo.wentianji.http;

import android.net.Uri;
import android.util.Log;

import com.mato.sdk.proxy.Proxy;
import com.valvozo.wentianji.util.CompressUtils;
import com.valvozo.wentianji.util.log.Logger;
import com.valvozo.wentianji.util.MD5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HTTPUtils {

	public static final String TAG = "HTTPUtils";

	/**
	 * httpGet
	 * 
	 * @param url
	 *            请求的url
	 * @return url对应的响应串
	 */
	public static String getNotDecompress(String url) {
		// Returns null for a null url, a non-200 status or any exception; a 200 body is read as
		// UTF-8 text with no decompression or URL-decoding, unlike get.
		String result = null;
		if (url == null) {
			return null;
		}
		Logger.i(TAG, "======url==>>" + url);
		HttpClient httpClient = new DefaultHttpClient();
		try {
			// Proxy.getAddress() is called again for host and port; the proxy becomes the default
			// route of this one-shot client only.
			if (Proxy.getAddress() != null) {
				HttpHost proxy = new HttpHost(Proxy.getAddress().getHost(),
						Proxy.getAddress().getPort());
				httpClient.getParams().setParameter(
						ConnRoutePNames.DEFAULT_PROXY, proxy);
			}
			HttpParams params = httpClient.getParams();
			// Both values are milliseconds: 5000 ms to establish the connection and 5000 ms of
			// socket inactivity while reading.
			HttpConnectionParams.setConnectionTimeout(params, 5000);
			HttpConnectionParams.setSoTimeout(params, 5000);
			HttpGet httpget = new HttpGet(url);
			HttpResponse response = httpClient.execute(httpget);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == 200) {
				// 数据处理
				HttpEntity resEntity = response.getEntity();
				result = EntityUtils.toString(resEntity, "UTF-8");
			} else {
				Logger.e(TAG, "======statusCode==>>" + statusCode);
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on the success, non-200 and exception paths alike, releasing the connections of
			// a client that is never reused.
			httpClient.getConnectionManager().shutdown();
		}
		return result;
	}

	/**
	 * httpGet
	 * 
	 * @param url
	 *            请求的url
	 * @return url对应的响应串
	 */
	public static String get(String url) {
		// Same flow as getNotDecompress, but a 200 body goes through dataProcess; null comes back
		// for a null url, a non-200 status, a null from decompression or any exception.
		String result = null;
		if (url == null) {
			return null;
		}
		Logger.i(TAG, "======url==>>" + url);
		HttpClient httpClient = new DefaultHttpClient();
		try {
			if (Proxy.getAddress() != null) {
				HttpHost proxy = new HttpHost(Proxy.getAddress().getHost(),
						Proxy.getAddress().getPort());
				httpClient.getParams().setParameter(
						ConnRoutePNames.DEFAULT_PROXY, proxy);
			}
			HttpParams params = httpClient.getParams();
			HttpConnectionParams.setConnectionTimeout(params, 5000);
			HttpConnectionParams.setSoTimeout(params, 5000);
			HttpGet httpget = new HttpGet(url);
			HttpResponse response = httpClient.execute(httpget);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == 200) {
				// 数据处理
				HttpEntity resEntity = response.getEntity();
				result = dataProcess(resEntity);
				Logger.i(TAG, "======result==>>" + result);
			} else {
				Logger.e(TAG, "======statusCode==>>" + statusCode);
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return result;
	}

	/**
	 * httpPost
	 * 
	 * @param url
	 *            请求的url
	 * @param params
	 *            url对应的键值对参数
	 * @return url对应的响应串
	 */
	public static String post(String url, Map<String, String> params) {
		// A null or empty map returns null before any request is made; otherwise each entry
		// becomes one form pair, in the key-set iteration order of the map.
		List<NameValuePair> postParams = null;
		if (params == null || params.size() < 1) {
			return null;
		} else {
			postParams = new ArrayList<NameValuePair>();
			Iterator<String> iter = params.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				String value = params.get(key);
				postParams.add(new BasicNameValuePair(key, value));
				// 参数值可能含密码，只记录键名
				Logger.i(TAG, "======postParams==>>key=" + key);
			}
		}
		Logger.i(TAG, "======url==>>" + url);
		// Starts as "" rather than null, so a non-200 status or a failure before the body is
		// decoded returns an empty string, where get would return null.
		String result = "";
		HttpClient httpClient = new DefaultHttpClient();
		try {
			if (Proxy.getAddress() != null) {
				HttpHost proxy = new HttpHost(Proxy.getAddress().getHost(),
						Proxy.getAddress().getPort());
				httpClient.getParams().setParameter(
						ConnRoutePNames.DEFAULT_PROXY, proxy);
			}
			HttpParams httpParams = httpClient.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
			HttpConnectionParams.setSoTimeout(httpParams, 5000);
			HttpPost httpPost = new HttpPost(url);
			// Pairs are sent as a UTF-8 form-encoded body, so a value "a b" travels as "a+b".
			httpPost.setEntity(new UrlEncodedFormEntity(postParams, HTTP.UTF_8));
			HttpResponse response = httpClient.execute(httpPost);
			// 判断返回码
			int code = response.getStatusLine().getStatusCode();
			if (code == HttpStatus.SC_OK) {
				HttpEntity resEntity = response.getEntity();
				result = dataProcess(resEntity);
				Logger.i(TAG, "======result==>>" + result);
			} else {
				Logger.e(TAG, "======statusCode==>>" + code);
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return result;
	}

	/**
	 * 结果数据处理（解压、解码）
	 * 
	 * @param entry
	 *            响应结果对象
	 * @return 结果数据
	 */
	private static String dataProcess(HttpEntity entry) throws IOException {
		// The whole entity is read into memory first; a null from CompressUtils.strByteUnCompress
		// is passed through without decoding.
		byte[] strByte = EntityUtils.toByteArray(entry);
		// 先解压，再解码
		String result = CompressUtils.strByteUnCompress(strByte);
		// Decoding after decompression means decompressed text "a%20b+c" returns "a b c", since
		// URLDecoder also turns "+" into a space.
		return result == null ? null : URLDecoder.decode(result, "UTF-8");
	}

	/**
	 * Caches the image in cache under the MD5 of path and returns a file Uri. With update false,
	 * an existing file is returned without network access. Otherwise the image is fetched with
	 * refer as the Referer header and overwrites the cached file. Returns null on a non-200
	 * status, a short body or any failure.
	 */
	public static Uri getImageURI(String path, String refer, File cache, boolean update) throws Exception {
		String md5 = MD5.toMD5(path);
		Uri uri = null;
		File file = new File(cache, md5);
		// 文件存在且不需要更新从缓存中取
		if (file.exists() && !update) {
			Logger.d(TAG, "===== 图片 读取本地缓存 =====");
			return Uri.fromFile(file);
		}
		// 文件不存在或需要更新新网络获取
		Logger.d(TAG, "===== 图片 网络获取 =====");
		// Unlike get and post, no proxy is applied to this client.
		HttpClient httpClient = new DefaultHttpClient();
		HttpParams params = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(params, 5000);
		HttpConnectionParams.setSoTimeout(params, 5000);
		HttpGet httpget = new HttpGet(path);
		httpget.addHeader("Referer", refer);
		try {
			HttpResponse response = httpClient.execute(httpget);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				byte[] imgbyte = EntityUtils.toByteArray(response.getEntity());
				// 图片异常
				if (imgbyte.length < 8000) {
					return null;
				}
				// 写入文件
				FileOutputStream b = new FileOutputStream(file);
				// On a write failure the stream is closed, the partial file deleted and the
				// exception rethrown to the outer catch, which logs it and returns null.
				try {
					b.write(imgbyte);
					b.close();
				} catch (IOException e) {
					try {
						b.close();
					} catch (IOException ignored) {
					}
					file.delete();
					throw e;
				}
				uri = Uri.fromFile(file);
			}
			return uri;
		} catch (Exception e) {
			Log.d(TAG, "Error", e);
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return null;
	}
}

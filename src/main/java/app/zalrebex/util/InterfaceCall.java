/*
 * Posts a text request to one configurable HTTP endpoint and returns the decoded reply. A single
 * shared instance holds the URL, so setInterfaceUrl changes the target for every caller. call
 * Base64-encodes the request as the POST body and sends it on a fresh client. On status 200 it
 * reads the body as UTF-8 and Base64-decodes it; any other status throws an Exception carrying the
 * code and response text.
 */
package app.zalrebex.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import android.util.Base64;

/**
 * 接口调用 类
 * 
 * 
 */
public class InterfaceCall {

	/**
	 * 线程安全的Singleton
	 */
	private static final InterfaceCall INTERFACE_CALL = new InterfaceCall();

	/**
	 * 总服务类URL
	 */
	private String interfaceUrl = "http://www.coffee-music.example//sd_deal/sddeal/excute_app.do";

	/**
	 * Private, so INTERFACE_CALL, built when the class loads, is the only instance.
	 */
	private InterfaceCall() {
	}

	public static InterfaceCall getInstance() {
		return INTERFACE_CALL;
	}

	/**
	 * @return the interfaceUrl
	 */
	public String getInterfaceUrl() {
		return interfaceUrl;
	}

	/**
	 * @param interfaceUrl
	 *            the interfaceUrl to set
	 */
	public void setInterfaceUrl(String interfaceUrl) {
		this.interfaceUrl = interfaceUrl;
	}
	/**
	 * Builds a new client for each call; 60 * 1000 is 60000 ms for both connecting and each socket
	 * read, so a read that gets no data for a minute throws.
	 */
	private HttpClient createHttpClient(){
		BasicHttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 60 * 1000);
        HttpConnectionParams.setSoTimeout(httpParams, 60 * 1000);
        DefaultHttpClient client = new DefaultHttpClient(httpParams);
        
        return client;
	}
	/**
	 * 调用总平台接口
	 * 
	 * @param params
	 *            参数
	 * @return 返回结果
	 */
	public String call(String params) throws Exception{
		// 请求接口地址
		HttpPost post = new HttpPost(interfaceUrl);
		ByteArrayEntity entity = new ByteArrayEntity(toBase64(params));
		post.setEntity(entity);
		HttpResponse response = createHttpClient().execute(post);
		int state = response.getStatusLine().getStatusCode();
		if (state == HttpStatus.SC_OK) {
			// The Base64 text is read as UTF-8, but the decoded bytes become a String in the
			// platform default charset.
			return new String(fromBase64(getResult(response)));
		} else {
			String errMsg = EntityUtils.toString(response.getEntity());

			throw new Exception("Error Code = " + state + "\n" + errMsg);
		}
	}

	/**
	 * base64编码
	 * 
	 * @param params
	 *            参数
	 * @return base64编码
	 */
	private byte[] toBase64(String params) {

		byte[] parArry = params.getBytes();

		// Base64.DEFAULT wraps at 76 characters and ends with a newline, so "abc" is sent as
		// "YWJj\n".
		return Base64.encode(parArry, 0, parArry.length, Base64.DEFAULT);
	}

	/**
	 * base64解码
	 * 
	 * @param params
	 *            参数
	 * @return base64解码
	 */
	private byte[] fromBase64(String params) {
		byte[] parArry = params.getBytes();

		// Malformed Base64 makes decode throw IllegalArgumentException, which propagates out of
		// call.
		return Base64.decode(parArry, 0, parArry.length, Base64.DEFAULT);
	}

	/**
	 * 获取返回结果
	 * 
	 * @param response
	 *            应答信息
	 * @return 返回结果
	 * @throws IOException
	 *             IO异常
	 */
	private String getResult(HttpResponse response) throws IOException {

		HttpEntity entity = response.getEntity();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			entity.writeTo(out);

			return out.toString("UTF-8");
		} catch (IOException e) {

			throw e;
		} finally {
			out.flush();

			out.close();
		}
	}
}

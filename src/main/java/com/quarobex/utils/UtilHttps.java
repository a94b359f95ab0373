/*
 * Sends GET and POST requests through one lazily built, cached HttpClient, and offers static
 * helpers that turn a response into a DOM root, a pull parser, node text or a UTF-8 string. Each
 * request method returns the response stream on status 200, which the caller must read and close,
 * and otherwise drains the entity and returns null. getISByPostCookie is the login call: it copies
 * the crmMobile cookie's token into shared preferences and Contacts.TOKEN, and getISByPost then
 * sends that token as its Authorization header.
 */
package com.quarobex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import com.quarobex.config.Contacts;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class UtilHttps {

	/**
	 * Connect timeout of 5000 ms; getHttpsClient sets it last, so the client is built with this
	 * value.
	 */
	private final int SET_CONNECTION_TIMEOUT = 5 * 1000;
	/**
	 * Read timeout of 10000 ms, used as the socket timeout and also as the first connect-timeout
	 * value.
	 */
	private final int SET_SOCKET_TIMEOUT = 10 * 1000;

	/**
	 * 将XML转换成 Element对象返回
	 * 
	 * @param is
	 *            XML输入流，请传递服务器返回的内容
	 * @return Element 根元素
	 */
	public static Element getElementByIS(InputStream is)
			throws ParserConfigurationException, SAXException, IOException {
		Element returnEle = null;
		// A null stream returns null; otherwise the whole stream is parsed into a DOM and its root
		// element is returned.
		if (is != null) {
			DocumentBuilder db = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder();
			Document doc = db.parse(is);
			returnEle = doc.getDocumentElement();
		}
		return returnEle;
	}

	/**
	 * 将xml转换成XmlPullParser
	 * 
	 * @param is
	 * @return
	 * @throws XmlPullParserException
	 */
	public static XmlPullParser getXmlPullParser(InputStream is)
			throws XmlPullParserException {
		XmlPullParser parser = null;
		if (is != null) {
			parser = XmlPullParserFactory.newInstance().newPullParser();
			// The stream is decoded as UTF-8; a null stream gives a null parser, which callers
			// must check before use.
			parser.setInput(is, "UTF-8");
		}
		return parser;
	}

	/**
	 * GET 方式请求
	 * 
	 * @param urlString
	 *            绝对 URL地址
	 * @return InputStream
	 * @throws IOException
	 * @throws ClientProtocolException
	 */
	public InputStream getISByGet(String urlString)
			throws ClientProtocolException, IOException {
		InputStream is = null;
		HttpResponse hr = getHttpsClient().execute(new HttpGet(urlString));
		// On 200 the live entity stream is returned and holds its connection until closed; any
		// other status returns null.
		if (hr.getStatusLine().getStatusCode() == 200) {
			HttpEntity responseEntity = hr.getEntity();
			is = responseEntity.getContent();
		} else if (hr.getEntity() != null) {
			hr.getEntity().consumeContent(); // 释放连接
		}
		return is;
	}

	/**
	 * POST 方式请求
	 * 
	 * @param urlString
	 *            绝对 URL地址
	 * @param requestEntity
	 *            封装的 参数集合
	 * @return InputStream
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public InputStream getISByPost(String urlString, HttpEntity requestEntity)
			throws ClientProtocolException, IOException {
		InputStream is = null;
		HttpPost hp = new HttpPost(urlString);
		// Sends whatever Contacts.TOKEN holds at call time, which getISByPostCookie sets after a
		// successful login.
		hp.setHeader("Authorization", Contacts.TOKEN);
		hp.setEntity(requestEntity);
		HttpClient hc = getHttpsClient();
		HttpResponse hr = hc.execute(hp);
		if (hr.getStatusLine().getStatusCode() == 200) {
			HttpEntity responseEntity = hr.getEntity();
			is = responseEntity.getContent();
		} else if (hr.getEntity() != null) {
			hr.getEntity().consumeContent(); // 释放连接
		}
		return is;
	}

	/**
	 * 用于登录请求，处理Cookie
	 * 
	 * @param urlString
	 * @param requestEntity
	 * @param context
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public InputStream getISByPostCookie(String urlString,
			HttpEntity requestEntity, Context context)
			throws ClientProtocolException, IOException {
		InputStream is = null;
		HttpPost hp = new HttpPost(urlString);
		hp.setEntity(requestEntity);
		DefaultHttpClient hc = null;
		// Both branches of getHttpsClient build a DefaultHttpClient, and the cast is needed to
		// reach its cookie store.
		hc = (DefaultHttpClient) getHttpsClient();
		HttpResponse hr = hc.execute(hp);
		// The cached client keeps one cookie store across calls, so this list may include cookies
		// from earlier requests.
		CookieStore cookiestore = hc.getCookieStore();
		List<Cookie> cookies = cookiestore.getCookies();

		if (hr.getStatusLine().getStatusCode() == 200) {
			HttpEntity responseEntity = hr.getEntity();
			is = responseEntity.getContent();
			for (int i = 0; i < cookies.size(); i++) {
				Cookie cookie = cookies.get(i);
				if (cookies.get(i).getName().equalsIgnoreCase("crmMobile")) {
					String cookieValue = cookie.getValue();
					// The token is the text after the last '=': for 'id=abc' it is 'abc', and a
					// value without '=' is kept whole.
					String[] split = cookieValue.split("=");
					String token = split[split.length - 1];
					// Saved under key token in USER_INFO and copied into Contacts.TOKEN so the
					// next getISByPost sends it; cookies are only read on status 200.
					SharedPreferences sp = context.getSharedPreferences(
							Contacts.USER_INFO, context.MODE_PRIVATE);
					Editor edit = sp.edit();
					edit.putString("token", token);
					edit.commit();
					Contacts.TOKEN = token;
				}
			}

		} else if (hr.getEntity() != null) {
			hr.getEntity().consumeContent(); // 释放连接
		}
		return is;
	}

	/**
	 * 获得一个支持HTTPS的HTTPCLIENT
	 */
	public HttpClient hc = null;
	/**
	 * Built once per UtilHttps instance and reused; because hc is public, anything assigned to it
	 * is returned instead.
	 */
	public HttpClient getHttpsClient() {
		SSLSocketFactory sf = null;
		if (hc == null) {
			try {
				sf = SSLSocketFactory.getSocketFactory();
				sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
				HttpParams params = new BasicHttpParams();
				// 设置连接超时和 Socket 超时
				HttpConnectionParams.setConnectionTimeout(params,
						SET_SOCKET_TIMEOUT);
				HttpConnectionParams.setSoTimeout(params, SET_SOCKET_TIMEOUT);
				HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
				HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
				// 设置我们的HttpClient支持HTTP和HTTPS两种模式
				SchemeRegistry schReg = new SchemeRegistry();
				schReg.register(new Scheme("http", PlainSocketFactory
						.getSocketFactory(), 80));
				schReg.register(new Scheme("https", sf, 443));
				// 使用线程安全的连接管理来创建HttpClient
				ClientConnectionManager conMgr = new ThreadSafeClientConnManager(
						params, schReg);
				// params is the object already handed to the manager, so this replaces the 10000
				// ms connect timeout with 5000 ms before the client is built.
				HttpConnectionParams.setConnectionTimeout(params,
						SET_CONNECTION_TIMEOUT);
				HttpConnectionParams.setSoTimeout(params, SET_SOCKET_TIMEOUT);
				hc = new DefaultHttpClient(conMgr, params);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("HttpUtils", "exception");
				// On any setup failure a client with default parameters is cached, losing these
				// timeouts, and setup is not retried.
				hc = new DefaultHttpClient();
			}
		}
		return hc;
	}

	/**
	 * 获取子节点值，值所在节点是单一节点，NodeValue;
	 * 
	 * @param topElement
	 *            父节点
	 * @param tagName
	 *            子节点的nodename 名字
	 * @return 得到子节点的值，子节点不存在时为 null
	 */
	public static String getNodeValue(Element topElement, String tagName) {
		String nodevalue = null;
		// getElementsByTagName searches all descendants, not only direct children, and the first
		// match in document order is taken.
		Element childElement = (Element) topElement.getElementsByTagName(
				tagName).item(0);
		if (childElement != null) {
			// Gives null when no element matches, an empty string for an empty element, and
			// otherwise the first child's node value, such as abc for <name>abc</name>.
			if (childElement.getFirstChild() != null) {
				nodevalue = childElement.getFirstChild().getNodeValue();
			} else {
				nodevalue = "";
			}
		}
		return nodevalue;
	}

	public static String getXmlSourceCode(InputStream inputStream)
			throws IOException {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Reads one byte at a time to end of stream, then decodes the bytes as UTF-8; the stream
		// is left open.
		for (int k = inputStream.read(); k != -1; k = inputStream.read()) {
			baos.write(k);
		}

		return baos.toString("utf-8");
	}
}

/*
 * Sends one HTTP GET or POST per call through HttpURLConnection and packs the status code and text
 * into an HttpCallResult. The call method builds the request headers and attaches the shared
 * cookie when one is set. It writes the params through UTFwriter, then reads the body with
 * readZipResponse for gzip replies or readTextResponse otherwise. Non-200 replies take their text
 * from a URL-encoded Exception header. Thrown exceptions become the timeout or user-error codes,
 * which getErrMsg turns into messages. Both call overloads are synchronized on the instance, while
 * currentCookie is static and shared by all instances.
 */
package com.eltator.gamesdk.net.net;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebSettings;

import com.eltator.gamesdk.base.CommonFunctionUtils;
import com.eltator.gamesdk.net.cookie.CookieClient;
import com.eltator.gamesdk.net.cookie.CookieJar;
import com.eltator.gamesdk.net.exception.NetworkException;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.net.utilss.RuntimeContext;
import com.eltator.gamesdk.net.utilss.StringHelper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UTFDataFormatException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;

@SuppressLint("NewApi")
public class HttpUtility {
	/**
	 * Used as both the connect and the read timeout when the caller gives none: 10 * 1000 = 10000
	 * ms.
	 */
	protected static final int REQUEST_HTTP_TIMEOUT = 10 * 1000;

	// 所有访问都共享同一个Cookie登录认证信息
	protected static CookieJar currentCookie = null;


	/**
	 * Values stored in HttpCallResult.state; 200 is compared with the real response code, 444 and
	 * 408 are assigned by the exception handler, and any other server status passes through
	 * unchanged.
	 */
	public static final int CALLRESULT_OK = 200;
	public static final int CALLRESULT_USER_ERROR = 444;
	public static final int CALLRESULT_SERVER_ERROR = 555;
	public static final int CALLRESULT_TIMEOUT = 408;


	// 模拟http访问的方式
	public enum HttpMethod {
		GET,
		POST
	}

	String proxyHost;
	String proxyPort;

	/**
	 * Maps error codes to exception classes; registerException replaces it whole, and
	 * registerExceptionEntry adds to it.
	 */
	private TreeMap<Integer, Class<? extends Exception>> m_dicExceptionClass = new TreeMap<Integer, Class<? extends Exception>>();

	public HttpUtility() {
		// Passing null keeps the empty table created by the field initializer.
		registerException(null);
	}


	/**
	 * This method is to decompress content when response is compressed with
	 * gzip.
	 *
	 * @param content compressed content
	 * @return decompressed content as a utf8 string
	 * @throws IOException
	 */
	private static String decompressGZIPContent(byte[] content) throws IOException {
		// Grows by one full copy per read, e.g. 300 decompressed bytes take reads of 128, 128 and
		// 44 bytes and three reallocations.
		byte[] decompressed = new byte[0];

		byte[] buffer = new byte[128];
		GZIPInputStream gin = null;

		try {
			gin = new GZIPInputStream(new ByteArrayInputStream(content));
			int size = 0;
			byte[] tmp = null;

			while ((size = gin.read(buffer)) != -1) {
				tmp = new byte[decompressed.length + size];
				System.arraycopy(decompressed, 0, tmp, 0, decompressed.length);
				System.arraycopy(buffer, 0, tmp, decompressed.length, size);
				decompressed = tmp;
			}
		} finally {
			if (gin != null) {
				gin.close();
			}
		}

		// Decoded as UTF-8 whatever charset the server announced.
		return new String(decompressed, "utf8");
	}


	/**
	 * With a known Content-Length it insists on exactly that many bytes; otherwise it returns only
	 * the first line.
	 */
	public static String readTextResponse(HttpURLConnection httpconn) throws IOException, UnsupportedEncodingException, NetworkException {
		String strResponse = "";
		int nContentLength = httpconn.getContentLength();

		RuntimeContext.writeDebugMsg("HttpUtility", String.format("readResponse http length %s", String.valueOf(nContentLength)));
		InputStream inputStream = httpconn.getInputStream();

		if (nContentLength > 0) {
			// 当数据长度大于0时，说明可以读取有效的数据

			byte[] buffer = new byte[nContentLength];

			// 有可能会出现一次读不完的情况，所以准备两份缓冲：buffer 用于每次读取，buffer_error 用于累积已读出的数据
			byte[] buffer_error = null;

			// 读出来的字节数之和
			int nReadLength = 0;

			// 每次数据读出的字节数
			int count_read = 0;

			// buffer_error becomes the accumulator and buffer the scratch array for the next read;
			// e.g. with length 10 and reads of 6 then 4, the first read's array is kept and the 4
			// new bytes are copied to positions 6 to 9.
			do {
				// 读数据，返回读出的字节数目给count_read。当count_read=-1时，说明流的数据已经读完了
				count_read = inputStream.read(buffer, 0, nContentLength);

				RuntimeContext.writeDebugMsg("HttpUtility", String.format("InputStream read length %s", String.valueOf(count_read)));

				// A return of -1 also lands here; the loop condition then stops reading and the
				// length check below throws.
				if (count_read <= 0) {
					// 当读出数据为0时，表示目前没有可读的数据，但数据流还没有读完，要继续读
					continue;
				}

				// 合并多次流读出来的数据
				if (count_read > (nContentLength - nReadLength)) {
					// 如果读超过了所需要的数据，说明出现数据逻辑错误
					throw new NetworkException("读取网络数据时出现数据逻辑错误");
				}

				byte[] tmpBuffer = null;

				if (buffer_error == null) {
					// 第一次读出的数据直接作为累积缓冲，另开一份新缓冲用于下次读取
					tmpBuffer = new byte[nContentLength];
				} else {
					for (int i = 0; i < count_read; i++) {
						buffer_error[nReadLength + i] = buffer[i];
						buffer[i] = 0;
					}
					tmpBuffer = buffer;
					buffer = buffer_error;
				}

				nReadLength += count_read;
				buffer_error = buffer;
				buffer = tmpBuffer;

			} while (nReadLength < nContentLength && count_read != -1);

			inputStream.close();

			// 如果存在累积的数据，就用累积的数据
			if (buffer_error != null) {
				buffer = buffer_error;
			}

			// A stream that ends early leaves nReadLength short, so the result is a
			// NetworkException rather than a truncated string.
			if (nReadLength == nContentLength) {
				strResponse = new String(buffer, "utf-8");
			} else {
				throw new NetworkException("读取网络数据时出现数据不一致的缺陷");
			}

		} else {
			// 当数据长度不大于0时，说明没有办法按长度读取数据，只读取第一行文本
			BufferedReader rd = null;

			rd = new BufferedReader(new InputStreamReader(inputStream,
					"utf-8"));

			// readLine returns null on an empty stream, and any text after the first line break is
			// dropped.
			strResponse = rd.readLine();

			inputStream.close();
		}
		return strResponse;
	}

	/**
	 * Buffers the whole compressed body before inflating it, so the gzip decoder gets a complete
	 * stream.
	 */
	public static String readZipResponse(HttpURLConnection httpconn) throws IOException {
		String strResponse = "";

		byte[] buffer = new byte[128];
		byte[] decompressed = new byte[0];

		InputStream inputStream = httpconn.getInputStream();

		int count_read = 0;

		do {
			// 读数据，返回读出的字节数目给count_read。当count_read=-1时，说明流的数据已经读完了
			count_read = inputStream.read(buffer, 0, buffer.length);

			// -1 is the only exit; a read of 0 appends nothing and loops again.
			if (count_read == -1)
				break;

			// 把本次读出的数据追加到已读出的数据后面
			byte[] tmpBuffer = new byte[decompressed.length + count_read];

			System.arraycopy(decompressed, 0, tmpBuffer, 0, decompressed.length);
			System.arraycopy(buffer, 0, tmpBuffer, decompressed.length,
					count_read);
			decompressed = tmpBuffer;
		} while (true);

		inputStream.close();
		strResponse = decompressGZIPContent(decompressed);

		return strResponse;
	}


	/**
	 * Produces the same byte encoding as DataOutputStream.writeUTF but without its two-byte length
	 * prefix, so the server receives bare bytes.
	 */
	private class UTFwriter {

		public DataOutputStream dataOutputStream = null;

		public UTFwriter(DataOutputStream dataOutputStream) {
			this.dataOutputStream = dataOutputStream;
		}


		/**
		 * 计算字符串需要的UTF字节数
		 *
		 * @param s 字符串
		 * @return 字符串需要的UTF字节数
		 */
		private long countUTFBytes(String s) {
			// Per UTF-16 char: 1 byte for 1..127, 2 for 0 and 128..2047, 3 otherwise; a surrogate
			// pair therefore costs 6 bytes, not 4.
			int utfCount = 0, length = s.length();
			for (int i = 0; i < length; i++) {
				int charValue = s.charAt(i);
				if (charValue > 0 && charValue <= 127) {
					utfCount++;
				} else if (charValue <= 2047) {
					utfCount += 2;
				} else {
					utfCount += 3;
				}
			}
			return utfCount;
		}

		/**
		 * 往流中写字符串的UTF字节（不写长度前缀）
		 *
		 * @param s 字符串
		 * @throws IOException 超长或写入失败
		 */
		public final void writeUTF(String s) throws IOException {
			long utfCount = countUTFBytes(s);
			// Refuses more than 65535 encoded bytes, e.g. 22000 Chinese characters at 3 bytes
			// each, which also caps the POST body size.
			if (utfCount > 65535) {
				throw new UTFDataFormatException("UTFwrite");
			}
			writeUTFBytes(s, utfCount);
		}


		/**
		 * 往流中写字符串的UTF编码字节
		 *
		 * @param s         字符串
		 * @param utfCount  该字符串的UTF编码字节数
		 */
		void writeUTFBytes(String s, long utfCount) throws IOException {
			int length = s.length();
			int utf8Index = 0;
			// utfCount must come from countUTFBytes on the same string, or the array is too short
			// or left with unused trailing bytes.
			byte[] utf8Bytes = new byte[(int) utfCount];

			for (int index = 0; index < length; index++) {
				int charValue = s.charAt(index);
				if (charValue > 0 && charValue <= 127) {
					utf8Bytes[utf8Index++] = (byte) charValue;
				} else if (charValue <= 2047) {
					// Example: 'é' (233) gives 0xC0|3 = 0xC3 and 0x80|41 = 0xA9; a char value of 0
					// also takes this branch and becomes 0xC0 0x80.
					utf8Bytes[utf8Index++] = (byte) (0xc0 | (0x1f & (charValue >> 6)));
					utf8Bytes[utf8Index++] = (byte) (0x80 | (0x3f & charValue));
				} else {
					utf8Bytes[utf8Index++] = (byte) (0xe0 | (0x0f & (charValue >> 12)));
					utf8Bytes[utf8Index++] = (byte) (0x80 | (0x3f & (charValue >> 6)));
					utf8Bytes[utf8Index++] = (byte) (0x80 | (0x3f & charValue));
				}
			}
			dataOutputStream.write(utf8Bytes, 0, utf8Index);
		}
	}


	/**
	 * @param url        API网址
	 * @param sCharset   上行的字符集
	 * @param params     请求参数
	 * @param httpMethod POST或GET
	 * @return 发送结果<br/> 包括 是否成功连接，连接服务器出错信息，返回的数据等<br/>
	 */
	public synchronized HttpCallResult callHttpRequestAndResponse(String url, String sCharset, String params, HttpMethod httpMethod) {
		return callHttpRequestAndResponse(url, sCharset, params, httpMethod, REQUEST_HTTP_TIMEOUT);
	}


	/**
	 * 服务器返回非200状态码时，以返回的Exception头作为错误提示<br/>
	 * @param url        API网址
	 * @param sCharset   上行的字符集
	 * @param params     请求参数
	 * @param httpMethod POST或GET
	 * @param nTimeoutMs 超时的毫秒数
	 * @return 发送结果<br/> 包括 是否成功连接，连接服务器出错信息，返回的数据等<br/>
	 */
	public synchronized HttpCallResult callHttpRequestAndResponse(String url, String sCharset, String params, HttpMethod httpMethod, int nTimeoutMs) {
		// All failures are reported in the returned object; this method does not throw.
		HttpCallResult httpCallResult = new HttpCallResult();
		HttpURLConnection httpconn = null;
		CookieClient cookieClient = new CookieClient();

		try {
			URL httpURL = new URL(url);

			httpconn = (HttpURLConnection) httpURL.openConnection();

			httpconn.setDoInput(true);
			httpconn.setRequestMethod(httpMethod.toString());
			httpconn.setUseCaches(false);
			httpconn.setRequestProperty("Accept-Charset", sCharset);
			httpconn.setRequestProperty("Accept-Encoding", "gzip");
			httpconn.setRequestProperty("Accept",
					"text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
			httpconn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");

			// The cookie header is added only once a cookie has been stored in the static field,
			// and every instance reads the same one.
			if (currentCookie != null) {
				Log.i("eltator","currentCookie != null , go to setcookie");
				cookieClient.setCookies(httpconn, currentCookie);
			}


			// Above API 17 the WebView default user agent is sent, otherwise a fixed string; both
			// end with "; JXTW". gContext is cast to Activity, and any exception here ends in the
			// catch below.
			if (CommonFunctionUtils.getAPIVersion((Activity) TwBaseInfo.gContext) > 17) {

				httpconn.setRequestProperty("User-Agent", WebSettings.getDefaultUserAgent(TwBaseInfo.gContext) + "; JXTW");
			} else {
				httpconn.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; U; Android 2.1-update1; de-de; HTC Desire 1.19.161.5 Build/ERE27) AppleWebKit/530.17 (KHTML, like Gecko) Version/4.0 Mobile Safari/530.17; JXTW");
			}

			httpconn.setRequestProperty("Cache-Control", "no-cache");
			httpconn.setRequestProperty("Pragma", "no-cache");
			httpconn.setReadTimeout(nTimeoutMs);
			httpconn.setConnectTimeout(nTimeoutMs);

			httpconn.setInstanceFollowRedirects(true);

			// The params string is written as-is with no URL encoding applied here, so it must
			// already be in form-encoded shape to match the Content-Type.
			if (StringHelper.isNotBlank(params)) {
				httpconn.setDoOutput(true);

				DataOutputStream stream =
						new DataOutputStream(httpconn.getOutputStream());

				new UTFwriter(stream).writeUTF(params);
				stream.close();
			}

			// Sends the request and blocks until the status line arrives or the timeout expires.
			httpCallResult.state = httpconn.getResponseCode();


			if (httpCallResult.state == CALLRESULT_OK) {
				Map<String, List<String>> headers = httpconn.getHeaderFields();
				// Both spellings are checked because key case in the header map depends on the
				// connection implementation; only the first value is compared, and only an exact
				// "gzip" selects decompression.
				if (headers.containsKey("Content-Encoding") || headers.containsKey("content-encoding")) {
					// 如果HTTP访问返回是采用Zip压缩过的文本，就要转化为文本


					List<String> listContentEncoding = headers.get("Content-Encoding");

					if (listContentEncoding == null) {
						listContentEncoding = headers.get("content-encoding");
					}

					String sContentEncoding = listContentEncoding.get(0);

					if (sContentEncoding.equals("gzip")) {
						httpCallResult.result = readZipResponse(httpconn);
					} else {
						httpCallResult.result = readTextResponse(httpconn);
					}
				} else {
					// 如果是普通文本，就读取文本
					httpCallResult.result = readTextResponse(httpconn);
				}
			} else {
				// On non-200 the body is not read; the Exception header is URL-decoded as UTF-8,
				// or the result is an empty string when the header is absent.
				httpCallResult.result = httpconn.getHeaderField("Exception");
				if (httpCallResult.result == null) {
					httpCallResult.result = "";
				} else {
					httpCallResult.result = URLDecoder.decode(httpCallResult.result, "utf8");
				}
			}
			// Releases the connection on success; the catch block does the same on failure.
			httpconn.disconnect();
		} catch (Exception ex) {
			if (ex != null) {
				// A timeout counts either by exception type or by a message containing "timed
				// out".
				if (ex instanceof SocketTimeoutException
						|| (!TextUtils.isEmpty(ex.getMessage()) && ex.getMessage().indexOf(
						"timed out") >= 0)) {
					httpCallResult.state = CALLRESULT_TIMEOUT;
					httpCallResult.result = getErrMsgInner(httpCallResult);
					if (httpCallResult.result == null) {
						httpCallResult.result = ex.getMessage();
					}
				} else {
					// Every other exception, such as a malformed URL or an I/O error, becomes 444
					// with the exception message, which may be null.
					httpCallResult.state = CALLRESULT_USER_ERROR;
					httpCallResult.result = ex.getMessage();
				}
				if (httpconn != null)
					httpconn.disconnect();
			}
		}
		return httpCallResult;
	}


	public HttpCallResult callHttpRequestAndResponseWithoutParameter(String url, String sCharset, int nTimeoutMs, HttpMethod httpMethod) {
		return callHttpRequestAndResponse(url, sCharset, "", httpMethod, nTimeoutMs);

	}


	public String getErrMsg(HttpCallResult httpCallResult) {

		String errMsg = getErrMsgInner(httpCallResult);

		// States with no mapping, e.g. 200 or 404, give null and get a fixed unknown-error text.
		if(errMsg == null)
			errMsg = "未知错误";

		return errMsg;

	}

	public String getErrMsgInner(HttpCallResult httpCallResult) {
		String errMsg = null;
		// e.g. state 555 with result "db down" gives the server-error prefix followed by "db
		// down"; any state outside 555, 408 and 444 returns null.
		switch (httpCallResult.state) {
			case CALLRESULT_OK:
				break;
			case CALLRESULT_SERVER_ERROR:
				errMsg = "服务器出错," + httpCallResult.result;
				break;
			case CALLRESULT_TIMEOUT:
				errMsg = "访问网络超时";
				break;
			case CALLRESULT_USER_ERROR:
				errMsg = "客户端调用服务的方法出错，" + httpCallResult.result;
				break;
		}

		return errMsg;
	}

	public String getProxyHost() {
		return proxyHost;
	}

	public String getProxyPort() {
		return proxyPort;
	}

	public void registerException(
			TreeMap<Integer, Class<? extends Exception>> dicExceptionClass) {
		// A null argument is ignored; otherwise the old table is cleared and the caller's map is
		// kept by reference, so later changes made through either reference are shared.
		if (dicExceptionClass != null) {
			m_dicExceptionClass.clear();
			m_dicExceptionClass = dicExceptionClass;
		}
	}

	protected void registerExceptionEntry(int errorCode, Class<? extends Exception> exceptionClz) {
		m_dicExceptionClass.put(errorCode, exceptionClz);
	}

	public void setProxyHost(String proxyHost) {
		this.proxyHost = proxyHost;
	}

	public void setProxyPort(String proxyPort) {
		this.proxyPort = proxyPort;
	}

}

package ipc.android.sdk.impl;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Each instance holds one request. create() queues it on FunclibCmrAgent, run() performs it, and
 * the result reaches the listener on the thread that owns handler.
 */
public class PlayCtrlHcAgent implements Runnable{
	
	private static final int GET = 0;
	private static final int POST = 1;
	private static final int PUT = 2;
	private static final int DELETE = 3;
	private static final int BITMAP = 4;
	private int method;
	/**
	 * The default of 3000 ms applies to both connecting and reading.
	 */
	private int timeout = DEFAULT_TIMEOUT;
	private String url = "", data;
	private CallbackListener listener;
	private static final int DEFAULT_TIMEOUT = 3000;
	private boolean isParams = false;
	private List<NameValuePair> params;
	public static final int DID_START = 0;
	public static final int DID_ERROR = 1;
	public static final int DID_SUCCEED = 2;
	
	public static HttpClient httpCMDClient;
	public static HttpClient httpHBClient;
	
	private HttpClient httpClient;
	
	// 0: url given, 1: no url
	private int type = 0;
	
	public static interface CallbackListener {
        public abstract void callBack(String result);
    }
	
	/**
	 * The timeout must be set before create(), because create() queues the request and run() reads
	 * timeout when it starts.
	 */
	public void create(int method, String url, String data, CallbackListener listener, int timeoutMillis){
		this.timeout = timeoutMillis;
		create(method, url, data, listener);
    }
	
	/**
	 * A null or empty url keeps the previously stored url, which starts as "".
	 */
	public void create(int method, String url, String data, CallbackListener listener){
		this.method = method;
		if(url != null && url.length() > 0){
			this.url = url;
			type = 0;
		}else{
			type = 1;
		}
		
		this.data = data;
		this.listener = listener;
		FunclibCmrAgent.getInstance().push(this);
    }
	
	/**
	 * When safe is false, params is ignored, and a POST sends a single "data" field taken from the
	 * data field.
	 */
	public void create(int method, String url, List<NameValuePair> params,
			CallbackListener listener, boolean safe){
		this.method = method;
		if(url != null && url.length() > 0){
			this.url = url;
			type = 0;
		}else{
			type = 1;
		}
		
		this.isParams = safe;
		if(safe){
			this.params = params;
		}
		this.listener = listener;
		FunclibCmrAgent.getInstance().push(this);
    }
	
	/**
	 * These shortcuts reuse the listener already stored on this instance. If it is null, the
	 * result is dropped.
	 */
	public void get(String url){
		create(GET, url, null, listener);
    }
	
	public void post(String url, String params, CallbackListener listener, int timeoutMillis){
		this.timeout = timeoutMillis;
		post(url, params, listener);
    }
	
	public void post(String url, String params, CallbackListener listener){
		create(POST, url, params, listener);
    }
	
	public void post(String url, List<NameValuePair> params, CallbackListener listener){
		create(POST, url, params, listener, true);
    }
	
	public void put(String url, String data){
		create(PUT, url, data, listener);
    }
	
	public void delete(String url){
		create(DELETE, url, null, listener);
    }
	
	public void bitmap(String url){
		create(BITMAP, url, null, listener);
    }
	
	@Override
	public void run(){
		
		// Each request gets a client of its own: the previous one was shut down when it finished.
		httpClient = getHttpClient(timeout);
		
		try {
			HttpResponse response = null;
			switch (method) {
			case GET:
				response = httpClient.execute(new HttpGet(url));
				if (isHttpSuccessExecuted(response)) {
					String result = EntityUtils.toString(response
							.getEntity());
					sendMessage(result);
				} else {
					sendMessage("fail");
				}
				break;
			case POST:
				Log.e("Http", "post url = " + url);
				HttpPost httpPost = new HttpPost(url);
				httpPost.addHeader("Content-type","application/x-www-form-urlencoded");
				// The body is either the given list of pairs or a single "data" field, always
				// form-encoded as UTF-8.
				if(isParams){
					httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				}else{
					List<NameValuePair> pairs = new ArrayList<NameValuePair>();
					BasicNameValuePair dataPair = new BasicNameValuePair(
						"data", data);
					pairs.add(dataPair);
					httpPost
						.setEntity(new UrlEncodedFormEntity(
								pairs, "UTF-8"));
				}
				response = httpClient.execute(httpPost);
				if (isHttpSuccessExecuted(response)) {
					String result = EntityUtils.toString(response
							.getEntity());
					sendMessage(result);
				} else {
					sendMessage("fail");
				}
				httpClient.getConnectionManager().shutdown();
				break;
			case PUT:
				break;
			case DELETE:
				break;
			case BITMAP:
				break;
			default:
				break;
			}

		} catch (Exception e) {
			// Exceptions, including timeouts, report "fail", the same as a non-success status.
			sendMessage("fail");
		}
		
		// Because every exception is caught above, the queue is always told this request is
		// finished.
		FunclibCmrAgent.getInstance().didComplete(this);
	}
	
	/**
	 * A Handler created without a Looper binds to the thread that first initialises this class.
	 * That thread must have a Looper, or the Handler constructor throws.
	 */
	private static final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DID_SUCCEED:
				CallbackListener listener = (CallbackListener)
        				msg.obj;
                Bundle bundle = msg.getData();
                if((listener != null) &&
                        (bundle != null)){
                	 String result = bundle.getString("callbackkey");
                     listener.callBack(result);
                }
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * The listener is captured in the message at send time. The result travels in the Bundle under
	 * "callbackkey".
	 */
	private void sendMessage(String values){
		if(httpClient != null){
			httpClient.getConnectionManager().shutdown();
		}
        	Message message = Message.obtain(handler,
					DID_SUCCEED, listener);
			Bundle data = new Bundle();
			data.putString("callbackkey",
					values);
			message.setData(data);
			handler.sendMessage(message);
    }
	
	public static DefaultHttpClient getHttpClient(int timeoutMillis) {
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, timeoutMillis);
		HttpConnectionParams.setSoTimeout(httpParams, timeoutMillis);
		return new DefaultHttpClient(httpParams);
	}
	
	public static DefaultHttpClient getHttpClient() {
		return getHttpClient(DEFAULT_TIMEOUT);
	}
	
	/**
	 * Any status from 200 to 399 counts as success, including redirects such as 302.
	 */
	public static boolean isHttpSuccessExecuted(HttpResponse response) {
		int status = response.getStatusLine().getStatusCode();
		return (status > 199) && (status < 400);
	}
	
}

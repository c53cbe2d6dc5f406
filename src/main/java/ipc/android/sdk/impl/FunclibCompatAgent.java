/*
 * Builds a URL for the given sn, posts an empty form to it on an AsyncTask, and passes the outcome
 * to a CallbackListener. ipcauth and ipcyid differ only in their hex-stored default format and
 * their path. Both call local, which prefers a configured server, and then String.format to insert
 * the sn. The listener is one field that onPostExecute reads when each task finishes, so the
 * listener set last receives every result still pending. d5 is a separate static helper that
 * returns an MD5 digest as hex.
 */
package ipc.android.sdk.impl;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dalvatra.tzn.gctools.AppContext;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class FunclibCompatAgent {
	
	// URL formats, stored as space-separated hex bytes
	private String s1 = "68 74 74 70 3A 2F 2F 25 73 2E 69 70 63 61 75 74 68 2E 78 69 74 61 69 2E 78 79 7A 2F";
	private String s2 = "68 74 74 70 3A 2F 2F 25 73 2E 69 70 63 79 69 64 2E 78 69 74 61 69 2E 78 79 7A 2F";
	
    public final static String PARM_SAVE               = "PSV";
    public final static String ENCODE_MD5         		= "MD5";
	public final static String ENCODE_UTF8         		= "utf-8";
    private CallbackListener    listener;
    private Context context;

    public static interface CallbackListener {
        public abstract void callBack(String psValue);
    }

    public void setCallbackListener(CallbackListener paramCallbackListener) {
        this.listener = paramCallbackListener;
    }
    
    /**
     * Sets the listener before the request starts, so this request's result goes to it unless the
     * listener is replaced before the task finishes.
     */
    public void ipcauth(String code, CallbackListener paramCallbackListener){
    	setCallbackListener(paramCallbackListener);
    	ipcauth(code);
    }
    
    public void ipcyid(String sn, CallbackListener paramCallbackListener){
    	setCallbackListener(paramCallbackListener);
    	ipcyid(sn);
    }

    public FunclibCompatAgent(Context paramContext) {
       this.context = paramContext;
    }

    /**
     * Status codes 200 through 399 count as success, so 302 passes while 404 or 500 gives "fail".
     */
    public static boolean isHttpSuccessExecuted(HttpResponse paramHttpResponse) {
        int i = paramHttpResponse.getStatusLine().getStatusCode();
        return (i > 199) && (i < 400);
    }
	
	/**
	 * 计算字符串的MD5值（十六进制）
	 *
	 * @param encode 原字符串
	 * @return MD5十六进制字符串，失败时为空串
	 */
	public static String d5(String encode){
		
		MessageDigest md;
		try {
			md = MessageDigest.getInstance(ENCODE_MD5);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		// Each char is cast to byte, which keeps its low 8 bits; for ASCII input this matches the
		// usual byte encoding.
		char[] encodebuff = encode.toCharArray();
		byte[] b = new byte[encodebuff.length];
		for (int i = 0; i < encodebuff.length; i++) {
			b[i] = (byte) encodebuff[i];
		}
		byte[] digest = md.digest(b);
		StringBuffer hexValue = new StringBuffer();
		// Each digest byte is masked to 0–255 and written as two lowercase hex digits, padding
		// values below 16, so 0x0a becomes "0a" and the 16-byte digest yields 32 characters.
		for (int i = 0; i < digest.length; i++) {
			int val = ((int) digest[i]) & 0xff;
			if (val < 16) {
				hexValue.append("0");
			}
			hexValue.append(Integer.toHexString(val));
		}
		return hexValue.toString();
	}
	
	/**
	 * The hex bytes are decoded as UTF-8 into a default format containing %s; local may replace it
	 * with the stored server plus "/ipcauth/%s", so server "S" and sn "A1" give "S/ipcauth/A1".
	 */
	public void ipcauth(String sn) {
		String s = null;
    	try {
    		byte[] b = StringToByteArray(s1);
    		String s3 = local(new String(b, ENCODE_UTF8), "/ipcauth/%s");
    		s = String.format(s3, sn);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	// The task starts even when decoding threw, with s still null.
    	new task1(s, sn).execute();
    }
	
	public void ipcyid(String sn) {
		String s = null;
    	try {
    		byte[] b = StringToByteArray(s2);
    		String s3 = local(new String(b, ENCODE_UTF8), "/ipcyid/%s");
    		s = String.format(s3, sn);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	new task1(s, sn).execute();
    }
	
	// 设置了服务器地址时，查询改发到 <server>/ipcauth/%s 或 <server>/ipcyid/%s
	private static String local(String format, String path) {
		// The server value is read through AppContext's global instance, not through this agent's
		// context; an empty value keeps the built-in format.
		String server = AppContext.getValueWithKey(AppContext.getInstance(), AppContext.KEY_SERVER);
		return server.length() > 0 ? server + path : format;
	}
	
	/**
	 * Splits on single spaces and parses each token as base 16, narrowing it to a byte, so "0A FF"
	 * becomes {10, -1}; a token that is not hex throws NumberFormatException.
	 */
	private byte[] StringToByteArray(String s){
		//讲16进制的字符串转成字节数组
		String[] str_ary = s.split(" ");
        byte[] bt_ary = new byte[str_ary.length];
        for(int i=0;i<str_ary.length;i++){
            bt_ary[i] = (byte)Integer.parseInt(str_ary[i], 16);
        }
        return bt_ary;
	}
	
	/**
	 * Captures url and sn when constructed; execute() runs doInBackground off the main thread and
	 * onPostExecute on it.
	 */
	class task1 extends AsyncTask<String, Void, String>{
		
		private String url;
		private String sn;
		
		public task1(String url, String sn){
			this.url = url;
			this.sn = sn;
		}

		@Override
		protected String doInBackground(String... params) {
			String v1;		
			HttpPost httppost;
			
			try {
				httppost = new HttpPost(url);
				httppost.addHeader("Content-type","application/x-www-form-urlencoded");
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				// The form list is empty, so the POST carries an empty url-encoded body and all
				// input travels in the URL.
				httppost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
				HttpParams httpParams = new BasicHttpParams();  
				// Connect and read timeouts are each 10000 ms; a connect or read that stalls
				// longer throws and is reported as null.
				HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
				HttpConnectionParams.setSoTimeout(httpParams, 10000);
				DefaultHttpClient localHttpClient = new DefaultHttpClient(httpParams);
				HttpResponse localHttpResponse = localHttpClient.execute(httppost);
				// Three outcomes reach the listener: the body text for statuses 200–399, "fail"
				// for other statuses, and null for any exception.
				if (isHttpSuccessExecuted(localHttpResponse)) {
					v1 = EntityUtils.toString(localHttpResponse.getEntity());
					
				} else {
					v1 = "fail";
				}
				localHttpClient.getConnectionManager().shutdown();
			} catch (Exception e) {
				Log.e("Http", "request failed", e);
				v1 = null;
			}
			return v1;
		}
		@Override
		protected void onPostExecute(String values) {
		       // The listener field is read at completion time; if none is set, the result is
		       // dropped.
		       if (listener != null) {
		           listener.callBack(values);
		       }
		}
	}
	
}

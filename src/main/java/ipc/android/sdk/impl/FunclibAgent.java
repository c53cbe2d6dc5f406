/*
 * Bridges Java callers to two native libraries: it declares their functions as native methods and
 * has private callback methods that pass messages, media frames, device search results, status
 * events, auxiliary data and real-time frames on to listeners set through IFunclibAgentCB and
 * IDirectConnectCB. A lazily created singleton starts a background thread that re-arms a 15-second
 * wait in a loop until free() is called. Direct device logins and agent logins are gated by
 * per-device SnS records and per-id IdS records. Each record caches an enabled flag and a re-check
 * period in SharedPreferences and asks FunclibCompatAgent for a fresh verdict when the cache is
 * stale. Static parallel SparseArrays map serials and ids to these records and map login client
 * ids and play handles back to serials, so the callbacks can suppress output for disabled devices.
 */
package ipc.android.sdk.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;

import ipc.android.sdk.com.FRAME_EXTDATA;
import ipc.android.sdk.com.NetSDK_IPC_ENTRY;
import ipc.android.sdk.com.NetSDK_USER_VIDEOINFO;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONException;
import org.json.JSONObject;

public class FunclibAgent {
	
	static {
		// Both libraries load when the class is first initialized, before any native method here
		// can run; if a library cannot be found, UnsatisfiedLinkError is thrown and the class
		// cannot be used.
		System.loadLibrary("Funclib");
		System.loadLibrary("FunclibAgent");
	}
	/**
	 * Single shared instance; free() clears it, so the next getInstance() builds a new one with
	 * its own timer thread.
	 */
	static private FunclibAgent sFunclibAgent = null;
	private final String TAG = "FunclibAgent";
	private IFunclibAgentCB mFunclibAgentCB = null;
	private IDirectConnectCB m_directConnectCB = null;
	private Context context;
	
	/**
	 * sns and snd are parallel: each new serial is added at key sns.size() and its SnS at key
	 * snd.size(), so position i in one matches position i in the other; nothing shown here removes
	 * entries.
	 */
	private static SparseArray<String> sns = new SparseArray<String>();
	private static SparseArray<SnS> snd = new SparseArray<SnS>();
	
	/**
	 * uid maps a login client id to the device serial (filled at login) and pid maps a real-play
	 * handle to the serial (filled by RealPlay); the status and frame callbacks use them to find
	 * the device's SnS.
	 */
	private static SparseArray<String> uid = new SparseArray<String>();
	private static SparseArray<String> pid = new SparseArray<String>();
	
	/**
	 * IDS and IDD are parallel in the same way as sns and snd, holding agent ids and their IdS
	 * records.
	 */
	private static SparseArray<String> IDS = new SparseArray<String>();
	private static SparseArray<IdS> IDD = new SparseArray<IdS>();

	/**
	 * The timer thread waits on this monitor, so a notify on it ends the current window early.
	 */
	private static Object synObject = new Object();
	private ILoginDevCallback loginDevCallback;
	private ILoginAgentCallback loginAgentCallback;
	/**
	 * Window length in ms (15 000); endTime is the deadline of the current window.
	 */
	long timelen = 15 * 1000;
	long endTime = (System.currentTimeMillis() + timelen);
	/**
	 * Written by free() and read by the timer thread; volatile makes the change visible to the
	 * loop.
	 */
	private volatile boolean freed = false;
	/**
	 * Each pass waits on synObject for up to timelen (15 s) unless it is notified. It then posts
	 * 0x1000 to mHandler and starts a new 15 s window, until free() releases this agent.
	 */
	Runnable mTask = new Runnable() {
		@Override
		public void run() {
			endTime = System.currentTimeMillis() + timelen;
			while (!freed && System.currentTimeMillis() < endTime) {
				synchronized (synObject) {
					try {
						// Any exception, including the IllegalArgumentException thrown if the
						// remaining time has become negative, is swallowed and the loop goes on.
						synObject.wait(endTime - System.currentTimeMillis());
					} catch (Exception e) {
					}
				}
				mHandler.sendEmptyMessageAtTime(0x1000, 500);
				// freed is only tested between waits, so after free() the loop ends within at most
				// one more window.
				endTime = System.currentTimeMillis() + timelen;
			}
		}
	};

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs FunclibAgent, so
	 * the first getInstance() must run on a thread that has a Looper, or construction throws.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	/**
	 * Each construction starts a new thread running mTask.
	 */
	private FunclibAgent() {
		Thread thr = new Thread(null, mTask, "AlarmService_Service");
		thr.start();
	}

	/**
	 * Creates the instance on the first call and again after free() has cleared it.
	 */
	public static FunclibAgent getInstance() {
		if (null == sFunclibAgent) {
			sFunclibAgent = new FunclibAgent();
		}
		return sFunclibAgent;
	}

	/**
	 * Installs the three direct-connect callbacks on the current singleton, so getInstance() must
	 * have been called and free() not called since.
	 */
	public void setDirectConnectCallbackFunc() {
		sFunclibAgent.SetSearchDevStatusCallBack();
		sFunclibAgent.SetStatusEventCallBack();
		sFunclibAgent.SetAuxResponseCallBack();
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Releases native resources, stops this instance's timer loop after its current wait, and
	 * drops the singleton; nothing happens when no instance exists.
	 */
	public void free() {
		if (null != sFunclibAgent) {
			sFunclibAgent.FreeAgent();
			sFunclibAgent.freed = true;
			mFunclibAgentCB = null;
			sFunclibAgent = null;
		}
	}

	public void setIFunclibAgentCB(IFunclibAgentCB callback) {
		mFunclibAgentCB = callback;
	}

	public void setIDirectConnectCB(IDirectConnectCB callback) {
		m_directConnectCB = callback;
	}

	/**
	 * Description: 用于接收回调传入的消息
	 * 
	 * @param iMsgType
	 *            : 消息类型; pInBuf:对应消息类型的消息内容; iInLen: 消息内容的长度
	 */
	private int msgRspCallBack(int iMsgType, byte[] pInBuf, int iInLen) {
		// -100 is returned when no IFunclibAgentCB is registered, otherwise the listener's result.
		int iRet = -100;
		if (null != mFunclibAgentCB) {
			iRet = mFunclibAgentCB.msgRspCB(iMsgType, pInBuf, iInLen);
		}
		return iRet;
	}

	/**
	 * Description: 用于接收直播或者回放的音视频
	 * 
	 * @param pIframe
	 *            : 视频帧内容 iIframeLen: 视频帧长度 pAframe: 音频帧内容 iAframeLen: 音频帧长度
	 *            iCodecId: 音视频编码格式 iTimestamp: 时间戳
	 */

	private int mediaRecvCallBack(byte[] pIframe, int iIframeLen,
			byte[] pAframe, int iAframeLen, int iCodecId, double iTimestamp) {
		// Same -100 default as msgRspCallBack; the frame arrays are handed to the listener as they
		// are, without copying.
		int iRet = -100;
		if (null != mFunclibAgentCB) {
			Log.v("MSG", "mediaRecvCallBack is call...");
			iRet = mFunclibAgentCB.mediaRecvCB(pIframe, iIframeLen, pAframe,
					iAframeLen, iCodecId, iTimestamp);
		}
		return iRet;
	}

	/**
	 * init receives this instance before the two callback setters run; only init's return value is
	 * reported, and the setters' results are ignored.
	 */
	private int initAgent() {
		int iRet = init(this);
		SetMsgRspCallBackAgent();
		SetMediaRecvCallBackAgent();
		return iRet;
	}

	public int initAgent(Context context) {
		// Stores the Context first, because SnS and IdS checks need it to open SharedPreferences.
		this.context = context;
		return initAgent();
	}

	public int initExAgent(int C2DMsgCapacity) {
		// Same sequence as initAgent() but through initEx with the given capacity; the Context
		// keeps whatever value was set earlier.
		int iRet = initEx(this, C2DMsgCapacity);
		SetMsgRspCallBackAgent();
		SetMediaRecvCallBackAgent();
		return iRet;
	}

	/**
	 * Finds the first id in IDS equal to the argument ignoring case, takes the IdS at the same
	 * position in IDD, and forwards its yid. Returns -1 when no id matches or the yid is null. For
	 * example, with "cam1" at position 0 of IDS, the argument "CAM1" selects IDD.valueAt(0).
	 */
	public int AddWatchAgents(String id, int alamRecv, int alamSnapPic) {
		int ret = -1;
		// Locks the interned string literal, so this block excludes every other block here that
		// synchronizes on the same literal.
		synchronized ("FunclibAgent") {
			int i = -1;
			for (int ii = 0; ii < IDS.size(); ii++) {
				String id2 = IDS.valueAt(ii);
				if (id.equalsIgnoreCase(id2)) {
					i = ii;
					break;
				}
			}
			if (i != -1) {
				IdS ids = IDD.valueAt(i);
				String yid = ids.yid;
				if (yid != null) {
					ret = AddWatchAgent(yid, alamRecv, alamSnapPic);
				}
			}
		}
		return ret;
	}

	public int SetAutoRecvAlms(String id, int dwVa) {
		// Like AddWatchAgents but without taking the lock; returns -1 when no id matches or the
		// yid is null.
		int ret = -1;
		// Matched by value, ignoring case, as in AddWatchAgents.
		int i = -1;
		for (int ii = 0; ii < IDS.size(); ii++) {
			if (id.equalsIgnoreCase(IDS.valueAt(ii))) {
				i = ii;
				break;
			}
		}
		if (i != -1) {
			IdS ids = IDD.valueAt(i);
			String yid = ids.yid;
			if (yid != null) {
				ret = SetAutoRecvAlm(yid, dwVa);
			}
		}
		return ret;
	}

	private int SearchDevStatusCallBackJNI(int iClientId, int iType,
			byte[] lpIPC_Entry_data) {
		// Returns -1 without decoding when no IDirectConnectCB is set. Otherwise it decodes the
		// entry, replaces its serial with FunclibCompatAgent.d5 of the serial followed by the MAC
		// address, registers that value in sns and snd once, and then calls SearchIPC.
		int iRet = -1;
		if (null != m_directConnectCB) {
			// 4124: size of the native NetSDK_IPC_ENTRY structure
			ByteBuffer buffer = ByteBuffer.allocate(4124);
			// Multi-byte fields are read in the platform's native byte order; lpIPC_Entry_data
			// must hold at least 4124 bytes or put throws.
			buffer.order(ByteOrder.nativeOrder());
			buffer.put(lpIPC_Entry_data, 0, 4124);
			// rewind moves the position back to 0 so the parser reads from the first byte.
			buffer.rewind();
			NetSDK_IPC_ENTRY ipcEntry = (NetSDK_IPC_ENTRY) NetSDK_IPC_ENTRY
					.createObjectByByteBuffer(buffer);

			String sn = new StringBuilder("" + ipcEntry.getIpc_sn())
					.append(ipcEntry.getLanCfg().getMACAddress())
					.toString();
			sn = FunclibCompatAgent.d5(sn);

			ipcEntry.setIpc_sn(sn);
			// The serial is read back through the getter, so the value registered is exactly what
			// setIpc_sn stored.
			sn = ipcEntry.getIpc_sn();
			synchronized ("FunclibAgent") {
				int i = sns.indexOfValue(sn);
				// A new SnS starts with default fields; its cached state is loaded from
				// preferences on its first check.
				if (i == -1) {
					sns.append(sns.size(), sn);
					SnS remix = new SnS(sn);
					snd.append(snd.size(), remix);
				}
			}
			// The listener receives the entry with the rewritten serial, which later LoginDev and
			// RealPlay calls use to find this record.
			iRet = m_directConnectCB.SearchIPC(iClientId, iType, ipcEntry);
		}
		return iRet;
	}

	private int StatusEventCallBackJNI(int iClientId, int iMsgType, String ptrSN) {
		// Message type 23 is dropped, returning -1 without notifying the listener, when the SnS
		// for the client's serial is disabled; all other types pass straight through.
		int iRet = -1;
		if (null != m_directConnectCB) {
			if (iMsgType == 23) {
				synchronized ("FunclibAgent") {
					// Resolves client id to serial through uid, then to a position in sns, then to
					// the SnS at that position in snd.
					String sn = uid.get(iClientId);
					int i = sns.indexOfValue(sn);
					SnS remix = snd.valueAt(i);
					if (!remix.enabled) {
						return iRet;
					}
				}
			}

			iRet = m_directConnectCB.StatusEvent(iClientId, iMsgType, ptrSN);
		}
		return iRet;
	}

	private int AuxResponseCallBackJNI(int iClientId, int iType, String ptrData) {
		int iRet = -1;
		if (null != m_directConnectCB) {
			iRet = m_directConnectCB.AUXResponse(iClientId, iType, ptrData);
		}
		return iRet;
	}

	private int RealDataCallBackJNI(int iClientId, int iType,
			byte[] lpdata, int len, byte[] ExtData) {
		// For types 0 and 1, the first 16 bytes of ExtData are decoded into a FRAME_EXTDATA; other
		// types pass null. If the device's SnS is disabled, the listener still gets lpdata but
		// with a length of 0, so a 2048-byte frame arrives with len 0.
		int iRet = -1;
		if (null != m_directConnectCB) {
			FRAME_EXTDATA frameExtData = null;
			if (0 == iType || 1 == iType) {
				// 16: size of the native FRAME_EXTDATA structure
				ByteBuffer buffer = ByteBuffer.allocate(16);
				buffer.order(ByteOrder.nativeOrder());
				buffer.put(ExtData, 0, 16);
				buffer.rewind();
				frameExtData = (FRAME_EXTDATA) FRAME_EXTDATA
						.createObjectByByteBuffer(buffer);
			}
			int dataen = len;
			synchronized ("FunclibAgent") {
				// The play handle maps to a serial through pid, which RealPlay records.
				String sn = pid.get(iClientId);
				int i = sns.indexOfValue(sn);
				SnS remix = snd.valueAt(i);
				if (!remix.enabled) {
					dataen = 0;
				}
			}
			iRet = m_directConnectCB.RealData(iClientId, iType, lpdata, dataen, frameExtData);
		}
		return iRet;
	}

	public int RealPlay(int iClientId, NetSDK_USER_VIDEOINFO videoInfo,
			NetSDK_IPC_ENTRY entry) {
		// Starts playback natively and records handle to serial in pid so RealDataCallBackJNI can
		// find the device; a handle of 0 is treated as failure and not recorded.
		int handle = RealPlay(iClientId, videoInfo);
		if(handle!=0){
			synchronized ("FunclibAgent") {
				pid.put(handle, entry.getIpc_sn());
			}
		}
		return handle;
	}

	public int LoginDev(final String ip, final int port, final String user,
			final String pwd, final NetSDK_IPC_ENTRY entry,
			ILoginDevCallback loginDevCallback) {
		// Logs in at once only when the cached verdict for the entry's serial is fresh. Otherwise
		// check starts a request and this returns 0, and the SnS callback makes the login and the
		// Status call later. check returns false only when enabled is true and fewer than pd whole
		// days have passed, so that branch always attempts the login. For example, with pd 3 and a
		// last check 2 days ago, day is 2 and the login happens now.
		this.loginDevCallback = loginDevCallback;
		String sn = entry.getIpc_sn();
		int i = sns.indexOfValue(sn);
		int iClientId = 0;
		SnS remix = snd.valueAt(i);
		if (remix != null) {
			boolean boo = remix.check(context, ip, port, user, pwd);
			if (!boo) {// 若不需要检查
				if (remix.enabled) {
					iClientId = LoginDev(ip, port, user, pwd);
					if (iClientId != 0) {
						// Records client id to serial so StatusEventCallBackJNI can find this
						// device.
						uid.put(iClientId, entry.getIpc_sn());
					}
				}
				if (loginDevCallback != null) {
					loginDevCallback.Status(iClientId);
				}
			}
		}
		return iClientId;
	}

	public int LoginAgent(final String username, final String pwd,
			final String id, final short port,
			ILoginAgentCallback loginCallback, final int no) {
		// Gets or creates the IdS for id. It then either logs in with the cached yid, when the
		// verdict is fresh and enabled, or starts a request and returns -1, leaving the login and
		// Status(no, ...) to the IdS callback.
		loginAgentCallback = loginCallback;
		IdS idS = null;
		int i = IDS.indexOfValue(id);
		if (i != -1) {
			idS = IDD.valueAt(i);
		}
		if (idS == null) {
			// A new record is added to IDD and IDS at the same position, which keeps the two
			// arrays parallel.
			idS = new IdS(id, no);
			IDD.append(IDD.size(), idS);
			IDS.append(IDS.size(), id);
		}
		// Stores no on the record so a deferred reply reports the latest caller's number.
		idS.setNo(no);
		int ret = -1;
		boolean boo = idS.check(context, id, port, username, pwd);
		if (!boo) {
			if (idS.enabled) {
				ret = LoginAgent(username, pwd, idS.yid, port);
			}
			if (loginAgentCallback != null) {
				loginAgentCallback.Status(no, ret, idS.yid);
			}
		}
		return ret;
	}

	/**
	 * Re-checks each SnS with no login afterwards and stops at the first record that starts a
	 * request, so later records wait for a later call.
	 */
	private void timeLoop() {
		synchronized ("FunclibAgent") {
			for (int i = 0; i < snd.size(); i++) {
				SnS remix = snd.valueAt(i);
				if (remix != null) {
					boolean boo = remix.check(context);
					if (boo) {
						return;
					}
				}
			}
		}
	}

	/**
	 * Per-serial record: it caches enabled, the re-check period pd in whole days and the time of
	 * the last successful check in SharedPreferences, and holds the login arguments for a deferred
	 * LoginDev.
	 */
	private class SnS {
		public static final String PARM_SAVE = "PSV";
		private Context context;
		private SharedPreferences pref;
		private FunclibCompatAgent appx;
		public boolean enabled;
		private int pd = 3;
		/**
		 * With nothing stored, a lastTime of 10 ms after the epoch gives an elapsed time of
		 * thousands of days, and enabled starts false, so the first check always starts a request.
		 */
		private long lastTime = 10L;
		private String TAG_SNS_LASTTIME = "TAG_SNS_LASTTIME";
		private String TAG_SNS_PD = "TAG_SNS_PD";
		private String TAG_SNS_E = "TAG_SNS_E";
		private String sn;
		private String ip;
		private int port;
		private String user;
		private String password;

		/**
		 * Stored values replace the fields, and the current field values serve as defaults when a
		 * key is absent.
		 */
		private void load() {
			pd = pref.getInt(TAG_SNS_PD, pd);
			lastTime = pref.getLong(TAG_SNS_LASTTIME, lastTime);
			enabled = pref.getBoolean(TAG_SNS_E, enabled);
		}

		/**
		 * Each value is written and committed synchronously in its own edit.
		 */
		private void save() {
			pref.edit().putInt(TAG_SNS_PD, pd).commit();
			pref.edit().putLong(TAG_SNS_LASTTIME, lastTime).commit();
			pref.edit().putBoolean(TAG_SNS_E, enabled).commit();
		}

		/**
		 * Prefixes each key with the serial so all records share the PSV file without clashing;
		 * for serial "S1" the period key becomes "S1TAG_SNS_PD". It must run before load() or
		 * save(), which check() ensures.
		 */
		private void init() {
			TAG_SNS_PD = sn + "TAG_SNS_PD";
			TAG_SNS_E = sn + "TAG_SNS_E";
			TAG_SNS_LASTTIME = sn + "TAG_SNS_LASTTIME";
		}

		public SnS(String sn) {
			this.sn = sn;
		}

		public boolean check(Context context, String ip, int port, String user,
				String password) {
			// Keeps the login arguments for the deferred login, then checks with lcallback turned
			// on.
			this.ip = ip;
			this.port = port;
			this.user = user;
			this.password = password;
			return check(context, true);
		}

		public boolean check(Context context) {
			return check(context, false);
		}

		/**
		 * Tells the next reply whether to finish a login; each check that starts a request sets
		 * it.
		 */
		private boolean lcallback = false;

		/**
		 * Returns true and starts a request when at least pd whole days have passed since lastTime
		 * or the record is disabled, otherwise false. Example: with pd 3, a lastTime 3.5 days ago
		 * gives day 3 and a request starts, while 2.9 days gives day 2 and the cached verdict is
		 * used.
		 */
		public boolean check(Context context, boolean b) {
			this.context = context;
			init();
			if (null == pref) {
				// Mode 0 is Context.MODE_PRIVATE.
				pref = this.context.getSharedPreferences(PARM_SAVE, 0);
			}
			// The FunclibCompatAgent and its listener are created once per record and then reused.
			if (null == appx) {
				appx = new FunclibCompatAgent(this.context);
				appx.setCallbackListener(callback);// 设置数据访问回调监听
			}
			load();
			long curtime = System.currentTimeMillis();

			long day = (curtime - lastTime) / (24l * 60L * 60L * 1000L);

			if (day >= pd || !enabled) {
				lcallback = b;
				appx.ipcauth(sn);
				return true;
			}
			return false;
		}
		/**
		 * Parses a reply such as {"success":1,"data":{"sn":"S1","S1":1,"pd":7}}: enabled comes
		 * from the entry keyed by the returned sn, pd comes from pd, and lastTime is reset before
		 * saving. A null result or a JSON error leaves the cached state as it was, and a pending
		 * login still runs on that state.
		 */
		private FunclibCompatAgent.CallbackListener callback = new FunclibCompatAgent.CallbackListener() {

			@Override
			public void callBack(String result) {
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						int success = jsonObject.getInt("success");
						if (success == 1) {
							JSONObject data = jsonObject.optJSONObject("data");
							if (data != null) {
								String sn = data.optString("sn");
								enabled = data.getInt(sn) == 1;
								pd = data.getInt("pd");
								lastTime = System.currentTimeMillis();
								save();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// When the request came from LoginDev, the login is finished here; sn below is the
				// record's field, because the local declared from the reply is out of scope at
				// this point.
				if (lcallback) {
					int iClientId = 0;
					if (enabled) {
						iClientId = FunclibAgent.this.LoginDev(ip, port, user,
								password);
						if (iClientId != 0) {
							uid.put(iClientId, sn);
						}
					}
					if (loginDevCallback != null) {
						loginDevCallback.Status(iClientId);
					}
				}
			}
		};
	}

	/**
	 * Per-agent-id record, parallel to SnS: it caches enabled, pd, lastTime and the yid from the
	 * reply, and holds the arguments for a deferred LoginAgent.
	 */
	private class IdS {
		private String id;
		private Context context;
		private SharedPreferences pref;
		private FunclibCompatAgent appx;
		public boolean enabled;
		private int pd = 3;
		private long lastTime = 10L;

		private String TAG_IDS_LASTTIME = "TAG_IDS_LASTTIME";
		private String TAG_IDS_PD = "TAG_IDS_PD";
		private String TAG_IDS_E = "TAG_IDS_E";
		private String TAG_IDS_YID = "TAG_IDS_YID";
		private String loginId;
		private int port;
		private String user;
		private String password;
		/**
		 * Caller number reported back through ILoginAgentCallback.
		 */
		private int no;
		/**
		 * Persisted with the other fields, and passed as the id to the native LoginAgent,
		 * AddWatchAgent and SetAutoRecvAlm.
		 */
		public String yid = "";

		private void load() {
			pd = pref.getInt(TAG_IDS_PD, pd);
			lastTime = pref.getLong(TAG_IDS_LASTTIME, lastTime);
			enabled = pref.getBoolean(TAG_IDS_E, enabled);
			yid = pref.getString(TAG_IDS_YID, yid);
		}

		private void save() {
			pref.edit().putInt(TAG_IDS_PD, pd).commit();
			pref.edit().putLong(TAG_IDS_LASTTIME, lastTime).commit();
			pref.edit().putBoolean(TAG_IDS_E, enabled).commit();
			pref.edit().putString(TAG_IDS_YID, yid).commit();
		}

		/**
		 * Keys are prefixed with the agent id, as in SnS.init, so both kinds of record can share
		 * the PSV file.
		 */
		private void init() {
			TAG_IDS_PD = id + "TAG_IDS_PD";
			TAG_IDS_E = id + "TAG_IDS_E";
			TAG_IDS_LASTTIME = id + "TAG_IDS_LASTTIME";
			TAG_IDS_YID = id + "TAG_IDS_YID";
		}

		public IdS(String id, int no) {
			this.id = id;
			this.no = no;
		}

		public void setNo(int no) {
			this.no = no;
		}

		public boolean check(Context context, String id, int port,
				String username, String pwd) {
			loginId = id;
			this.port = port;
			user = username;
			password = pwd;
			return check(context, true);
		}

		public boolean check(Context context) {
			return check(context, false);
		}

		private boolean lcallback = false;

		/**
		 * Same staleness rule as SnS.check, but the request is made through appx.ipcyid with the
		 * agent id.
		 */
		public boolean check(Context context, boolean b) {
			this.context = context;
			init();
			if (null == pref) {
				pref = this.context.getSharedPreferences(PARM_SAVE, 0);
			}
			if (null == appx) {
				appx = new FunclibCompatAgent(this.context);
				appx.setCallbackListener(callback);// 设置数据访问回调监听
			}
			load();
			long curtime = System.currentTimeMillis();

			long day = (curtime - lastTime) / (24l * 60L * 60L * 1000L);

			if (day >= pd || !enabled) {
				lcallback = b;
				appx.ipcyid(id);
				return true;
			}
			return false;
		}

		/**
		 * Same preferences file name as SnS.PARM_SAVE.
		 */
		public static final String PARM_SAVE = "PSV";

		/**
		 * Reads yid from the reply, then reads enabled from the entry keyed by that yid; for
		 * example {"success":1,"data":{"yid":"Y1","Y1":1,"pd":3}} sets yid to Y1 and enabled to
		 * true.
		 */
		private FunclibCompatAgent.CallbackListener callback = new FunclibCompatAgent.CallbackListener() {
			@Override
			public void callBack(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					int success = jsonObject.getInt("success");
					if (success == 1) {
						JSONObject jsondata = jsonObject.optJSONObject("data");
						if (jsondata != null) {
							String temp = jsondata.optString("yid");
							yid = temp;
							enabled = jsondata.getInt(yid) == 1;
							pd = jsondata.getInt("pd");
							lastTime = System.currentTimeMillis();
							save();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (lcallback) {
					// -1 reports that no login was made, the same value LoginAgent returns when it
					// defers.
					int iClientId = -1;
					if (enabled) {
						iClientId = FunclibAgent.this.LoginAgent(user, password,
								yid, (short) port);
					}
					if (loginAgentCallback != null) {
						loginAgentCallback.Status(no, iClientId,yid);
					}
				}
			}
		};

	}

	/**
	 * Receives the client id from LoginDev, or 0 when no login was made.
	 */
	public static interface ILoginDevCallback {
		void Status(int iClientId);
	}
	
	/**
	 * Receives the caller's no, the agent login result (-1 when no login was attempted) and the
	 * yid in use.
	 */
	public static interface ILoginAgentCallback {
		void Status(int no,int iClientId,String yid);
	}

	/**
	 * Listener behind msgRspCallBack and mediaRecvCallBack, whose return values are passed back as
	 * theirs.
	 */
	public static interface IFunclibAgentCB {
		/**
		 * Description: 用于接收回调传入的消息
		 */
		int msgRspCB(int iMsgType, byte[] pInBuf, int iInLen);

		/**
		 * Description: 用于接收直播或者回放的音视频
		 */
		int mediaRecvCB(byte[] pIframe, int iIframeLen,
						byte[] pAframe, int iAframeLen, int iCodecId, double iTimestamp);
	}

	/**
	 * Listener for direct-connect events; of its methods, only AUXResponse, RealData, SearchIPC
	 * and StatusEvent are called from this class.
	 */
	public static interface IDirectConnectCB {
		int AUXResponse(int iClientId, int iType, String ptrData);

		int EncodeAudio(int iClientId, int iType, int len);

		int Exception(int iClientId, int iType, int code);

		int PlayActionEvent(int iClientId, int iType, int param, String data);

		int RealData(int iClientId, int iType, byte[] lpdata, int len,
					 FRAME_EXTDATA extData);

		int RecFileName(int iClientId, byte[] fileName, int len);

		int SearchIPC(int iClientId, int iType, NetSDK_IPC_ENTRY entry);

		int SerialData(int iClientId, byte[] data, int len);

		int StatusEvent(int iClientId, int iMsgType, String ptrSN);

		int VoiceData(int iClientId, String data, int len, byte type,
					  FRAME_EXTDATA extData);
	}

	public native int GetRegImgAgent(String pUID);

	/**
	 * Description: 用于释放支持库占用的资源
	 */
	public native int FreeAgent();

	/**
	 * Description: 用于初始化支持库的资源
	 * @param mCon:
	 *            Java上下文
	 */
	private native int init(FunclibAgent mCon);

	/**
	 * Counterpart of init, used by initExAgent, which also passes the capacity.
	 */
	private native int initEx(FunclibAgent mCon, int C2DMsgCapacity);

	/**
	 * Description: 用于设置接收设备过来消息的回调
	 */
	private native int SetMsgRspCallBackAgent();

	/**
	 * Description: 用于设置接收回放或直播的回调
	 */
	private native int SetMediaRecvCallBackAgent();

	/**
	 * Called by setDirectConnectCallbackFunc together with the next two setters.
	 */
	public native int SetSearchDevStatusCallBack();

	public native int SetStatusEventCallBack();

	public native int SetAuxResponseCallBack();

	/************************************************
	 * 公共接口区
	 ************************************************/

	private native int LoginAgent(String username, String pwd, String yid,
								  short port);

	public native int LogoutAgent();

	/**
	 * Reached through SetAutoRecvAlms, which converts an agent id to its yid first.
	 */
	private native int SetAutoRecvAlm(String yid, int dwVa);

	/**
	 * Description: 用于云帐号注册服务
	 */
	public native int RegCSUserAgent(String user, String psw, String phone,
									 String mailbox, String md5);

	public native int MyDecrypt(String src, String SecretKey);

	/************************************************
	 * 设备参数区
	 ************************************************/

	public native int LoginEx(String userName, String password, String pSerialNum,
							  String mac);

	/**
	 * Description: 用于获取局域网内的设备信息
	 */
	public native int StartSearchDev();

	/**
	 * Description: 用于停止局域网内的设备的信息的查询
	 */
	public native int StopSearchDev();

	/**
	 * Description: 用于获取设备搜索其结果的数目
	 */
	public native int GetSearchIPCCount();

	/**
	 * Description: 用于获取设备搜索结果中指定IPC的信息
	 */
	public native int GetIPCInfo(int iClientId, byte[] PbOBJ);

	/**
	 * Description: 用于修改指定IPC的信息
	 */
	public native int ModifyIPC(int iClientId, byte[] PbOBJ);

	public native int RestoreIPC(int iClientId, byte[] PbOBJ);

	/**
	 * Description: 用于通过局域网连接IPC
	 */
	private native int LoginDev(String pDevAddr, int iDevPort, String pUsername,
							   String pPassword);

	/**
	 * Description: 用于断开与设备的连接
	 */
	public native int LogOutDev(int iClientId);

	/**
	 * Wrapped by the public RealPlay, which records a nonzero handle in pid.
	 */
	private native int RealPlay(int iClientId, NetSDK_USER_VIDEOINFO videoInfo);

	/**
	 * Handles that RealPlay recorded in pid stay there after playback stops.
	 */
	public native int StopRealPlay(int iRealHandle);

	/**
	 * Description: 用于获取IPC配置
	 */
	public native int GetDevConfig(int iClientId, int dwCmd);

	/**
	 * Description: 用于设置IPC配置
	 */
	public native int SetDevConfig(int iClientId, int dwCmd, String lpInbuf);

	public native int GetP2PDevConfig(String devId, int dwCmd);

	public native int SetP2PDevConfig(String devId, int dwCmd, String lpInbuf);

	/**
	 * Description: 用于设备WIFI连接资源
	 */
	public native int SettingDevWIFI(String devId, String WIFI_ID, int WIFI_KEY);

	/**
	 * Description: 用于设备WIFI连接资源
	 */
	public native int SettingDevWIFIEx(String devId, String SSID,
									   int Security_mode, String Password, String Encryption_Mode,
									   String SvrKey);

	/************************************************
	 * 录像参数区
	 ************************************************/
	/**
	 * Description: 用于搜索录像文件
	 */
	public native int SearchDevAlarm(String devId, int dwType, int dwFlag,
									 String TimeBegin, String TimeEnd);

	/**
	 * Description: 用于搜索所有录像文件
	 */
	public native int SearchUserDevAlarm(int iClientId, int dwType,
										 String TimeBegin, String TimeEnd);

	/**
	 * Description: 用于获取设备新报警信息
	 */
	public native int GetDevNewAlarm(String devId, int pEvent);

	public native int GetOneIPAddress(String devId);

	public native int DownloadOssObject(String devId, String pPath, String url);

	public native int SearchOssObjectList(String devId, String pPath,
										  int iObjectCount);

	public native int ReqOssObjectStream(String devId, String pUuid, int iType,
										 String pPath, int iStart, int iLen);

	public native int StopOssObjectStream(String devId);

	public native int SetOssObjectReplayPos(String devId, int dwFrate);

	public native int LoginShareDev(String devId, String pPassWord,
									String pDevID);

	public native int InputAudioDataAgent(String sn, byte[] pData);

	public native int SystemControl(int iClientId, int dwVa, String lpData);

	public native int P2PDevSystemControl(String devId, int dwVa, String lpData);

	public native long PutVideoMsg(String friendId, String pCPString, int nOffset);

	public native long SendOfflineMsg(String friendId, String pMessage);

	public native int StartAlertorBind(String devId);

	public native int StopAlertorBind(String devId);

	public native int GetAlertorList(String devId);

	public native int SetAlertorAlias(String devId, String alertorId,
									  String alias);

	public native int SetAlertorPreset(String devId, String alertorId,
									   int preset);

	public native int StartRecordAgent(String devId, String clientId, int dwFrateRec);

	public native int StopRecordAgent(String devId);

	public native int StartTalkAgent(String devId);

	public native int StopTalkAgent(String devId);

	public native int ConfirmAddFriend(String friendId, int dwVa);

	public native int UpdateDevFirmware(String devId, String pDevPath);

	public native int ModifyDevName(String devId, String pDev, int dwVa);

	public native int ConfirmAlertorAlm(String devId, String alertorId);

	public native int ModifyDevPassword(String devId, String oldPassword, String pKey);

	public native int DeleteOfflineMsg(String friendId, String pTime);

	public native int ReadOfflineMsg(String friendId, int dwBlock,
									 int dwCrc, String pBinParam, String pCPString);

	public native int ReplayDeviceFile(String devId, String pPath);

	public native int ControlReplay(String devId, int dwType, int dwFrate);

	public native int DelFriend(String friendId);

	public native int AddFriend(String friendId, String pCPString);

	public native int GetFriendList(int iStart, int iCount);

	public native int DelAlertorBind(String devId, String alertorId);

	/**
	 * Reached through AddWatchAgents, which resolves an id to its yid while holding the lock.
	 */
	protected native int AddWatchAgent(String yid, int alamRecv, int alamSnapPic);

	public native int AddWatchEx(String devId, int alamRecv, int alamSnapPic,
								 int dwVa);

	public native int AddDeviceAgent(String devId, String devName, String pIP);

	public native int StopWatchAgent(String devId);

	public native int StopDevCom(String devId);

	public native int PTZControl(int iClientId, int dwCmd, int dwParam,
								 int dwSpeed);

	public native int PTZControlEx(int iClientId, String pCmd);

	public native int PTZActionEx(String devId, int dwVa, int po, int rc);

	public native int PTZPreset(int iClientId, int dwCmd, int dwPreset);

	public native int GetAlmPicture(String devId, String lpData, int dwFrate,
									String pPicName);

	public native int GetDevPicture(String devId, int dwVa, String pPicName);

	public native int PTZActionAgent(String devId, String pAction);

	public native int SetSecurity(String devId, String pIP, int dwFrate,

								  int dwVa);

	public native int GetSecurity(String devId);

	public native int SetBarkingAlert(String devId, int dwVa);

	public native int FoodToss(String devId, int dwVa);

	public native int SetSoundFile(String devId, String sound_file_path);

	public native int PlaySoundFile(String file);

	/**
	 * Description: 用于音频文件播放
	 */
	public native int PlayOneVideoFile(String file);

	public native int SaveOneVideoFile(String devId, String file, int dwVa);
}

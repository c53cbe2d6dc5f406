/*
 * Connects an IP-camera SDK to on-screen playback through one shared instance. Search results
 * arrive in DirectConnectCB.SearchIPC, which caches entries whose device type starts with "NVS"
 * and passes them to the search callback through the handler. showVideo finds the cached entry by
 * serial, logs in, and on a nonzero login id starts a real-time stream into player slot 0. Raw
 * packets go through RealData to a decoder port that is opened on the first stream-parameter
 * packet. Decoded frames come back through decDataCB to the OpenGL renderer and the audio player,
 * and the first frame is saved as a JPEG and announced by broadcast. setGlViewRes must come before
 * setContext for the players to be built, and setContext registers the callbacks that search and
 * playback depend on.
 */
package com.dalvatra.tzn.gctools;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;

import com.android.audio.AudioBuffer;
import com.android.audio.AudioPlayer;
import com.android.opengles.FrameBuffer;
import com.android.opengles.OpenglesRender;
import com.android.opengles.OpenglesView;

import ipc.android.sdk.com.FRAME_EXTDATA;
import ipc.android.sdk.com.NetSDK_IPC_ENTRY;
import ipc.android.sdk.com.NetSDK_STREAM_AV_PARAM;
import ipc.android.sdk.com.NetSDK_USER_VIDEOINFO;
import ipc.android.sdk.com.NetSDK_UserAccount;
import ipc.android.sdk.com.TPS_AUDIO_PARAM;
import ipc.android.sdk.com.TPS_VIDEO_PARAM;
import ipc.android.sdk.impl.FunclibAgent;
import ipc.android.sdk.impl.PlayCtrlAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class FunclibImpl {

	public final static String TAG = "FunclibImpl";
	
	/**
	 * Created lazily on the first getInstance call and reused afterwards.
	 */
	private static FunclibImpl sFunclibImpl = null;
	
	private Activity context;
	/**
	 * A single object receives both the network agent callbacks and the play-control callbacks;
	 * setContext registers it with both agents.
	 */
	private DirectConnectCB  m_cb = new DirectConnectCB();
	private FunclibAgent m_fa = FunclibAgent.getInstance();
	private PlayCtrlAgent m_pca = PlayCtrlAgent.getInstance();
	/**
	 * Devices found by search, keyed by the login id passed to SearchIPC; a later report under the
	 * same key replaces the earlier entry.
	 */
	private SparseArray<NetSDK_IPC_ENTRY> m_ipc_entry = new SparseArray<NetSDK_IPC_ENTRY>();
	/**
	 * Maps decoder port id to play id. A port's presence here marks its stream as already set up.
	 */
	private SparseArray<Integer> m_port_id_map = new SparseArray<Integer>();
	/**
	 * Player slots keyed 0 to MaxBranch-1, filled by initGLView; login and playback use slot 0
	 * only.
	 */
	SparseArray<PlayerEntry> m_play_entry_map = new SparseArray<PlayerEntry>();
	/**
	 * Holds the same PlayerEntry objects, keyed by the play id that RealPlay returns, so RealData
	 * and decDataCB can find a slot from a stream handle.
	 */
	SparseArray<PlayerEntry> m_play_id_entry_map = new SparseArray<PlayerEntry>();

	/**
	 * Number of GL views and player slots; mGlViewRes must then hold at least this many view ids.
	 */
	final int MaxBranch = 4;
	
	private ISearchIpcCallback searchIpcCallback;
	private IPlayVideoCallback playVideoCallback;
	
	/**
	 * Snapshots per login: login sets snapCount to 1, and each saved frame increments it until it
	 * exceeds this value. With 1, the first frame raises it to 2 and shooting stops.
	 */
	private static  int SNAP_COUNT = 1;
	
	int[] mGlViewRes = null;
	
	public static FunclibImpl getInstance() {
		if (sFunclibImpl == null) {
			sFunclibImpl = new FunclibImpl();
		}
		
		return sFunclibImpl;
	}
	
	public void setGlViewRes(int[] glviewRes) {
		this.mGlViewRes = glviewRes;
	}
	
	/**
	 * Builds the players from the current mGlViewRes first, then initializes the agent and
	 * registers m_cb for direct-connect and play-control events; every call registers again.
	 */
	public void setContext(Activity context) {
		this.context = context;
		
		initGLView();
		m_fa.initAgent(this.context);
		m_fa.setIDirectConnectCB(m_cb);
		m_fa.setDirectConnectCallbackFunc();
		m_pca.setIPlayCtrlAgentCB(m_cb);
	}
	
	private void initGLView() {
		// Only a screen holding the views (IpcPlayActivity) builds the players; a later setContext
		// from ReportActivity keeps them.
		if (mGlViewRes != null && context.findViewById(mGlViewRes[0]) != null) {
			// Each view i gets its own renderer and an AudioPlayer numbered i, stored together as
			// slot i. setRenderMode follows setRenderer because GLSurfaceView accepts a render
			// mode only once a renderer is set.
			for (int i = 0; i < MaxBranch; i++) {
				OpenglesView glView = (OpenglesView) context.findViewById(mGlViewRes[i]);
				OpenglesRender glRender = new OpenglesRender(glView, i);
				glRender.setVideoMode(1);
				glView.setRenderer(glRender);
				glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
				
				PlayerEntry entry = new PlayerEntry();
				entry.m_audio = new AudioPlayer(i);
				entry.m_video = glRender;
				m_play_entry_map.put(i, entry);
			}
		}
	}
	
	/**
	 * 提示函数（当前不做任何处理）
	 * 
	 * @param info 提示内容
	 */
	public void sendMyToast(Object info) {
	}
	
	public void setSearchIpcCallback(ISearchIpcCallback l) {
		this.searchIpcCallback = l;
	}
	
	public void setPlayVideoCallback(IPlayVideoCallback l) {
		this.playVideoCallback = l;
	}
	
	public void startSearchIpc() {
		m_fa.StartSearchDev();	
	}
	
	public void endSearchIpc() {
		m_fa.StopSearchDev();
	}
	
	/**
	 * pos is not used; the stream always goes to slot 0.
	 */
	public void showVideo(String sn, int pos) {
		sendMyToast("showVideo : " + sn);
		curSN = sn;
		onLogin();
	}

	public void pause() {
		onStopVideo();
	}
  
	private void sendMessage(String msg) {
		if (playVideoCallback != null) {
			playVideoCallback.onMessage(msg);
		}
	}
	
	/**
	 * Serial chosen by showVideo; onLogin and onStartVideo both match cached devices against it,
	 * ignoring case.
	 */
	private String curSN = null;
	private void onLogin() {
		// Any session already in slot 0 is stopped and logged out first, so only one stream is
		// live at a time.
		onStopVideo();
		sendMessage("正在登录...");
		NetSDK_IPC_ENTRY entry = null;
		NetSDK_IPC_ENTRY ipc = null;
		// Linear scan of the cached devices; the first serial match is used.
		for (int i = 0; i < m_ipc_entry.size(); i++) {
			ipc = m_ipc_entry.valueAt(i);
			if (ipc != null && ipc.getIpc_sn().equalsIgnoreCase(curSN)) {
				entry = ipc;
				break;
			}
		}
		if (null == entry) {
			sendMessage("设备不在线");
			return;
		}
		// 登录
		String user = AppContext.ipcUser(context);
		String pwd = AppContext.ipcPassword(context);
		// The account from the settings is used only when the device reports no accounts; otherwise
		// its first account is used.
		if(entry.getUserCfg().getCount()>0)
		{
			NetSDK_UserAccount userCfg=entry.getUserCfg().getAccounts()[0];
			user=userCfg.getUserName();
			pwd=userCfg.getPassword();
		}
		String ip = entry.getLanCfg().getIPAddress();
		// The PTZ port from the stream config is the port passed to LoginDev.
		int port = entry.getStreamCfg().getPtzPort();
		// Set before login so that snapshots from this stream are named after the device serial.
		m_play_entry_map.get(0).m_alarm_sn = entry.getIpc_sn();
		m_fa.LoginDev(ip, port, user, pwd, entry, new FunclibAgent.ILoginDevCallback() {
			
			@Override
			public void Status(int ID) {
				// A login id of 0 means failure. Otherwise the id is stored and the snapshot state
				// is reset so the new stream saves a fresh picture, and then streaming starts.
				if (ID == 0) {
					sendMessage("登录失败");
				} else {
					m_play_entry_map.get(0).m_login_id = ID;
					m_play_entry_map.get(0).shoted = false;
					m_play_entry_map.get(0).snapCount = 1;
					onStartVideo();					
				}
			}
		});
	}
	
	/**
	 * Per-slot state: login, play and decoder port ids, snapshot flags, and the renderer and audio
	 * player that decoded data goes to.
	 */
	class  PlayerEntry{
		int  m_login_id;
		int m_play_id;
		int m_prot_id;
		int status;
		boolean shoted = false;
		
		String m_alarm_sn;
		int snapCount;
		boolean m_alarm;
		long m_alarm_lastime;	
		
		OpenglesRender m_video;
		AudioPlayer m_audio;
	}
	
	/**
	 * 停止视频
	 */
	private void onStopVideo() {
		// Acts on slot 0 only and returns when no players were built; the play and login ids the
		// slot holds are passed to StopRealPlay and LogOutDev.
		int i = 0;
		PlayerEntry s = m_play_entry_map.get(i);
		if (null == s)
			return;
		
		int play_id = m_play_entry_map.get(i).m_play_id;
		m_fa.StopRealPlay(play_id);	
		
		int m_login_id = m_play_entry_map.get(i).m_login_id;		
		m_fa.LogOutDev(m_login_id);		
		
		// The stream's decoder port is released too, so the next stream's parameters open a new one.
		if (null != m_port_id_map.get(s.m_prot_id)) {
			m_pca.StopAgent(s.m_prot_id);
			m_pca.FreeProtAgent(s.m_prot_id);
			m_port_id_map.remove(s.m_prot_id);
		}
	}
	
	/**
	 * 启动视频
	 */
	private void onStartVideo() {
		sendMessage("连接摄像头");
		NetSDK_IPC_ENTRY entry = null;
		NetSDK_IPC_ENTRY ipc = null;
		// The entry is looked up again by curSN because the login callback receives only the login
		// id.
		for (int i = 0; i < m_ipc_entry.size(); i++) {
			ipc = m_ipc_entry.valueAt(i);
			if (ipc.getIpc_sn().equalsIgnoreCase(curSN)) {
				entry = ipc;
				break;
			}
		}
		if (null == entry) {
			sendMessage("设备不在线");
			return;
		}
		
		int i = 0;
		int login_id = m_play_entry_map.get(i).m_login_id;
		
		// 开始预览
		NetSDK_USER_VIDEOINFO pUserVideo = new NetSDK_USER_VIDEOINFO();
		// Requests TCP transport on the device's configured video port, channel 1.
		pUserVideo.setbIsTcp(1);
		pUserVideo.setnVideoPort(entry.getStreamCfg().getVideoPort());
		pUserVideo.setnVideoChannle(1);

		int play_id = m_fa.RealPlay(login_id, pUserVideo, entry);
		
		// A play id of 0 means failure. Otherwise the slot is registered under that id, and from
		// then on RealData accepts packets carrying it.
		if (play_id == 0) {
			sendMessage("启动视频失败");
		} else {
			m_play_entry_map.get(i).m_play_id = play_id;
			m_play_id_entry_map.put(play_id, m_play_entry_map.get(i));
		}
	}
	
	
	class DirectConnectCB implements FunclibAgent.IDirectConnectCB, PlayCtrlAgent.IPlayCtrlAgentCB {

		@Override
		public int SearchIPC(int nEventCode, int nLoginID, NetSDK_IPC_ENTRY entry) {
			sendMyToast("搜索发现IPC： " + entry.getIpc_sn());
			// Devices whose type does not start with "NVS" are neither cached nor reported.
			if (entry.getDeviceType().startsWith("NVS")) {
				m_ipc_entry.put(nLoginID, entry);
				// Delivered after 200 ms through handler, so foundIpc runs on the thread of the
				// handler's looper, not on the SDK callback thread; the code 4096 matches the case
				// in handleMessage.
				Message msg = new Message();
				msg.obj = entry;
				msg.what = 1024*4;
				handler.sendMessageDelayed(msg, 200);
			}
			return 0;
		}

		@Override
		public int StatusEvent(int lUser, int nStateCode, String pResponse) {
			return 0;
		}

		@Override
		public int AUXResponse(int lUser, int nType, String pResponse) {
			return 0;
		}

		@Override
		public int RealData(
				int lRealHandle, 
				int dwDataType, 
				byte[] pBuffer,
				int dwBufSize,
				FRAME_EXTDATA pExtData) {
			// Data that arrives before RealPlay has returned and registered its entry is dropped.
			if (null == m_play_id_entry_map.get(lRealHandle)) {
				return -1;
			}
			// 填入数据
			if (dwDataType == 0/*视频数据*/) {
				if (dwBufSize <= 0 || pExtData == null) {
					return -1;
				}
				int isKey = pExtData.getbIsKey();
				// The video packet goes to the slot's decoder port with its key-frame flag and a
				// timestamp cast to int.
				m_pca.InputVideoDataAgent(m_play_id_entry_map.get(lRealHandle).m_prot_id, pBuffer, dwBufSize, isKey, (int)pExtData.getTimestamp());
			} else if (dwDataType == 1/*音频数据*/) {
				if (dwBufSize <= 0 || pExtData == null) {
					return -1;
				}
				m_pca.InputAudioDataAgent(m_play_id_entry_map.get(lRealHandle).m_prot_id, pBuffer, dwBufSize, (int)pExtData.getTimestamp()); 
				
			}  else if (dwDataType == 2/*音视频流参数*/) {
				PlayerEntry e = m_play_id_entry_map.get(lRealHandle);
				// Stream parameters are applied once per port. After the first setup,
				// m_port_id_map holds the port and later parameter packets return here, until
				// onStopVideo releases the port.
				if (null != m_port_id_map.get(e.m_prot_id)) {
					return 0;					
				}			
				// Copies the parameter bytes into a native-order buffer and rewinds it so
				// createObjectByByteBuffer reads from the start.
				ByteBuffer bb = ByteBuffer.allocate(dwBufSize);
				bb.order(ByteOrder.nativeOrder());
				bb.put(pBuffer, 0, dwBufSize);
				bb.rewind();
				
				NetSDK_STREAM_AV_PARAM param = (NetSDK_STREAM_AV_PARAM)NetSDK_STREAM_AV_PARAM.createObjectByByteBuffer(bb);
				
				// Each parameter packet that reaches this point, port still unregistered, requests
				// a new decoder port.
				int nCurProtID = m_pca.GetProtAgent();
				Log.i(TAG, "VideoParam=" + param.getVideoParam().toString());
				
				TPS_VIDEO_PARAM vp = new TPS_VIDEO_PARAM();
				vp.setStream_index(0);
				vp.setVideo_encoder(param.getVideoParam().getCodec().getBytes());
				vp.setWidth(param.getVideoParam().getWidth());
				vp.setHeight(param.getVideoParam().getHeight());
				vp.setFramerate(param.getVideoParam().getFramerate());
				// The intra-frame rate is four times the frame rate, for example 25 fps gives 100.
				vp.setIntraframerate(param.getVideoParam().getFramerate()*4);
				vp.setBitrate(param.getVideoParam().getBitrate());
				vp.setConfig(param.getVideoParam().getVol_data().getBytes());
				vp.setConfig_len(param.getVideoParam().getVol_length());
				byte[] videoParm = vp.objectToByteBuffer(ByteOrder.nativeOrder()).array();
				
				// Video is opened with stream type 0 and audio with type 1 on the same port.
				int ret = m_pca.OpenStreamAgent(nCurProtID, videoParm, videoParm.length, 0, 25);
				if (ret != 0) {
					Log.i(TAG, "Video OpenStreamAgent failed.");	
					return -1;
				}
				
				if (param.getbHaveAudio() != 0) {
					Log.i(TAG, "AudioParam=" + param.getAudioParam().toString());
					TPS_AUDIO_PARAM ap = new TPS_AUDIO_PARAM();
					ap.setStream_index(0);
					ap.setAudio_encoder(param.getAudioParam().getCodec().getBytes());
					ap.setSamplerate(param.getAudioParam().getSamplerate());
					ap.setSamplebitswitdh(param.getAudioParam().getBitspersample());
					ap.setChannels(param.getAudioParam().getChannels());
					ap.setBitrate(param.getAudioParam().getBitrate());
					ap.setFramerate(param.getAudioParam().getFramerate());
					byte[] audioParm = ap.objectToByteBuffer(ByteOrder.nativeOrder()).array();
					ret = m_pca.OpenStreamAgent(nCurProtID, audioParm, audioParm.length, 1, 20);
					if (ret != 0) {
						Log.i(TAG, "Audio OpenStreamAgent failed.");		
						return -1;
					}
					// Slot 0's audio player is set to the device's sample rate, channel count and
					// bits per sample.
					AudioPlayer audio = m_play_entry_map.get(0).m_audio;
					if (audio == null) {
						return -1;
					}
					AudioPlayer.MyAudioParameter audioParameter = new AudioPlayer.MyAudioParameter(param.getAudioParam().getSamplerate(),param.getAudioParam().getChannels(),param.getAudioParam().getBitspersample());
					audio.initAudioParameter(audioParameter);					
				}
							
				// Playback starts only after the video and, if present, the audio stream are
				// opened. The port id is stored only then, so a failed open leaves the port
				// unregistered and the next parameter packet tries again.
				m_play_id_entry_map.get(lRealHandle).m_prot_id = nCurProtID;				
				// Maps port id to play id. decDataCB relies on this to find the PlayerEntry for a
				// decoded frame's nPort, so it is stored before playback starts.
				m_port_id_map.put(nCurProtID, lRealHandle);
				m_pca.PlayAgent(nCurProtID, 0);				
			}
			return 0;
		}

		@Override
		public int PlayActionEvent(int i, int nPort, int nEvent, String player) {
			return 0;
		}

		@Override
		public int Exception(int dwType, int lUserID, int lHandle) {
			return 0;
		}

		@Override
		public int EncodeAudio(int i, int channel, int encodeAudioType) {
			return 0;
		}

		@Override
		public int SerialData(int channel, byte[] pRecvDataBuffer, int dwBufSize) {
			return 0;
		}

		@Override
		public int RecFileName(int channel, byte[] fileName, int status) {
			return 0;
		}

		@Override
		public int VoiceData(int channel, String audioFormat, int audioDataSize,
				byte quality, FRAME_EXTDATA pUser) {
			return 0;
		}

		@Override
		public int decDataCB(int nPort, byte[] pDecData, int nSize, int nWidth,
				int nHeight, int nTimestamp, int nType, int nFrameRate,
				int nIsVideo, byte[] pUser) {
			// Decoded buffers of 40 bytes or fewer are rejected.
			if (nSize <=40) {
				return -1;
			}
			Log.i(TAG, "decDataCB-->data is success:nSize="+nSize);	
			
			if(nIsVideo==1&&nWidth>0&&nHeight>0)  //视频数据
			{
				FrameBuffer buf = new FrameBuffer(nWidth,nHeight);
				
				// The port resolves to a play id through m_port_id_map and then to the slot; the
				// decoded data is handed to the renderer as it is.
				PlayerEntry player = m_play_id_entry_map.get(m_port_id_map.get(nPort));
				if (player != null) {
					OpenglesRender _glRender = m_play_id_entry_map.get(m_port_id_map.get(nPort)).m_video;
					if(_glRender!=null){
						buf.fData = pDecData;
						_glRender.updateView(buf);
					}else {
						Log.e("MSG","_glRender is null...fail");
					}
					if (!player.shoted) {
						// Locking the shared TAG constant serializes snapshot conversion across
						// concurrent decode callbacks.
						synchronized(TAG){
							try{
								int mWidth = buf.width;
								int mHeight = buf.height;
								// Holds w*h*16/8 = 2*w*h ints, for example 614400 for 640x480;
								// setPixels reads only the first w*h.
								int[] pRgbBuffer=new int[mWidth*mHeight*16/8];
								if(m_pca==null){
									m_pca = PlayCtrlAgent.getInstance();
								}
								m_pca.YUV2IntRGBAgent(mWidth, mHeight, pDecData, pRgbBuffer, 16);//转化成RGB565
								if(pRgbBuffer.length>0){
									Log.e("pic","startShot@setdata...begin");
									Bitmap _bitmap = Bitmap.createBitmap(mWidth,mHeight,Bitmap.Config.RGB_565); 
									_bitmap.setPixels(pRgbBuffer, 0, mWidth, 0, 0, mWidth, mHeight);
									savePicture(_bitmap, player.m_alarm_sn);
									_bitmap.recycle();
									player.snapCount++;
									// Trace: after login snapCount is 1, the first saved frame
									// makes it 2, which is greater than 1, so shoted becomes true
									// and snapCount returns to 0.
									if (SNAP_COUNT < player.snapCount ) {
										player.m_alarm = false;
										player.snapCount = 0;
										player.shoted = true;
									}
								}
							}catch(Exception e){				 
								// Errors are logged and swallowed; shoted stays false, so the next
								// video frame tries the snapshot again.
								Log.e("MSG","startShot@setdata...ERROR");
							}					 
						}
					}
				}
			}else if(nIsVideo==0){
				// Audio frames (nIsVideo 0) are queued into the slot's AudioPlayer.
				AudioBuffer audioBuf = new AudioBuffer(pDecData,nSize);
				m_play_id_entry_map.get(m_port_id_map.get(nPort)).m_audio.addToBuf(audioBuf);
			}
			return 0;
		}
	}
	
	/**
	 * Writes serial.jpg at JPEG quality 75, so each snapshot of a device overwrites the last.
	 * mkdir creates only the final directory level. The broadcast carries the serial under
	 * "alarm-pic-snaped" and is sent only after the file is closed without error.
	 */
	public void savePicture(Bitmap bitmap,String alarm_sn){
		
		File file_dir = new File(FILE_STORE_PATH);
		if(!file_dir.exists()){
			file_dir.mkdir();
		}
		
		String fileName = FILE_STORE_PATH+"/"+alarm_sn+".jpg";
		try {
			// The path check runs before anything is opened, so a rejected name creates no file
			// and sends no broadcast.
			if (!isInsideDir(file_dir, new File(fileName))) {
				Log.d("pic", "savePicture invalid fileName="+fileName);
				return;
			}
			FileOutputStream out = new FileOutputStream(fileName);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 75, out);
				out.flush();
			} finally {
				out.close();
			}

			Intent intent = new Intent(INTENT_ACTION);
			intent.putExtra("alarm-pic-snaped", alarm_sn);
			context.sendBroadcast(intent);

			Log.d("pic", "savePicture succeed,fileName="+fileName);
		} catch (IOException e) {
			Log.d("pic", "savePicture exception,fileName="+fileName);
			e.printStackTrace();
		}
	}
	
	/**
	 * getCanonicalPath may throw IOException, which savePicture catches and logs.
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		String path = file.getCanonicalPath();
		// The separator is appended so a sibling such as "/sdcard/dalvatra2" is not taken as inside
		// "/sdcard/dalvatra". Canonical paths also resolve "..", so a serial that leads out of the
		// directory is rejected.
		return path.startsWith(base + File.separator);
	}
	
	private final String INTENT_ACTION = "com.minotra.ipc.android.secenter.IPC_SERVICE";
	/**
	 * Resolved once, when the instance is constructed, from the external storage directory.
	 */
	private final String FILE_STORE_PATH = Environment.getExternalStorageDirectory() + "/dalvatra";// 即 /sdcard/dalvatra
	
	/**
	 * Handles only code 4096, passing the entry to the search callback registered when the message
	 * is delivered.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1024*4:
				if (searchIpcCallback != null) {
					searchIpcCallback.foundIpc((NetSDK_IPC_ENTRY) msg.obj);
				}
				break;

			default:
				break;
			}
		}
	};
	
	public interface ISearchIpcCallback {
		public void foundIpc(NetSDK_IPC_ENTRY entry);
	}
	
	public interface IPlayVideoCallback {
		/**
		 * Receives the status texts from onLogin and onStartVideo, such as login progress, device
		 * offline and failures.
		 */
		public void onMessage(String message);
		public void onLogined(String message);
		public void onSuccessed(String message);
	}
}

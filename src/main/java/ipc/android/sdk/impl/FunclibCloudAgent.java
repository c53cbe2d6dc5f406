/*
 * Drives live viewing of up to four network cameras through two singleton SDK agents. FunclibAgent
 * handles login, watch requests, talk and device configuration, while PlayCtrlAgent decodes
 * streams on numbered ports. login binds a view to a device and asks for a stream. The watch
 * response opens a decoder port and fills the device-to-port maps; mediaRecvCB then feeds received
 * frames into that port, and decDataCB sends decoded video to the view's OpenGL renderer and
 * decoded audio to its AudioPlayer. Configuration replies are parsed from XML in msgRspCB and
 * posted through mhHandler; setGlViewRes must precede setContext, and setContext must precede
 * login.
 */
package ipc.android.sdk.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.widget.Toast;

import com.android.audio.AudioBuffer;
import com.android.audio.AudioPlayer;
import com.android.opengles.FrameBuffer;
import com.android.opengles.OpenglesRender;
import com.android.opengles.OpenglesView;

import ipc.android.sdk.com.Device;
import ipc.android.sdk.com.NetSDK_Alarm_Config;
import ipc.android.sdk.com.NetSDK_Media_Capability;
import ipc.android.sdk.com.NetSDK_Media_Video_Config;
import ipc.android.sdk.com.NetSDK_UserAccount;
import ipc.android.sdk.com.TPS_AUDIO_PARAM;
import ipc.android.sdk.com.TPS_AddWachtRsp;
import ipc.android.sdk.com.TPS_AlarmInfo;
import ipc.android.sdk.com.TPS_AudioData;
import ipc.android.sdk.com.TPS_NotifyInfo;
import ipc.android.sdk.com.TPS_RecordFileResponse;
import ipc.android.sdk.com.TPS_TALKRsp;
import ipc.android.sdk.com.UserRight;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FunclibCloudAgent {

	private final String TAG = "FunclibCloudAgent";
	/**
	 * Shared instance, created by the first getInstance call.
	 */
	private static FunclibCloudAgent sFunclibCloudAgent = null;

	private Activity context;
	private IPlayVideoCallback playVideoCallback;
	FunclibAgent fb;
	PlayCtrlAgent pc;
	/**
	 * Login status per device, keyed by the device id parsed as an integer; 0 marks a successful
	 * login, and a missing key reads as -1 in CloseVideo and StartVideo.
	 */
	SparseArray<Integer> mLoginFlags = new SparseArray<Integer>();
	/**
	 * Device id bound to each view index 0..3 by the latest login callback for that view.
	 */
	SparseArray<String> mViewToYid = new SparseArray<String>();

	// 最多播放个数
	final int MaxBranch = 4;
	int MAX_PLAY_NUMS = 4;
	/**
	 * Layout ids of the OpenglesView widgets; initGLView reads the first MaxBranch (4) entries, so
	 * the array needs at least four.
	 */
	int[] mGlViewRes;
	/**
	 * One renderer and one audio player per view index, built once in initGLView and handed to a
	 * device through mRenderMap and mAudioPlayerMap when its login callback runs.
	 */
	OpenglesRender[] mGlRenderAry = new OpenglesRender[MaxBranch];
	AudioPlayer[] mAudioPlayerAry = new AudioPlayer[MaxBranch];
	Map<String, OpenglesRender> mRenderMap = new HashMap<String, OpenglesRender>();
	/**
	 * Per device, false until decDataCB has saved one snapshot from its video and true afterwards;
	 * each login callback resets it to false.
	 */
	Map<String, Boolean> mShotPic = new HashMap<String, Boolean>();
	Map<String, AudioPlayer> mAudioPlayerMap = new HashMap<String, AudioPlayer>();
	/**
	 * Device id to decoder port and back, with the reverse map keying the port as a string; both
	 * are filled only when a watch response opens a port and are emptied in closeOneVideo, so
	 * frames that arrive outside that window are dropped.
	 */
	Map<String, Integer> mIDOrPortMap = new HashMap<String, Integer>();
	Map<String, String> mPortOrIDMap = new HashMap<String, String>();
	/**
	 * Stream index per device that StartVideo passes to AddWatchAgent; the login callback stores
	 * 1.
	 */
	Map<String, Integer> m_streamMap = new HashMap<String, Integer>();

	/**
	 * Pending user name and password that onGetUserConfig checks against the device's user list
	 * before calling ModifyDevPassword; cleared after each check and on a failed save.
	 */
	DeviceInfo m_modifyInfo = null;
	/**
	 * First device of the last device list received, which the user-configuration replies act on.
	 */
	Device m_modifyUserPwdDev = null;

	NetSDK_Media_Capability m_media_caps;
	NetSDK_Media_Video_Config m_video_config;
	NetSDK_Media_Video_Config m_new_video_config;

	/**
	 * Device id from the latest login call; decDataCB names every saved snapshot after it,
	 * whichever port the frame came from.
	 */
	private String sn = null;
	private final String INTENT_ACTION = "com.minotra.ipc.android.secenter.IPC_SERVICE";
	/**
	 * Snapshot directory on external storage; savePicture creates only its last level with mkdir.
	 */
	private final String FILE_STORE_PATH = Environment.getExternalStorageDirectory() + "/dalvatra";// 即 /sdcard/dalvatra

	private AlertDialog m_modify_user_pwd_dlg = null;
	private AlertDialog m_input_user_pwd_dlg = null;

	/**
	 * The first call builds the instance, and with it mhHandler, whose no-argument Handler
	 * constructor binds to the calling thread's Looper, so that thread needs one.
	 */
	public static FunclibCloudAgent getInstance() {
		if (null == sFunclibCloudAgent) {
			sFunclibCloudAgent = new FunclibCloudAgent();
		}
		return sFunclibCloudAgent;
	}

	public void setGlViewRes(int[] glviewRes) {
		this.mGlViewRes = glviewRes;
	}

	/**
	 * Call after setGlViewRes: initGLView looks the views up in this activity, and initSDK
	 * registers the agent callbacks only while pc is still null.
	 */
	public void setContext(Activity context) {
		this.context = context;
		initGLView();
		initSDK();
	}

	/**
	 * 用户添加用于播放视频的glview
	 */
	public void initGLView() {
		// Each index gets a renderer tied to its view and its own AudioPlayer; with
		// RENDERMODE_WHEN_DIRTY the view draws only when a render is requested, not continuously.
		for (int index = 0; index < MaxBranch; index++) {
			OpenglesView glView = (OpenglesView) context.findViewById(mGlViewRes[index]);
			OpenglesRender glRender = new OpenglesRender(glView, index);
			glRender.setVideoMode(4);
			glView.setRenderer(glRender);
			glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
			mGlRenderAry[index] = glRender;
			mAudioPlayerAry[index] = new AudioPlayer(index);
		}
	}

	public void setPlayVideoCallback(IPlayVideoCallback callback) {
		playVideoCallback = callback;
	}

	/**
	 * 登录指定的sdk标识，登录成功后开始播放实时监控视频
	 *
	 * @param yid
	 *            :sdk标识
	 */
	public void login(final String yid, final int viewNO, String usrname, String pwd) {// 登录[异步]
		// Closes the stream of the device this view showed before, while its mappings are still in
		// place.
		CloseVideo(viewNO);
		this.sn = yid;
		// Port 80 is passed as a short; the callback hands back the view number together with the
		// device id and login status.
		fb.LoginAgent(usrname, pwd, yid,(short) 80, new FunclibAgent.ILoginAgentCallback() {
			@Override
			public void Status(int viewNo, int status_code, String yid) {
				// A refused look-up leaves yid empty: only the failure is reported. stopAllVideo
				// rebuilds ids with String.valueOf, so an id with leading zeros does not map back
				// to the same key.
				if (yid.length() == 0) {
					sendMyToast("登录失败，错误代码：" + status_code);
					return;
				}
				mLoginFlags.put(Integer.valueOf(yid), status_code);
				if (status_code != 0) {// 失败
					sendMyToast("登录失败，错误代码：" + status_code);
				}
				// Even after a failed status the view is bound and StartVideo runs; StartVideo
				// then sees the non-zero flag and only asks the user to log in first.
				mViewToYid.put(viewNo, yid);
				m_streamMap.put(yid, 1);
				fb.SetAutoRecvAlms(yid, 1);
				// Starts this view's renderer and binds it, a fresh snapshot flag and the view's
				// audio player to the device before the stream is requested, so decDataCB and the
				// watch response can find them.
				mGlRenderAry[viewNo].start();
				mRenderMap.put(yid, mGlRenderAry[viewNo]);
				mShotPic.put(yid, false);
				mAudioPlayerMap.put(yid, mAudioPlayerAry[viewNo]);
				StartVideo(viewNo);
			}
		}, viewNO);
	}

	/**
	 * Acts only for a device whose login status is 0 and that already has a decoder port in
	 * mIDOrPortMap; a view with no bound device is left alone.
	 */
	public void CloseVideo(int viewNo) {
		String yid = mViewToYid.get(viewNo);
		if (yid != null) {
			if (mLoginFlags.get(Integer.valueOf(yid), -1) != 0) {
				return;
			}
			if (mIDOrPortMap.containsKey(yid)) {
				int port = mIDOrPortMap.get(yid);
				if (port == -1) {
					return;
				}
				closeOneVideo(port, yid);
			}
			return;
		}
	}

	/**
	 * 登录成功后调用，用于开始播放实时监控视频
	 */
	public void StartVideo(int viewNo) {
		String yid = mViewToYid.get(viewNo);
		// get with default -1 makes an unknown device count as not logged in. A return of 0 or
		// -110 from AddWatchAgent is not reported; decoding itself starts later, in the
		// watch-response branch of msgRspCB.
		if (mLoginFlags.get(Integer.valueOf(yid), -1) == 0) {
			sendMyToast("登录成功开始请求视频");
			int ret = fb.AddWatchAgent(yid, m_streamMap.get(yid).intValue(),
					0);
			if (ret != 0 && ret != -110) {
				sendMyToast(yid + ":请求视频流失败，ret=" + ret);
			}
		} else {// 未登录，先登录再说
			sendMyToast("请先登录");
		}
	}

	/**
	 * 
	 * @param devID
	 * @param data
	 * @param len
	 */
	public void audioCallback(String devID, byte[] data, int len) {

		// decDataCB supplies the device id looked up by port; decoded audio for a device with no
		// bound player is dropped.
		AudioPlayer audioPlayer = mAudioPlayerMap.get(devID);
		if (audioPlayer != null) {
			AudioBuffer audioBuf = new AudioBuffer(data, len, true);
			audioPlayer.addToBuf(audioBuf);
		}
	}

	/*
	 * stop one audioTrack
	 */
	public void stopOneVoice(int index) {
		// index must be below MaxBranch (4), since the array has exactly that many slots.
		if (index >= 0 && mAudioPlayerAry != null) {
			mAudioPlayerAry[index].stopOutAudio();
		}
	}

	/*
	 * stop all audioTrack
	 */
	public void stopAllVoice() {
		for (int index = 0; index < MaxBranch; index++) {
			stopOneVoice(index);
		}
	}

	/**
	 * Hands the message code, the result flag in arg1 and the parsed object to mhHandler, so
	 * handleMessage runs on the handler's Looper thread rather than inside the caller.
	 */
	public void sendMessageToUI(int what, int arg1, int arg2, Object recvObj) {// only
																				// for
																				// internal
																				// calling

		if (mhHandler != null) {
			Message msg = Message.obtain();
			msg.arg1 = arg1;
			msg.arg2 = arg2;
			msg.what = what;
			msg.obj = recvObj;
			mhHandler.sendMessage(msg);
		}
	}

	/**
	 * With a callback set, the text goes to onMessage on the calling thread; otherwise a toast is
	 * shown on the UI thread, where an Integer is read as a string resource id and any other type
	 * than Integer or String gives an empty toast.
	 */
	public void sendMyToast(Object msg) {// only for internal calling
		if (playVideoCallback != null) {
			playVideoCallback.onMessage(msg.toString());
		} else {
			final Object _msg = msg;
			context.runOnUiThread(new Runnable() {
				public void run() {
					String text = "";
					if (_msg instanceof Integer) {
						text = context.getResources().getString(
								(Integer) _msg);
					} else if (_msg instanceof String) {
						text = (String) _msg;
					}
					Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	public void savePicture(final Bitmap bmp, final String sn) {
		File f = new File(FILE_STORE_PATH);
		if (!f.exists()) {
			f.mkdir();
		}
		// One file per device id, so a later snapshot for the same id overwrites the earlier one.
		String fileName2 = FILE_STORE_PATH + "/" + sn + ".jpg";
		try {
			FileOutputStream fos = new FileOutputStream(fileName2);
			try {
				// JPEG at quality 75; the finally block closes the stream even when compress or
				// flush throws.
				bmp.compress(Bitmap.CompressFormat.JPEG, 75, fos);
				fos.flush();
			} finally {
				fos.close();
			}

			// The broadcast goes out only after the file has been written and closed, carrying the
			// device id as extra; an IOException skips it.
			Intent intent = new Intent(INTENT_ACTION);
			intent.putExtra("alarm-pic-snaped", sn);
			context.sendBroadcast(intent);

			Log.d("pic", "savePicture succeed,fileName=" + fileName2);
		} catch (IOException e) {
			Log.d("pic", "savePicture exception,fileName=" + fileName2);
			e.printStackTrace();
		}
	}

	/**
	 * Built when the instance is constructed, so handleMessage runs on the Looper of the thread
	 * that first called getInstance.
	 */
	public Handler mhHandler = new Handler() {
		public void handleMessage(Message msg) {

			int cmd_ex = msg.what;
			// arg1 carries the result flag msgRspCB took from the high byte of the message type,
			// not a view number; the handlers receive it as their flag argument.
			int viewNo = msg.arg1;

			switch (cmd_ex) {
			case 203:// 获取多用户
				onGetUserConfig(viewNo, (List<NetSDK_UserAccount>) msg.obj);
				break;
			case 223:// 保存多用户
				onSetUserConfig(viewNo);
				break;
			case 501:// 获取视频流信息
				onGetVideoParam(viewNo, (NetSDK_Media_Video_Config) msg.obj);
				break;
			case 523:// 设置视频流信息
				onSetVideoParam(viewNo);
				break;
			case 1031:
				onGetMediaCapability(viewNo, (NetSDK_Media_Capability) msg.obj);
				break;

			case 800:// 获取报警保存的基础参数
				onGetAlarmConfig(viewNo, (NetSDK_Alarm_Config) msg.obj);
				break;
			case 801:// 获取输入报警
				onGetIOInputAlarm(viewNo,
						(NetSDK_Alarm_Config.InputAlarm) msg.obj);
				break;
			case 802:// 获取移动侦测报警
				onGetMotionDetectAlarm(viewNo,
						(NetSDK_Alarm_Config.MotionDetectAlarm) msg.obj);
				break;

			case 820:// 保存报警
				onSetAlarmConfig(viewNo);
				break;
			case 821:// 保存Io入输报警
				onSetIOInputAlarm(viewNo);
				break;
			case 822:// 保存移动侦测报警
				onSetMotionDetect(viewNo);
				break;
			case 1021:// 获取录像文件列表
				onGetFrontEndRecordResp(viewNo,
						(TPS_RecordFileResponse) msg.obj);
				break;

			case 8194:// 登录失败
				onLoginFailed((Device) msg.obj);
				break;
			default:
				break;
			}

		}
	};

	public void initSDK() {
		// Runs once: pc is null only before the first call, so later setContext calls keep the
		// callbacks registered here.
		if (null == pc) {
			Log.i("MSG", "testDemo is begin...");
			pc = PlayCtrlAgent.getInstance();
			pc.setIPlayCtrlAgentCB(new PlayCtrlAgent.IPlayCtrlAgentCB() {

				@Override
				public int decDataCB(int nPort, byte[] pDecData, int nSize,
						int nWidth, int nHeight, int nTimestamp, int nType,
						int nFrameRate, int nIsVideo, byte[] pUser) {
					FrameBuffer buf = null;
					// Decoded buffers of 40 bytes or less are only logged.
					if (nSize > 40) {
						if (nIsVideo == 1 && nWidth > 0 && nHeight > 0) {
							buf = new FrameBuffer(nWidth, nHeight);
							// Port number to device id through mPortOrIDMap, then device id to
							// renderer; a port with no device yields no renderer.
							OpenglesRender _glRender = mRenderMap.get(mPortOrIDMap.get(String.valueOf(nPort)));
							if (_glRender != null) {
								Log.v("MSG", "_glRender is not null...suc");
								buf.fData = pDecData;
								_glRender.updateView(buf);
							} else {
								Log.e("MSG", "_glRender is null...fail");
							}

							// 截图
							Boolean bShot = mShotPic.get(mPortOrIDMap.get(String.valueOf(nPort)));
							if (bShot == false) {
								// Locks on the TAG string constant, so only one snapshot
								// conversion runs at a time.
								synchronized (TAG) {
									try {
										int mWidth = buf.width;
										int mHeight = buf.height;
										// Size is width*height*16/8 ints, for example 640x480
										// gives 614400, which YUV2IntRGBAgent fills at 16 bits per
										// pixel before the pixels go into an RGB_565 bitmap.
										int[] pRgbBuffer = new int[(mWidth * mHeight * 16) / 8];
										pc.YUV2IntRGBAgent(mWidth, mHeight,pDecData, pRgbBuffer, 16);
										if (pRgbBuffer.length > 0) {
											Log.e("pic", "startShot@setdata...begin");
											Bitmap _bitmap = Bitmap.createBitmap(mWidth,mHeight, Bitmap.Config.RGB_565);
											_bitmap.setPixels(pRgbBuffer, 0,
													mWidth, 0, 0, mWidth,
													mHeight);
											savePicture(_bitmap, sn);
											_bitmap.recycle();
											// Setting true stops further snapshots for this device
											// until the next login callback resets the flag; an
											// exception leaves it false, so the next frame tries
											// again.
											mShotPic.put(mPortOrIDMap.get(String.valueOf(nPort)), true);
										}
									} catch (Exception e) {
										Log.e("MSG","startShot@setdata...ERROR");
									}
								}
							}
						} else if (nIsVideo == 0) {

							// nIsVideo 0 is audio, routed by port and device id to the device's
							// AudioPlayer.
							audioCallback(mPortOrIDMap.get(String.valueOf(nPort)), pDecData, nSize);
						}
						Log.i("MSG", "decDataCB-->data is success:nSize=" + nSize);
					} else {
						Log.i("MSG", "decDataCB-->data is fail");
					}
					return 0;
				}
			});

			// fb is created here, after the decode callback is set; login, StartVideo and
			// closeOneVideo all go through it, which is why setContext must come first.
			fb = FunclibAgent.getInstance();
			fb.initAgent(context);// 初始化funclib
			fb.setIFunclibAgentCB(new FunclibAgent.IFunclibAgentCB() {
				@Override
				public int msgRspCB(int nMsgType, byte[] pData, int nDataLen) {
					// This first switch matches the full message type for session, stream, talk
					// and alarm events; every message then also passes through the second switch
					// below on its low 24 bits.
					switch (nMsgType) {
					case 8193:// 登录信息
						// Only a payload of exactly 48 bytes is parsed into UserRight; any other
						// length is ignored without a toast.
						if (null != pData && nDataLen == 48) {
							// Copies the payload into a native-order buffer and rewinds it, so
							// createObjectByByteBuffer reads from offset 0; the binary replies
							// below use the same pattern.
							final ByteBuffer byteBuffer = ByteBuffer
									.allocate(nDataLen);
							byteBuffer.order(ByteOrder.nativeOrder());
							byteBuffer.put(pData, 0, nDataLen);
							byteBuffer.rewind();
							UserRight ts = (UserRight) UserRight
									.createObjectByByteBuffer(byteBuffer);
							Log
									.i("MSG", "msgRspCB-->login is success,UserRight" + ts.toString());
							sendMyToast("登录成功");
						}
						break;
					case 8194:// 登录失败
						Log.w("MSG", "msgRspCB-->login is failed");
						sendMyToast("登录失败");
						break;

					case 8195:// 设备列表
					{
						Device dev = new Device();
						List<Device> lst = (List<Device>) dev.fromXML(pData,
								"DeviceList");

						if (null != lst && lst.size() > 0) {
							Log.i("MSG", "msgRspCB-->recv device list is success:" + lst
									.toString());
							sendMyToast("获取设备列表");
							// Only the first device of the list is kept, as the target of later
							// user and password configuration replies.
							m_modifyUserPwdDev = lst.get(0);
							int model = m_modifyUserPwdDev.getDevType();
						} else {
							Log
									.w("MSG", "msgRspCB-->recv device list is failed.");
							sendMyToast("获取设备列表失败");
						}

					}
					break;
					case 8196:// 点播请求回应
						// Only a 444-byte payload is parsed; trim strips the NUL padding of the
						// fixed-size id field as well as spaces.
						if (null != pData && nDataLen == 444) {
							final ByteBuffer byteBuffer = ByteBuffer
									.allocate(nDataLen);
							byteBuffer.order(ByteOrder.nativeOrder());
							byteBuffer.put(pData, 0, nDataLen);
							byteBuffer.rewind();
							TPS_AddWachtRsp ts = (TPS_AddWachtRsp) TPS_AddWachtRsp
									.createObjectByByteBuffer(byteBuffer);
							if (null != ts && ts.getnResult() == 0) {
								String _devID = new String(ts.getSzDevId())
										.trim();
								sendMyToast("玩命装入视频...");
								Log.w("MSG", "msgRspCB-->addWatch is success,"
										+ ts.toString());
								// Takes a free decoder port, opens the video stream on it as type
								// 0 and, only when the reply carries audio, the audio stream as
								// type 1, then starts decoding.
								int port = pc.GetProtAgent();

								// 视频参数
								byte[] videoParm = ts.getVideoParam()
										.objectToByteBuffer(
												ByteOrder.nativeOrder()).array();
								pc.OpenStreamAgent(port, videoParm,
										videoParm.length, 0, 25);// 开启视频流解码

								if (ts.hasAudio()) {// 有音频才打开音频的(Open Voice)
									byte[] audioParm = ts
											.getAudioParam()
											.objectToByteBuffer(
													ByteOrder.nativeOrder())
											.array();
									pc.OpenStreamAgent(port, audioParm,
											audioParm.length, 1, 20);// 开启音频流解码
									// The player was bound to this device in the login callback;
									// its sample rate, channel count and bit width come from this
									// reply.
									AudioPlayer audioPlayer = mAudioPlayerMap.get(_devID);
									if (audioPlayer != null) {// ok
										AudioPlayer.MyAudioParameter audioParameter = new AudioPlayer.MyAudioParameter(
												ts.getAudioParam()
														.getSamplerate(),
												ts.getAudioParam()
														.getChannels(),
												ts.getAudioParam()
														.getSamplebitswitdh());
										audioPlayer
												.initAudioParameter(audioParameter);
										Log.i("Audio", "Audio is init....");
									} else {
										Log.w("Audio", "Audio isn't init....");
									}
								}

								pc.PlayAgent(port, 0);// 开始数据流解码

								// The maps are written only after PlayAgent, so mediaRecvCB drops
								// this device's frames until this point.
								mIDOrPortMap.put(_devID, port);
								mPortOrIDMap.put(String.valueOf(port), _devID);
							} else {
								Log.w("MSG", "msgRspCB-->addWatch is failed.");
							}
						}
						break;
					case 8202:// 报警
						onMsgAlarm(pData, nDataLen);
						break;
					case 8199:// 对讲
					{
						// Only a 112-byte payload is handled.
						if (null != pData && nDataLen == 112) {
							final ByteBuffer byteBuffer = ByteBuffer
									.allocate(nDataLen);
							byteBuffer.order(ByteOrder.nativeOrder());
							byteBuffer.put(pData, 0, nDataLen);
							byteBuffer.rewind();
							TPS_TALKRsp ts = (TPS_TALKRsp) TPS_TALKRsp
									.createObjectByByteBuffer(byteBuffer);
							Log.i("MSG","msgRspCallBack-->TPS_TALKRsp@" + ts.toString());
							// The capture callback below is attached to player 0 whatever the
							// reply's result, and it wraps each captured block in TPS_AudioData
							// and sends it to the device id from this reply.
							final String _devID = new String(ts.getSzDevId())
									.trim();
							// 采集(在打开对讲的时候启动声音采集器)
							mAudioPlayerAry[0]
									.addRecordCallback(new AudioPlayer.MyRecordCallback() {
										@Override
										public void recvRecordData(
												byte[] data, int length,
												int reserver) {
											TPS_AudioData audioData = new TPS_AudioData(
													length, data,
													reserver);
											
											if(fb!=null){
												fb.InputAudioDataAgent(
														_devID,
														audioData
																.objectToByteBuffer(
																		ByteOrder
																				.nativeOrder())
																.array());
											}
										}
									});

							TPS_AUDIO_PARAM audioParm = ts.getAudioParam();
							if (null != audioParm) {
								// Talk starts only when nResult is 0 and the trimmed encoder name
								// equals G711 ignoring case; playback on all four players is
								// stopped first, and the device's bound player starts recording.
								if (ts.getnResult() == 0) {
									if (0 == "G711"
											.compareToIgnoreCase(new String(
													audioParm
															.getAudio_encoder())
													.trim())) {
										stopAllVoice();// 关闭所有的声音
										mAudioPlayerMap.get(_devID).startTalk();// 对讲就是录制声音
									} else {
										sendMyToast("打开对讲失败-不支持的音频编码格式(非G711格式)");
									}

								} else {
									sendMyToast("打开对讲失败");
								}

							}
						}
					}
						break;
					case 8200:// 关闭对讲
					{
						if (null != pData && nDataLen == 548) {
							final ByteBuffer byteBuffer = ByteBuffer
									.allocate(nDataLen);
							byteBuffer.order(ByteOrder.nativeOrder());
							byteBuffer.put(pData, 0, nDataLen);
							byteBuffer.rewind();
							TPS_NotifyInfo ts = (TPS_NotifyInfo) TPS_NotifyInfo
									.createObjectByByteBuffer(byteBuffer);
							Log.i("MSG","msgRspCallBack-->TPS_MSG_RSP_TALK_CLOSE@" + ts.toString());
							// On success the capture callback added when talk opened is removed
							// from player 0 and its playback is started again.
							if (ts.getnResult() == 0) {
								// 关闭采集(在关闭对讲的时候停止声音采集器)
								mAudioPlayerAry[0].removeRecordCallback();// 当前只做一个播放口
								mAudioPlayerAry[0].startOutAudio();// 重新启动播放
								sendMyToast("关闭对讲成功");
							} else {
								sendMyToast("关闭对讲失败");
							}
						}
						Log.i("talk", "TPS_MSG_RSP_TALK_CLOSE-->" + nDataLen);
					}
						break;
					case 8207:// 停止录像
						// Only a 548-byte payload is parsed, and a successful stop is only logged.
						if (null != pData && nDataLen == 548) {
							final ByteBuffer byteBuffer = ByteBuffer
									.allocate(nDataLen);
							byteBuffer.order(ByteOrder.nativeOrder());
							byteBuffer.put(pData, 0, nDataLen);
							byteBuffer.rewind();
							TPS_NotifyInfo ni = (TPS_NotifyInfo) TPS_NotifyInfo
									.createObjectByByteBuffer(byteBuffer);
							Log
									.i("MSG", "msgRspCallBack-->TPS_MSG_REC_STOP#TPS_NotifyInfo@" + ni.toString());
							String _devID = new String(ni.getSzDevId()).trim();
							if (null != _devID) {
								if (ni.getnResult() == 0) {
									Log.i("MSG", _devID + "已停止录像");
								}
							}
						}
						break;
					case 8204:
						sendMyToast("P2P初始化失败");
						break;
					case 8205:
						Log.w("MSG", "TPS_MSG_P2P_SELF_ID.");
						break;
					case 8206:
						sendMyToast("P2P连接成功");
						break;
					case 8236:
						sendMyToast("离线");
						break;

					case 8237:
						sendMyToast("TPS_MSG_P2P_NVR_OFFLINE");
						break;

					case 8238:
						sendMyToast("TPS_MSG_P2P_NVR_CH_OFFLINE");
						break;
					case 8239:
						sendMyToast("TPS_MSG_P2P_NVR_CH_ONLINE");
						break;

					case 8208: {
						sendMyToast("TPS_MSG_RSP_START_ALERTOR_BIND");
						// getNotifyInfo parses the payload at whatever length arrives; the event
						// name is toasted first, then the info text.
						TPS_NotifyInfo ni = getNotifyInfo(pData, nDataLen);
						String info = new String(ni.getSzInfo()).trim();
						sendMyToast(info);
						break;
					}
					case 8209: {
						sendMyToast("TPS_MSG_RSP_STOP_ALERTOR_BIND");
						TPS_NotifyInfo ni = getNotifyInfo(pData, nDataLen);
						String info = new String(ni.getSzInfo()).trim();
						sendMyToast(info);
						break;
					}
					case 8212: {
						sendMyToast("TPS_MSG_RSP_DEL_ALERTOR_BIND");
						TPS_NotifyInfo ni = getNotifyInfo(pData, nDataLen);
						String info = new String(ni.getSzInfo()).trim();
						sendMyToast(info);
						break;
					}
					case 8214: {
						sendMyToast("TPS_MSG_RSP_ALERTOR_ALIAS_SET");
						TPS_NotifyInfo ni = getNotifyInfo(pData, nDataLen);
						String info = new String(ni.getSzInfo()).trim();
						sendMyToast(info);
						break;
					}
					case 8215: {
						sendMyToast("TPS_MSG_RSP_ALERTOR_PTZ_SET");
						TPS_NotifyInfo ni = getNotifyInfo(pData, nDataLen);
						String info = new String(ni.getSzInfo()).trim();
						sendMyToast(info);
						break;
					}
					case 8210: {
						sendMyToast("TPS_MSG_RSP_GET_ALERTOR_LIST_FAILED");
						TPS_NotifyInfo ni = getNotifyInfo(pData, nDataLen);
						String info = new String(ni.getSzInfo()).trim();
						sendMyToast(info);
						break;
					}
					case 8211: {
						sendMyToast("TPS_MSG_RSP_GET_ALERTOR_LIST_OK");
						// This reply is read as plain text, not as a notify structure.
						String info = new String(pData, 0, nDataLen).trim();
						sendMyToast(info);
						break;
					}
					case 8216: {
						sendMyToast("TPS_MSG_NOTIFY_ALERTOR_ALM");
						String info = new String(pData, 0, nDataLen).trim();
						sendMyToast(info);
						break;
					}
					case 8220: {
						sendMyToast("TPS_MSG_RSP_ALARM_CONFIRM");
						TPS_NotifyInfo ni = getNotifyInfo(pData, nDataLen);
						String info = new String(ni.getSzInfo()).trim();
						sendMyToast(info);
						break;
					}

					case 8213: {
						sendMyToast("TPS_MSG_RSP_SECURITY_SET");
						TPS_NotifyInfo ni = getNotifyInfo(pData, nDataLen);
						String info = new String(ni.getSzInfo()).trim();
						sendMyToast(info);
						break;
					}
					case 8219: {
						sendMyToast("TPS_MSG_RSP_SECURITY_GET_OK");
						String info = new String(pData, 0, nDataLen).trim();
						sendMyToast(info);
						break;
					}
					case 8218: {
						sendMyToast("TPS_MSG_RSP_SECURITY_GET_FAILED");
						TPS_NotifyInfo ni = getNotifyInfo(pData, nDataLen);
						String info = new String(ni.getSzInfo()).trim();
						sendMyToast(info);
						break;
					}
					case 8217: {
						sendMyToast("TPS_MSG_RSP_GET_ALM_PIC");
						TPS_NotifyInfo ni = getNotifyInfo(pData, nDataLen);
						String info = new String(ni.getSzInfo()).trim();
						sendMyToast(info);
						break;
					}
					case 8221: {
						sendMyToast("TPS_MSG_RSP_SEARCH_ALARM");
						String info = new String(pData, 0, nDataLen).trim();
						sendMyToast(info);
						break;
					}
					}
					// 高8位为结果标志，低24位为配置命令
					int flag = nMsgType & 0xFF000000;
					int cmd_ex = nMsgType & 0x00FFFFFF;
					switch (cmd_ex) {
					case 203:// 获取多用户
					{
						if (null != pData) {
							String xml = new String(pData).trim();
							final NetSDK_UserAccount obj = new NetSDK_UserAccount();
							List<NetSDK_UserAccount> lst = (List<NetSDK_UserAccount>) obj
									.fromXML(pData);

							// The parsed list reaches onGetUserConfig as msg.obj through
							// mhHandler.
							sendMessageToUI(cmd_ex, flag, 0, lst);
						}
						break;
					}
					case 223:// 保存多用户
					{
						sendMessageToUI(cmd_ex, flag, 0, null);
						break;
					}

					case 501:// 获取视频流信息
					{
						if (null != pData) {
							String xml = new String(pData).trim();
							final NetSDK_Media_Video_Config cfg = (NetSDK_Media_Video_Config) (new NetSDK_Media_Video_Config())
									.fromXML(xml);
							sendMessageToUI(cmd_ex, flag, 0, cfg);
						}
						break;
					}
					case 523:// 设置视频流信息
					{
						sendMessageToUI(cmd_ex, flag, 0, null);
						break;
					}

					case 800:// 获取报警保存的基础参数
					{
						String xml = new String(pData).trim();
						// An empty or all-whitespace payload is dropped without posting to the
						// handler.
						if ("".equals(xml)) {
							break;
						}
						NetSDK_Alarm_Config config = new NetSDK_Alarm_Config();
						config = (NetSDK_Alarm_Config) config.fromXML(xml);
						sendMessageToUI(cmd_ex, flag, 0, config);
						break;
					}
					case 801:// 获取输入报警
					{
						String xml = new String(pData).trim();
						if ("".equals(xml)) {
							break;
						}
						NetSDK_Alarm_Config config = new NetSDK_Alarm_Config();
						NetSDK_Alarm_Config.InputAlarm alarm = (NetSDK_Alarm_Config.InputAlarm) config
								.fromInputAlarmXML(xml);
						sendMessageToUI(cmd_ex, flag, 0, alarm);
						break;
					}
					case 802:// 获取移动侦测报警
					{
						String xml = new String(pData).trim();
						if ("".equals(xml)) {
							break;
						}
						NetSDK_Alarm_Config config = new NetSDK_Alarm_Config();
						NetSDK_Alarm_Config.MotionDetectAlarm alarm = (NetSDK_Alarm_Config.MotionDetectAlarm) config
								.fromMotionDetectAlarmXML(xml);
						sendMessageToUI(cmd_ex, flag, 0, alarm);
						break;
					}
					case 820:// 保存报警
					{
						sendMessageToUI(cmd_ex, flag, 0, null);
						break;
					}
					case 821:// 保存Io入输报警
					{
						sendMessageToUI(cmd_ex, flag, 0, null);
						break;
					}
					case 822:// 保存移动侦测报警
					{
						sendMessageToUI(cmd_ex, flag, 0, null);
						break;
					}
					case 1021:// 获取录像文件列表
					{
						String xml = new String(pData).trim();
						if ("".equals(xml)) {
							break;
						}
						TPS_RecordFileResponse TPS_respond = (TPS_RecordFileResponse) new TPS_RecordFileResponse()
								.fromXML(xml);
						sendMessageToUI(cmd_ex, flag, 0, TPS_respond);

						break;
					}
					case 1031: {// 媒体能力
						if (null != pData) {
							String xml = new String(pData).trim();
							if ("".equals(xml)) {
								break;
							}

							final NetSDK_Media_Capability obj = (NetSDK_Media_Capability) (new NetSDK_Media_Capability())
									.fromXML(xml);
							sendMessageToUI(cmd_ex, flag, 0, obj);
						}
						break;
					}
					}
					return 0;
				}

				// Parses the alarm structure at the length received and toasts its device id and
				// description.
				private void onMsgAlarm(byte[] pData, int nDataLen) {
					if (null != pData) {
						final ByteBuffer byteBuffer = ByteBuffer
								.allocate(nDataLen);
						byteBuffer.order(ByteOrder.nativeOrder());
						byteBuffer.put(pData, 0, nDataLen);
						byteBuffer.rewind();
						TPS_AlarmInfo ai = (TPS_AlarmInfo) TPS_AlarmInfo
								.createObjectByByteBuffer(byteBuffer);
						String devID = new String(ai.getSzDevId()).trim();
						String desc = new String(ai.getSzDesc()).trim();

						sendMyToast("接收到报警消息，设备ID＝" + devID + "，描述＝" + desc);

					}
				}

				@Override
				public int mediaRecvCB(byte[] pDevId, int nMediaType,
						byte[] pFrameData, int nDataLen, int isKey,
						double timestamp) {
					// nMediaType 0 is video and 1 is audio; any other type is ignored.
					if (nMediaType == 0) {// 视频
						if (pc != null && nDataLen > 0) {
							String _devID = new String(pDevId).trim();
							if (mIDOrPortMap.containsKey(_devID)) {
								int port=mIDOrPortMap.get(_devID);
								// A port of 0 or below is not fed.
								if(port>0){
									// 解码缓冲满时等待后重试，端口关闭或换了端口后不再重试
									while (Integer.valueOf(port).equals(mIDOrPortMap.get(_devID))) {
										// Each failed input puts this callback's thread to sleep
										// for 150 ms before the next attempt.
										int ret = pc.InputVideoDataAgent(
												port, pFrameData, nDataLen,
												isKey, (int) timestamp);
										if (ret == 0) {
											break;
										}else{
											try {
												Thread.sleep(150);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
										}
									}
								}
							}
						} else {
							Log.w("MSG", "mediaRecvCB-->recvdata video is failed.");
						}
					} else if (nMediaType == 1) {// 音频
						if (pc != null && nDataLen > 0) {
							Log.w("MSG", "mediaRecvCB-->recvdata audio is success,nDataLen=" + nDataLen);
							String _devID = new String(pDevId).trim();
							// Audio of a device with no port (before its watch response or after
							// its video is closed) is dropped, as its video is.
							Integer port = mIDOrPortMap.get(_devID);
							if (port != null) {
								pc.InputAudioDataAgent(port,
										pFrameData, nDataLen, (int) timestamp);
							}
						} else {
							Log.w("MSG", "mediaRecvCB-->recvdata audio is failed.");
						}
					}
					return 0;
				}
			});
			Log.i("MSG", "testDemo is end...");
		}
	}

	private void onGetFrontEndRecord() {
		Calendar c = Calendar.getInstance();
		Date dt = c.getTime();
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
		String date = df.format(dt);
		String startTime = date + " 00:00:00";
		String endTime = date + " 23:59:59";

		getFrontEndRecord(startTime, endTime);

	}

	/**
	 * Frees the decoder port and clears both maps before stopping talk and watch, which ends
	 * mediaRecvCB's retry loop for this device; talk and watch are stopped even when port is -1.
	 * Nothing happens until initSDK has created both agents.
	 */
	public void closeOneVideo(int port, String devid) {
		if (fb != null && pc != null) {
			if (port != -1) {
				pc.StopAgent(port);
				pc.FreeProtAgent(port);
				mIDOrPortMap.remove(devid);
				mPortOrIDMap.remove(String.valueOf(port));
			}
			if (devid != null) {
				fb.StopTalkAgent(devid);
				fb.StopWatchAgent(devid);
			}
		}
	}

	/**
	 * user call the fun to stop all video by case APP destory.
	 */
	public void stopAllVideo() {
		for (int i = 0; i < mLoginFlags.size(); i++) {
			// mLoginFlags holds every non-empty id that reached the login callback, failed logins
			// included, so each gets its talk and watch stopped.
			String id = String.valueOf(mLoginFlags.keyAt(i));
			int port = -1;
			if (mIDOrPortMap.containsKey(id)) {
				port = mIDOrPortMap.get(id);
			}
			closeOneVideo(port, id);
		}
	}

	/**
	 * user call the fun to release all video and audio.
	 */
	public void destroy() {
		// Streams are stopped before the maps are cleared, because closeOneVideo finds each port
		// through mIDOrPortMap.
		stopAllVideo();
		for (int i = 0; i < MaxBranch; i++) {
			if (null != mAudioPlayerAry[i]) {
				mAudioPlayerAry[i].stopInAudio();
				mAudioPlayerAry[i].stopOutAudio();
			}
		}
		mRenderMap.clear();
		mAudioPlayerMap.clear();
		m_streamMap.clear();
		mIDOrPortMap.clear();
		mPortOrIDMap.clear();
		mLoginFlags.clear();
	}

	/**
	 * 设置设备信息
	 * 
	 * @param dev
	 */
	public void modifyUserPwd(Device dev) {
		// Requests configuration 203, the user list; the answer returns through msgRspCB and
		// mhHandler to onGetUserConfig, which acts on m_modifyUserPwdDev rather than on dev.
		int ret = FunclibAgent.getInstance().GetP2PDevConfig(dev.getDevId(),
				203);
		if (ret != 0) {
			sendMyToast("获取设备用户列表失败。");
		}
	}

	/**
	 * 设置用户配置回应
	 * 
	 * @param flag
	 */
	private void onSetUserConfig(int flag) {
		// On success the user list is fetched again, so onGetUserConfig can check that the pending
		// name and password are now present.
		if (0 != flag) {
			m_modifyInfo = null;
			sendMyToast("设置设备信息失败。");
		} else {
			Device dev = m_modifyUserPwdDev;
			if (dev != null) {
				int ret = FunclibAgent.getInstance().GetP2PDevConfig(
						dev.getDevId(), 203);
				if (ret != 0) {
					sendMyToast("设置设备信息失败。");
				}
			}
		}
	}

	/**
	 * 获取设备用户信息回应
	 * 
	 * @param flag
	 * @param obj
	 */
	private void onGetUserConfig(int flag, List<NetSDK_UserAccount> obj) {
		List<NetSDK_UserAccount> lstUser = obj;
		Device dev = m_modifyUserPwdDev;
		// Does nothing without a device from the device list, or while the modify dialog is
		// showing.
		if (null == dev
				|| (m_modify_user_pwd_dlg != null && m_modify_user_pwd_dlg
						.isShowing())) {
			return;
		}
		if (0 != flag || lstUser.isEmpty()) {
			sendMyToast("获取设备用户列表失败。");
			return;
		} else {

			if (null != m_modifyInfo) {
				// 比较
				boolean bIsFind = false;
				// A match needs both the user name and the password to equal the pending values.
				Iterator<NetSDK_UserAccount> it = lstUser.iterator();
				while (it.hasNext()) {
					NetSDK_UserAccount u = it.next();
					if (u.getUserName().equals(m_modifyInfo.getUserName())
							&& u.getPassword().equals(
									m_modifyInfo.getUserPassword())) {
						bIsFind = true;
						break;
					}
				}
				DeviceInfo info = m_modifyInfo;
				// The pending request is cleared before its outcome is known, so each save is
				// checked only once.
				m_modifyInfo = null;
				if (!bIsFind) {
					sendMyToast("设置设备信息失败。");
					return;
				}

				int ret = FunclibAgent.getInstance().ModifyDevPassword(
						dev.getDevId(), info.getUserName(),
						info.getUserPassword());
				if (ret != 0) {
					sendMyToast("设置设备信息失败。");
				} else {
					sendMyToast("设置设备信息成功。");
				}
				return;
			} else if (m_modify_user_pwd_dlg != null) {
				m_modify_user_pwd_dlg.show();
			}
		}
	}

	/**
	 * 登录失败回应
	 * 
	 * @param dev
	 */
	private void onLoginFailed(Device dev) {
	}

	/**
	 * 媒体能力
	 * 
	 * @param flag
	 * @param cap
	 */
	private void onGetMediaCapability(int flag, NetSDK_Media_Capability cap) {
	}

	/**
	 * 获取视频流回应
	 * 
	 * @param flags
	 * @param cfg
	 */
	private void onGetVideoParam(int flags, NetSDK_Media_Video_Config cfg) {
	}

	/**
	 * 保存视频流回应
	 * 
	 * @param flag
	 */
	private void onSetVideoParam(int flag) {
	}

	private void onGetMotionDetectAlarm(int flag,
			NetSDK_Alarm_Config.MotionDetectAlarm obj) {
	}

	private void onGetIOInputAlarm(int flag, NetSDK_Alarm_Config.InputAlarm obj) {
	}

	private void onGetAlarmConfig(int flag, NetSDK_Alarm_Config obj) {
	}

	private void onSetMotionDetect(int flag) {
	}

	private void onSetIOInputAlarm(int flag) {
	}

	private void onSetAlarmConfig(int flag) {
	}

	/**
	 * 构造前端录像查询参数，当前未发送请求
	 * 
	 * @param startTime
	 * @param endTime
	 */
	private void getFrontEndRecord(String startTime, String endTime) {
		String strXmlParam = "<REQUEST_PARAM\n" + "RecordMode=\"ALL\"\n"
				+ "StartTime=\"" + startTime + "\"\n" + "EndTime=\"" + endTime
				+ "\"\n" + "MediaType=\"AUDIOVIDEO\"\n" + "StreamIndex=\"1\"\n"
				+ "MinSize=\"-1\"\n" + "MaxSize=\"-1\"\n" + "Page=\"0\"\n"
				+ "/>";
	}

	private void onGetFrontEndRecordResp(int flags, TPS_RecordFileResponse resp) {

	}

	/**
	 * Copies nDataLen bytes into a native-order buffer and parses it as TPS_NotifyInfo; the
	 * alertor and security reply branches share it.
	 */
	private TPS_NotifyInfo getNotifyInfo(byte[] pData, int nDataLen) {
		final ByteBuffer byteBuffer = ByteBuffer.allocate(nDataLen);
		byteBuffer.order(ByteOrder.nativeOrder());
		byteBuffer.put(pData, 0, nDataLen);
		byteBuffer.rewind();
		TPS_NotifyInfo ni = (TPS_NotifyInfo) TPS_NotifyInfo
				.createObjectByByteBuffer(byteBuffer);
		return ni;
	}

	private void onStartAlertorBind() {
	}

	private void onStopAlertorBind() {
	}

	private void onGetAlertorList() {
	}

	private void onDelAlertorBind() {
	}

	private void onSetSecurity1() {
	}

	private void onSetSecurity0() {
	}

	private void onGetSecurity() {
	}

	private void onSetAlertorAlias() {
	}

	private void onSetAlertorPreset() {
	}

	private void onGetAlmPicture() {
	}

	private void onConfirmAlertorAlm() {
	}

	/**
	 * Receiver for status text: when set, sendMyToast passes every message to onMessage instead of
	 * showing a toast.
	 */
	public interface IPlayVideoCallback {
		public void onLogined(String devId);

		public void onSuccessed(String devId);

		public void onMessage(String msg);
	}
}

package ipc.android.sdk.impl;

/**
 * A JNI bridge to the native player and codecs, used through one shared instance.
 */
public class PlayCtrlAgent
{
	static {
		// Both libraries load when the class initialises, so they are present before any native
		// method can be called. TPlayer is loaded first.
		System.loadLibrary("TPlayer");
		System.loadLibrary("PlayCtrlAgent");
	}

	public native int YUV2RGBAgent(int yWidth, int yHeight, byte[] yuvBuf, byte[] rgbBuf, int lineWidth);
	public native int YUV2IntRGBAgent(int yWidth, int yHeight, byte[] yuvBuf, int[] rgbBuf, int lineWidth);
	public native int G711EncodeAgent(byte[] pcm, short[] outbuf, short len);
	public native int G711EncodeShortAgent(short[] pcm, short[] outbuf, short len);

	/**
	 * This flag is static and shared. While it is true, decoded-frame callbacks return -100.
	 */
	private static boolean m_is_free = true;
	private static PlayCtrlAgent sPlayCtrlAgent = null;
	
	/**
	 * The instance is created once. InitAgent runs again on the first getInstance call after each
	 * free(), so free() followed by getInstance() re-initialises the same object.
	 */
	public static PlayCtrlAgent getInstance()
	{
		if(sPlayCtrlAgent == null) {
			sPlayCtrlAgent = new PlayCtrlAgent();
		}
		
		if(m_is_free){
			sPlayCtrlAgent.InitAgent(sPlayCtrlAgent);
			m_is_free = false;
		}

		return sPlayCtrlAgent;
	}
	
	/**
	 * free() marks the agent as free and drops the callback, so frames arriving afterwards return
	 * -100 until getInstance is called again.
	 */
	public void free() {
		if(sPlayCtrlAgent != null) {
		    sPlayCtrlAgent.FreeAgent();
		    m_is_free = true;
		    mIPlayCtrlAgentCB = null;
		}
	}

	public void setIPlayCtrlAgentCB(IPlayCtrlAgentCB callback) {
		this.mIPlayCtrlAgentCB = callback;
	}

//IPlayCtrlAgent------------------------------------------------------
	public native int InitAgent(PlayCtrlAgent api);
	public native int FreeAgent();
	
	public native int GetProtAgent();
	public native int FreeProtAgent(int hPort);

	public native int OpenStreamAgent(int port_id,byte[] header, int headerLen, int streamType,int buSize);

	public native int PlayAgent(int video_port_id, int hSurface);

	public native int StopAgent(int port_id);
	
	public native int InputVideoDataAgent(int port_id, byte[] dataByte, int dataLen,int frameFlag,int timestamp);
	public native int InputAudioDataAgent(int port_id, byte[] dataBuffer, int bufferSize,int timestamp);

//CallBack------------------------------------------------------
	public interface IPlayCtrlAgentCB {
		//回调解码后的Frame数据
		public abstract int decDataCB(int nPort,byte[] yuvData, int dataLen, int nWidth,int nHeight,int nTimestamp,int nType,int nFrameRate,int nIsVideo,
				byte[] strFrameInfo);
	}
	private IPlayCtrlAgentCB mIPlayCtrlAgentCB = null;
	/**
	 * Returns -100 when the agent is freed or no callback is set. Otherwise it returns whatever
	 * the Java callback returns.
	 */
	private int decDataCallBack(int nPort,byte[] yuvData, int dataLen, int nWidth,int nHeight,int nTimestamp,int nType,int nFrameRate,int nIsVideo,
			byte[] strFrameInfo){
		
		if(m_is_free)return -100;
		
		if(mIPlayCtrlAgentCB == null) {
			return -100;
		} else {
			return mIPlayCtrlAgentCB.decDataCB(nPort, yuvData, dataLen, nWidth,nHeight,nTimestamp,nType,nFrameRate,nIsVideo,
					strFrameInfo);
		}
	}

	private native int SetDecCallBackAgent(int nPort, byte[] cbObj);
}

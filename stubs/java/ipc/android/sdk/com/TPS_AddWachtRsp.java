// Stand-in for the camera SDK's TPS_AddWachtRsp (cloud watch answer, message 8196), 444 bytes:
// szDevId[32] @0, nResult @32, bHaveAudio @36, TPS_VIDEO_PARAM @40, TPS_AUDIO_PARAM @340, zero to 444.
package ipc.android.sdk.com;

import java.nio.ByteBuffer;

public class TPS_AddWachtRsp {
	public static final int SIZE = 444;

	public byte[] szDevId = new byte[32];
	public int nResult;
	public int bHaveAudio;
	public TPS_VIDEO_PARAM videoParam = new TPS_VIDEO_PARAM();
	public TPS_AUDIO_PARAM audioParam = new TPS_AUDIO_PARAM();

	public byte[] getSzDevId() {
		return szDevId;
	}

	public int getnResult() {
		return nResult;
	}

	public TPS_VIDEO_PARAM getVideoParam() {
		return videoParam;
	}

	public boolean hasAudio() {
		return bHaveAudio != 0;
	}

	public TPS_AUDIO_PARAM getAudioParam() {
		return audioParam;
	}

	public static TPS_AddWachtRsp createObjectByByteBuffer(ByteBuffer buffer) {
		ByteBuffer bb = Bytes.fixed(buffer, SIZE);
		TPS_AddWachtRsp o = new TPS_AddWachtRsp();
		o.szDevId = Bytes.getBytes(bb, 32);
		o.nResult = bb.getInt();
		o.bHaveAudio = bb.getInt();
		o.videoParam = TPS_VIDEO_PARAM.read(bb);
		o.audioParam = TPS_AUDIO_PARAM.read(bb);
		return o;
	}

	@Override
	public String toString() {
		return "devId=" + new String(szDevId, Bytes.UTF8).trim() + " result=" + nResult + " video=" + videoParam
				+ (hasAudio() ? " audio=" + audioParam : "");
	}
}

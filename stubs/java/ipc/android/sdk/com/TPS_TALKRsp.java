// Stand-in for the camera SDK's TPS_TALKRsp (talk answer, message 8199), 112 bytes:
// szDevId[32] @0, nResult @32, TPS_AUDIO_PARAM @36, zero to 112.
package ipc.android.sdk.com;

import java.nio.ByteBuffer;

public class TPS_TALKRsp {
	public static final int SIZE = 112;

	public byte[] szDevId = new byte[32];
	public int nResult;
	public TPS_AUDIO_PARAM audioParam = new TPS_AUDIO_PARAM();

	public byte[] getSzDevId() {
		return szDevId;
	}

	public int getnResult() {
		return nResult;
	}

	public TPS_AUDIO_PARAM getAudioParam() {
		return audioParam;
	}

	public static TPS_TALKRsp createObjectByByteBuffer(ByteBuffer buffer) {
		ByteBuffer bb = Bytes.fixed(buffer, SIZE);
		TPS_TALKRsp o = new TPS_TALKRsp();
		o.szDevId = Bytes.getBytes(bb, 32);
		o.nResult = bb.getInt();
		o.audioParam = TPS_AUDIO_PARAM.read(bb);
		return o;
	}

	@Override
	public String toString() {
		return "devId=" + new String(szDevId, Bytes.UTF8).trim() + " result=" + nResult + " audio=" + audioParam;
	}
}

// Stand-in for the camera SDK's NetSDK_USER_VIDEOINFO: what RealPlay asks for (TCP, port, channel).
package ipc.android.sdk.com;

public class NetSDK_USER_VIDEOINFO {
	public int bIsTcp;
	public int nVideoPort;
	public int nVideoChannle;

	public void setbIsTcp(int v) {
		bIsTcp = v;
	}

	public void setnVideoPort(int v) {
		nVideoPort = v;
	}

	public void setnVideoChannle(int v) {
		nVideoChannle = v;
	}
}

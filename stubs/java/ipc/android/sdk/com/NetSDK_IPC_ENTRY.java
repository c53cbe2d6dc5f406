// Stand-in for the camera SDK's NetSDK_IPC_ENTRY (a LAN search hit), 4124 bytes:
// ipc_sn[64] @0, deviceType[32] @64, IPAddress[32] @96, MACAddress[32] @128, ptzPort @160,
// videoPort @164, account count @168, 8 accounts {userName[32], password[32]} @172, zero to 4124.
package ipc.android.sdk.com;

import java.nio.ByteBuffer;

public class NetSDK_IPC_ENTRY {
	public static final int SIZE = 4124;
	public static final int MAX_ACCOUNTS = 8;

	public String ipc_sn = "";
	public String deviceType = "";
	public LanCfg lanCfg = new LanCfg();
	public StreamCfg streamCfg = new StreamCfg();
	public UserCfg userCfg = new UserCfg();

	public static class LanCfg {
		public String IPAddress = "";
		public String MACAddress = "";

		public String getIPAddress() {
			return IPAddress;
		}

		public String getMACAddress() {
			return MACAddress;
		}
	}

	public static class StreamCfg {
		public int ptzPort;
		public int videoPort;

		public int getPtzPort() {
			return ptzPort;
		}

		public int getVideoPort() {
			return videoPort;
		}
	}

	public static class UserCfg {
		public NetSDK_UserAccount[] accounts = new NetSDK_UserAccount[0];

		public int getCount() {
			return accounts.length;
		}

		public NetSDK_UserAccount[] getAccounts() {
			return accounts;
		}
	}

	/** 返回保存的同一个 String 对象（调用方用 == 比较） */
	public String getIpc_sn() {
		return ipc_sn;
	}

	public void setIpc_sn(String sn) {
		ipc_sn = sn;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public LanCfg getLanCfg() {
		return lanCfg;
	}

	public StreamCfg getStreamCfg() {
		return streamCfg;
	}

	public UserCfg getUserCfg() {
		return userCfg;
	}

	public static NetSDK_IPC_ENTRY createObjectByByteBuffer(ByteBuffer buffer) {
		ByteBuffer bb = Bytes.fixed(buffer, SIZE);
		NetSDK_IPC_ENTRY o = new NetSDK_IPC_ENTRY();
		o.ipc_sn = Bytes.getString(bb, 64);
		o.deviceType = Bytes.getString(bb, 32);
		o.lanCfg.IPAddress = Bytes.getString(bb, 32);
		o.lanCfg.MACAddress = Bytes.getString(bb, 32);
		o.streamCfg.ptzPort = bb.getInt();
		o.streamCfg.videoPort = bb.getInt();
		int count = Math.max(0, Math.min(bb.getInt(), MAX_ACCOUNTS));
		o.userCfg.accounts = new NetSDK_UserAccount[count];
		for (int i = 0; i < count; i++) {
			NetSDK_UserAccount a = new NetSDK_UserAccount();
			a.userName = Bytes.getString(bb, 32);
			a.password = Bytes.getString(bb, 32);
			o.userCfg.accounts[i] = a;
		}
		return o;
	}

}

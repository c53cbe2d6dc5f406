package com.dalvatra.tzn.gctools;

import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.io.EOFException;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Host settings (robolectric.properties): Robolectric's own TabHost only records the tabs, so
 * Main2Activity's tabs would never start; these let the framework's TabHost and
 * LocalActivityManager run the tab activities as a device does.
 */
public class HostShadows {

	/** The framework's TabHost and TabSpec run unchanged. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** The host has no SDK sandbox, so no tab activity is a sandbox activity. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}

	/**
	 * The host cannot map a file into memory the way the APK signature check does on a device
	 * (Android's hidden DirectByteBuffer constructor): the same bytes are read from the file.
	 */
	@Implements(className = "android.util.apk.MemoryMappedFileDataSource", isInAndroidSdk = false)
	public static class FileReadDataSource {
		@RealObject
		Object real;

		@Implementation
		protected void feedIntoDataDigester(@org.robolectric.annotation.ClassName("android.util.apk.DataDigester") Object md, long offset, int size) throws Exception {
			FileDescriptor fd = ReflectionHelpers.getField(real, "mFd");
			long position = ReflectionHelpers.<Long>getField(real, "mFilePosition") + offset;
			FileChannel channel = new FileInputStream(fd).getChannel();
			ByteBuffer buf = ByteBuffer.allocate(size);
			while (buf.hasRemaining()) {
				if (channel.read(buf, position + buf.position()) < 0) {
					throw new EOFException();
				}
			}
			buf.flip();
			ReflectionHelpers.callInstanceMethod(md, "consume", ReflectionHelpers.ClassParameter.from(ByteBuffer.class, buf));
		}
	}
}

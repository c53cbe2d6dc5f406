/*
 * Robolectric tests of the update check in MoreAct, run against the test server's offered version
 * 2. They fake the installed package's version code or signing certificate through Robolectric's
 * package-manager shadow. download() accepts MoreAct's update dialog and samples the
 * notification's progress text until the download ends. Each test then checks either the install
 * intent and the downloaded bytes, or that a package signed with another key is deleted instead of
 * installed.
 */
package com.dalvatra.tzn.gctools.usercenter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalvatra.tzn.gctools.AppCase;
import com.dalvatra.tzn.gctools.Harness;
import com.dalvatra.tzn.gctools.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

/**
 * The server offers target/update/apk/gctools-2.apk, the app at version 2 that the build signs
 * with target/update/release.p12; the installed app (version 1) carries the certificate the host
 * gives it here, as a device holds the one the app was installed with.
 */
public class UpdateTest extends AppCase {
	Application app = RuntimeEnvironment.getApplication();

	@Before
	public void sdCard() {
		// Runs before each test so external storage reports mounted; the rejected package is
		// looked for in the external cache dir.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void aNewerVersionIsOfferedDownloadedWithProgressCheckedAndInstalled() throws Exception {
		// The installed signature is set to the release certificate, so the downloaded package
		// passes the signature check.
		installedWith(new Signature(releaseKey().getCertificate("release").getEncoded()));
		List<String> progress = download();
		assertEquals("gctools  已更新0%", progress.get(0));
		// The first sampled text must be 0% and the last 100%, whatever steps come between.
		assertEquals("gctools  已更新100%", progress.get(progress.size() - 1));

		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file the install intent points to must hold the same bytes as the package the server
		// offers.
		assertArrayEquals(Files.readAllBytes(new File("target/update/apk/gctools-2.apk").toPath()),
				Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
	}

	@Test
	public void aPackageSignedByAnotherKeyIsDeletedAndNotInstalled() throws Exception {
		// Any signature other than the release certificate makes the check fail.
		installedWith(new Signature("30820100"));
		download();
		Harness.await(() -> "更新失败：安装包校验不通过".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(app).getNextStartedActivity());
		// The rejected download must be gone from the external cache dir.
		assertFalse(new File(app.getExternalCacheDir(), "alright.apk").exists());
	}

	@Test
	public void anInstalledAppAtTheServersVersionIsUpToDate() {
		// Equal to the offered version 2, so MoreAct should find no update.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		MoreAct more = Robolectric.buildActivity(MoreAct.class).setup().get();
		// MoreAct's client logs the reply just before onSuccess runs
		Harness.await(() -> ShadowLog.getLogsForTag("leju").stream().anyMatch(l -> l.msg.startsWith("{")));
		assertEquals(View.INVISIBLE, more.newVersionTagView.getVisibility());
		more.checkVersion.performClick();
		assertEquals("您安装的已经是最新版本啦", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
	}

	/** MoreAct finds the new version; its dialog starts the download; returns the progress texts the notification showed. */
	private List<String> download() {
		MoreAct more = Robolectric.buildActivity(MoreAct.class).setup().get();
		// The tag turns visible only once the check has found a newer version.
		Harness.await(() -> more.newVersionTagView.getVisibility() == View.VISIBLE);
		more.checkVersion.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("有新版本的应用程序，是否更新？", ((TextView) dialog.findViewById(R.id.dialog_msg)).getText().toString());
		dialog.findViewById(R.id.dialog_left_btn).performClick();

		List<String> progress = new ArrayList<String>();
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		// A ten-second wall-clock limit so a download that stalls cannot hang the test.
		long end = System.currentTimeMillis() + 10000;
		do {
			// Runs one main-looper task per pass so each notification update can be read before
			// the next replaces it.
			shadowOf(Looper.getMainLooper()).runOneTask();
			for (Notification n : shadowOf(nm).getAllNotifications()) {
				// Notification text sits in RemoteViews, so it is inflated into a throwaway
				// FrameLayout to read R.id.tv.
				CharSequence text = ((TextView) n.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.tv)).getText();
				// Skips empty texts and repeats of the last one, so two updates showing the same
				// percentage count once.
				if (text.length() > 0 && (progress.isEmpty() || !progress.get(progress.size() - 1).equals(text.toString()))) {
					progress.add(text.toString());
				}
			}
		} while (!(progress.size() > 1 && shadowOf(nm).getAllNotifications().isEmpty()) && System.currentTimeMillis() < end);
		return progress;
	}

	private void installedWith(Signature signature) {
		// Replaces the signatures on the app's own package info, which the update check compares
		// against.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] { signature };
	}

	private static KeyStore releaseKey() throws Exception {
		// KeyStore.getInstance(File, char[]) detects the keystore type from the file itself.
		return KeyStore.getInstance(new File("target/update/release.p12"), "android".toCharArray());
	}
}

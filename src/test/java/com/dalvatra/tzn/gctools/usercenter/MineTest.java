package com.dalvatra.tzn.gctools.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalvatra.tzn.gctools.AppCase;
import com.dalvatra.tzn.gctools.AppContext;
import com.dalvatra.tzn.gctools.R;
import com.dalvatra.tzn.gctools.ShopSteps;
import com.dalvatra.tzn.gctools.bean.User;
import com.dalvatra.tzn.gctools.business.BusinessCommentAct;
import com.dalvatra.tzn.gctools.util.UserDataManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zxing.activity.CaptureActivity;
import com.zxing.activity.ScanResultAct;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

public class MineTest extends AppCase {
	static final String MOBILE = "13900000041";

	static final int[] TILES = { R.id.nameLayout, R.id.goodsLayout, R.id.memberCardLayout, R.id.favourateLayout,
			R.id.commentLayout, R.id.browsedRecordLayout, R.id.myFriendsLayout, R.id.friendsLayout, R.id.scanLayout };

	@Test
	public void loggedOutEachTileButScanOpensLoginLoggedInTheHeaderNamesTheUserAndEachTileItsScreen() {
		MineAct mine = Robolectric.buildActivity(MineAct.class).setup().get();
		for (int tile : TILES) {
			mine.findViewById(tile).performClick();
			Class<?> expected = tile == R.id.scanLayout ? CaptureActivity.class : LoginAct.class;
			assertEquals(expected.getName(), next(mine).getComponent().getClassName());
		}

		logIn();
		mine = Robolectric.buildActivity(MineAct.class).setup().get();
		assertEquals("李雷", text(mine, R.id.nameView));
		Class<?>[] screens = { UserDynamicAct.class, AdsViewAct.class, MineCardAct.class, null, BusinessCommentAct.class,
				BrowseRecordAct.class, MyCustomerListAct.class, FriendsCircleAct.class, CaptureActivity.class };
		Intent[] opened = new Intent[TILES.length];
		for (int i = 0; i < TILES.length; i++) {
			mine.findViewById(TILES[i]).performClick();
			opened[i] = next(mine);
			// 我的收藏 opens nothing: IntentUtility.toMyCollectsAct is empty.
			assertEquals(screens[i] == null ? null : screens[i].getName(), opened[i] == null ? null : opened[i].getComponent().getClassName());
		}
		assertEquals(MOBILE, opened[1].getStringExtra("mobile"));
		assertEquals(1, opened[4].getIntExtra("ACTION", 0));
		assertEquals(AppContext.user.user_id, opened[0].getStringExtra("friend_id"));
		// My dynamics and the friends' circle open with their titles.
		assertEquals("李雷", Robolectric.buildActivity(UserDynamicAct.class, opened[0]).setup().get().getTitleText());
		assertEquals("朋友圈", Robolectric.buildActivity(FriendsCircleAct.class, opened[7]).setup().get().getTitleText());
	}

	@Test
	public void theProfileShowsNameAndGenderAndANewNameIsSavedAndShownInMine() {
		logIn();
		ActivityController<MineAct> mine = Robolectric.buildActivity(MineAct.class).setup();
		UserInfoAct info = Robolectric.buildActivity(UserInfoAct.class).setup().get();
		assertEquals("李雷", info.name.getText().toString());
		assertTrue(((RadioButton) info.findViewById(R.id.radioMan)).isChecked());
		info.findViewById(R.id.radioWoMan).performClick();
		assertEquals(User.genter_woman, new UserDataManager(info).getUser().gender);

		info.name.performClick();
		Intent toEdit = next(info);
		EditNameAct edit = Robolectric.buildActivity(EditNameAct.class, toEdit).setup().get();
		assertEquals("李雷", edit.editName.getText().toString());
		edit.editName.setText("");
		edit.findViewById(R.id.btnRight2).performClick();
		assertEquals("真实姓名不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		edit.editName.setText("韩梅梅");
		edit.findViewById(R.id.btnRight2).performClick();
		assertTrue(edit.isFinishing());
		shadowOf(info).receiveResult(toEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals("韩梅梅", info.name.getText().toString());
		assertEquals("韩梅梅", new UserDataManager(info).getUser().real_name);

		mine.pause().resume();
		assertEquals("韩梅梅", text(mine.get(), R.id.nameView));
	}

	@Test
	public void aClosedMineScreenNoLongerFollowsTheLogin() {
		ActivityController<MineAct> mine = Robolectric.buildActivity(MineAct.class).setup();
		mine.pause().stop().destroy();
		ShopSteps.logIn(server, MOBILE);
		assertEquals("请先登录", text(mine.get(), R.id.nameView));
	}

	@Test
	public void scanDecodesAQrCodeInAPreviewFrameAndShowsItsTextAndCancelCloses() throws Exception {
		MineAct mine = Robolectric.buildActivity(MineAct.class).setup().get();
		mine.findViewById(R.id.scanLayout).performClick();
		Intent toScan = next(mine);
		CaptureActivity scan = Robolectric.buildActivity(CaptureActivity.class, toScan).setup().get();
		Camera.Size size = scan.camera.getParameters().getPreviewSize();
		ShadowCamera camera = shadowOf(scan.camera);
		assertTrue(camera.isPreviewing());

		// A frame with no code: scanning goes on.
		camera.invokePreviewCallback(frame(null, size.width, size.height));
		assertFalse(scan.isFinishing());
		camera.invokePreviewCallback(frame("领券码 A-20261216", size.width, size.height));
		assertTrue(scan.isFinishing());
		assertTrue(camera.isReleased());
		ScanResultAct result = Robolectric.buildActivity(ScanResultAct.class, next(scan)).setup().get();
		assertEquals(Arrays.asList("扫描结果", "领券码 A-20261216"), Arrays.asList(result.getTitleText(), result.result.getText().toString()));

		CaptureActivity again = Robolectric.buildActivity(CaptureActivity.class, toScan).setup().get();
		again.findViewById(R.id.btn_cancel_scan).performClick();
		assertTrue(again.isFinishing());
		assertNull(next(again));
	}

	/** A preview frame (NV21) of a white scene, with the text's QR code in its middle. */
	private static byte[] frame(String text, int width, int height) throws Exception {
		byte[] frame = new byte[width * height * 3 / 2];
		Arrays.fill(frame, (byte) 128);
		Arrays.fill(frame, 0, width * height, (byte) 235);
		if (text != null) {
			int side = Math.min(width, height) * 3 / 4;
			BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side,
					Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
			int left = (width - side) / 2, top = (height - side) / 2;
			for (int y = 0; y < side; y++) {
				for (int x = 0; x < side; x++) {
					if (code.get(x, y)) {
						frame[(top + y) * width + left + x] = 16;
					}
				}
			}
		}
		return frame;
	}

	/** The logged-in user as an earlier start saved it. */
	private void logIn() {
		User user = new User();
		user.user_id = server.register(MOBILE, "secret1");
		user.mobile = MOBILE;
		user.real_name = "李雷";
		user.gender = User.genter_man;
		user.sso_token = server.login(MOBILE, "secret1");
		new UserDataManager(RuntimeEnvironment.getApplication()).saveUser(user);
		AppContext.user = user;
	}

	private static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}

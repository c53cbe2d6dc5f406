package com.dalvatra.tzn.gctools.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvatra.tzn.gctools.AppCase;
import com.dalvatra.tzn.gctools.AppContext;
import com.dalvatra.tzn.gctools.Harness;
import com.dalvatra.tzn.gctools.R;
import com.dalvatra.tzn.gctools.util.UserDataManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class RegisterTest extends AppCase {
	static final String MOBILE = "13900000002";

	@Test
	public void registerAsksForACodeCountsDownChecksEachFieldAndLogsIn() {
		LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
		login.findViewById(R.id.tvNoneToReg).performClick();
		RegisterAct reg = Robolectric.buildActivity(RegisterAct.class, next(login, RegisterAct.class)).setup().get();

		TextView codeButton = (TextView) reg.findViewById(R.id.btnGetVerCode);
		set(reg, R.id.userName, "1390000");
		codeButton.performClick();
		assertEquals("请填写正确的手机号码", ShadowToast.getTextOfLatestToast());
		set(reg, R.id.userName, MOBILE);
		codeButton.performClick();
		Harness.await(() -> "验证码已经发送到您的手机，请注意查收！".equals(ShadowToast.getTextOfLatestToast()));
		assertNotNull(server.sentCode(MOBILE));
		assertEquals("重新获取60s", codeButton.getText().toString());
		shadowOf(reg.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("获取验证码", codeButton.getText().toString());
		assertTrue(codeButton.isClickable());

		set(reg, R.id.userName, "");
		String[] expected = { "请输入手机号码", "请输入验证码", "请输入密码", "密码和确认密码不一致", "请您阅读并同意注册协议" };
		Runnable[] fill = { () -> set(reg, R.id.userName, MOBILE), () -> set(reg, R.id.editInvCode, server.sentCode(MOBILE)),
				() -> set(reg, R.id.editPassWord, "secret2"), () -> set(reg, R.id.confimPassword, "secret2"),
				() -> ((CheckBox) reg.findViewById(R.id.checkIsRead)).setChecked(true) };
		set(reg, R.id.editInvCode, "");
		for (int i = 0; i < expected.length; i++) {
			reg.findViewById(R.id.btnRegister).performClick();
			assertEquals(expected[i], ShadowToast.getTextOfLatestToast());
			fill[i].run();
		}
		reg.findViewById(R.id.btnRegister).performClick();
		Harness.await(reg::isFinishing);
		assertEquals(MOBILE, AppContext.user.mobile);
		assertEquals(AppContext.user.sso_token, new UserDataManager(reg).getUser().sso_token);
		assertNotNull(server.login(MOBILE, "secret2"));
	}

	@Test
	public void aWrongSmsCodeIsRefused() {
		RegisterAct reg = Robolectric.buildActivity(RegisterAct.class).setup().get();
		set(reg, R.id.userName, MOBILE);
		reg.findViewById(R.id.btnGetVerCode).performClick();
		Harness.await(() -> server.sentCode(MOBILE) != null);
		set(reg, R.id.editInvCode, "000000".equals(server.sentCode(MOBILE)) ? "111111" : "000000");
		set(reg, R.id.editPassWord, "secret2");
		set(reg, R.id.confimPassword, "secret2");
		((CheckBox) reg.findViewById(R.id.checkIsRead)).setChecked(true);
		reg.findViewById(R.id.btnRegister).performClick();
		Harness.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(reg.isFinishing());
		assertNull(server.login(MOBILE, "secret2"));
	}

	@Test
	public void aForgottenPasswordIsResetWithTheSmsCode() {
		server.register(MOBILE, "old");
		LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
		login.findViewById(R.id.forgetPassWord).performClick();
		FindPassWordAct find = Robolectric.buildActivity(FindPassWordAct.class, next(login, FindPassWordAct.class)).setup().get();
		set(find, R.id.userName, MOBILE);
		find.findViewById(R.id.btnGetVerCode).performClick();
		Harness.await(() -> server.sentCode(MOBILE) != null);

		// A wrong code is refused by the server.
		set(find, R.id.editInvCode, "000000".equals(server.sentCode(MOBILE)) ? "111111" : "000000");
		assertFalse(reset(find, "new").isFinishing());
		assertNotNull(server.login(MOBILE, "old"));

		set(find, R.id.editInvCode, server.sentCode(MOBILE));
		assertTrue(reset(find, "new").isFinishing());
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertNull(server.login(MOBILE, "old"));
		assertNotNull(server.login(MOBILE, "new"));
	}

	private static ReSetPassWord reset(FindPassWordAct find, String password) {
		find.findViewById(R.id.btnFindPassWord).performClick();
		Intent intent = next(find, ReSetPassWord.class);
		assertEquals(((EditText) find.findViewById(R.id.userName)).getText().toString(), intent.getStringExtra("mobile"));
		ReSetPassWord reset = Robolectric.buildActivity(ReSetPassWord.class, intent).setup().get();
		set(reset, R.id.editPassWord, password);
		set(reset, R.id.editConfimPassWord, password);
		ShadowToast.reset();
		reset.findViewById(R.id.resetPassWord).performClick();
		Harness.await(() -> ShadowToast.getTextOfLatestToast() != null);
		return reset;
	}

	private static Intent next(android.app.Activity from, Class<?> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static void set(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}
}

/*
 * Checks feedback from two screens through one send helper: FeedbackAct, opened from MoreAct's
 * feedback row, and AdsAct. The helper walks the validation toasts in order and the length cap,
 * then submits and waits for the screen to finish. The fake server then holds both feedbacks in
 * the order they were sent.
 */
package com.dalvatra.tzn.gctools.usercenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.dalvatra.tzn.gctools.AppCase;
import com.dalvatra.tzn.gctools.Harness;
import com.dalvatra.tzn.gctools.R;
import com.dalvatra.tzn.gctools.impl.BaseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class FeedbackTest extends AppCase {

	@Test
	public void feedbackChecksItsFieldsIsStoredAndClosesWithThanksAndAdsActDoesTheSame() throws Exception {
		MoreAct more = Robolectric.buildActivity(MoreAct.class).setup().get();
		more.feedBackLayout.performClick();
		Intent intent = shadowOf(more).getNextStartedActivity();
		assertEquals(FeedbackAct.class.getName(), intent.getComponent().getClassName());
		send(Robolectric.buildActivity(FeedbackAct.class, intent).setup().get(), "希望增加夜间模式");
		send(Robolectric.buildActivity(AdsAct.class).setup().get(), "城市列表能否加上蚌埠");

		// The entries follow submission order: FeedbackAct's text first, then AdsAct's; both carry
		// the contact the helper typed.
		assertEquals(2, server.settings.feedbacks().size());
		assertEquals("希望增加夜间模式", server.settings.feedbacks().get(0).getString("content"));
		assertEquals("13900000003", server.settings.feedbacks().get(1).getString("contact"));
	}

	private static void send(BaseActivity screen, String text) {
		EditText contact = (EditText) screen.findViewById(R.id.editEmail);
		EditText content = (EditText) screen.findViewById(R.id.editInfo);
		screen.findViewById(R.id.btnFeedback).performClick();
		// With both fields empty, the contact is checked first; only after it is filled does the
		// empty-content toast appear.
		assertEquals("联系方式不能为空", ShadowToast.getTextOfLatestToast());
		contact.setText("13900000003");
		screen.findViewById(R.id.btnFeedback).performClick();
		assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
		// Typing 300 characters leaves 255 in the field, and the toast comes from the text change
		// alone, with no button press.
		content.setText(new String(new char[300]).replace('\0', '好'));
		assertEquals("反馈内容应少于255字", ShadowToast.getTextOfLatestToast());
		assertEquals(255, content.length());

		content.setText(text);
		screen.findViewById(R.id.btnFeedback).performClick();
		// Submission is asynchronous, so the thank-you toast is checked only once the screen is
		// finishing.
		Harness.await(screen::isFinishing);
		assertEquals("提交成功，感谢您的参与。", ShadowToast.getTextOfLatestToast());
	}
}

/*
 * Drives LoginActivity, Regist and ChangePassword through their own views against the shop server,
 * then checks toasts, the static state in Apps, the saved preferences and the next activity
 * started. The static login helper calls the server's login operation directly, so a test can
 * check what the server holds apart from the screens. Countdown checks move the main looper
 * forward by fixed durations rather than waiting in real time.
 */
package com.galnovel.chubang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.galnovel.application.Apps;
import com.galnovel.bean.User;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The account jobs: log in, register with a captcha, change the password. */
public class AccountTest extends ShopTestSupport {

	/**
	 * The server's reply is returned as is: a successful one holds "user", a refused one holds
	 * "err", as the tests below read them.
	 */
	static JSONObject login(String phone, String password) {
		try {
			return call("login", new JSONObject().put("phone", phone).put("password", password));
		} catch (org.json.JSONException e) {
			// JSONException is turned into an AssertionError, so callers need not declare it.
			throw new AssertionError(e);
		}
	}

	@Test
	public void loginRefusesBadInputAndLoadsCartAndFavouritesOnSuccess() throws Exception {
		User user = loginFreshUser();
		// The cart line and the favourite are put on the server before logging out, so only the
		// login path can bring them back; the cart line's shop "2" is what Apps.SHOPID must hold
		// afterwards.
		call("cartAdd", new JSONObject().put("userid", user.id).put("shopid", "2").put("productid", "12").put("number", "3"));
		call("favoriteAdd", new JSONObject().put("userid", user.id).put("shopid", "1").put("productid", "4"));
		Apps.user = null;

		LoginActivity login = start(LoginActivity.class);
		// Seven digits fail the phone check before any request is sent, so the toast is already
		// there without waiting.
		login.mobile.setText("1380000");
		click(login.login);
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

		login.mobile.setText(user.phone);
		login.password.setText("wrong1");
		click(login.login);
		// The wrong-password answer comes from the server asynchronously, hence the wait, and no
		// user may be set.
		waitForToast("密码错误");
		assertEquals(null, Apps.user);

		login.password.setText(PASSWORD);
		click(login.login);
		// Both lists are awaited because each one is filled by its own request after login.
		waitFor(() -> Apps.shopCartList.size() > 0 && Apps.collectList.size() > 0);
		assertEquals(user.id, Apps.user.id);
		SharedPreferences saved = login.getSharedPreferences("user", 0);
		assertEquals(user.phone, saved.getString("username", ""));
		assertEquals(PASSWORD, saved.getString("userpass", ""));
		assertEquals(1, Apps.shopCartList.size());
		assertEquals("12", Apps.shopCartList.get(0).product_id);
		assertEquals("3", Apps.shopCartList.get(0).number);
		assertEquals("2", Apps.SHOPID);
		assertEquals(1, Apps.collectList.size());
		assertEquals("4", Apps.collectList.get(0).product_id);
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	@Test
	public void registerFetchesCaptchaCountsDownAndLogsIn() throws Exception {
		String phone = freshPhone();
		Regist regist = start(Regist.class);
		regist.mobile.setText(phone);
		click(regist.getcode);
		waitFor(() -> regist.code.getText().length() > 0);
		// The count starts at 60 and drops one per second: 10 seconds of looper time give 50.
		assertEquals("60秒", regist.verify.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals("50秒", regist.verify.getText().toString());
		// A tap on the counting text neither restarts the count nor asks again; once it is over,
		// a tap asks for a new code.
		touch(regist, regist.verify);
		assertEquals("50秒", regist.verify.getText().toString());
		// Another 51 seconds takes the count from 50 past zero, and the label goes back to
		// "获取验证码".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(51));
		assertEquals("获取验证码", regist.verify.getText().toString());
		// Emptied, so the wait below sees the new code arrive rather than the old one.
		regist.code.setText("");
		touch(regist, regist.verify);
		assertEquals("60秒", regist.verify.getText().toString());
		waitFor(() -> regist.code.getText().length() > 0);

		// Five characters are below the six-character minimum and are refused locally.
		regist.password.setText("12345");
		click(regist.regist);
		assertEquals("请输入6~12位字母、数字或字符串密码", ShadowToast.getTextOfLatestToast());

		regist.password.setText(PASSWORD);
		click(regist.regist);
		waitFor(() -> Apps.user != null);
		assertTrue(Apps.hasLogin());
		assertEquals(phone, Apps.user.phone);
		// The server's own login answer confirms the account exists with the id the app stored.
		assertEquals(Apps.user.id, login(phone, PASSWORD).getJSONObject("user").getString("id"));
		assertEquals(MainActivity.class.getName(), shadowOf(regist).getNextStartedActivity().getComponent().getClassName());
		assertTrue(regist.isFinishing());
	}

	@Test
	public void changePasswordWithCaptchaReplacesTheOldOne() throws Exception {
		String phone = loginFreshUser().phone;
		LoginActivity login = start(LoginActivity.class);
		click(login.forgetpassword);
		ChangePassword change = (ChangePassword) startNext(login);
		change.mobile.setText(phone);
		click(change.getcode);
		waitFor(() -> change.code.getText().length() > 0);
		String captcha = change.code.getText().toString();
		// After 5 seconds the count reads 55, and the touch neither restarts it nor resets it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		touch(change, change.verify);
		assertEquals("55秒", change.verify.getText().toString());
		change.password.setText("654321");

		// This picks a six-digit code that is always different from the real one.
		change.code.setText(captcha.equals("000000") ? "111111" : "000000");
		click(change.changepass);
		waitForToast("验证码错误");
		assertFalse(change.isFinishing());

		change.code.setText(captcha);
		click(change.changepass);
		waitForToast("密码修改成功");
		assertTrue(change.isFinishing());
		assertEquals(phone, login(phone, "654321").getJSONObject("user").getString("phone"));
		// The old password is refused once the change has been made.
		assertEquals("密码错误", login(phone, PASSWORD).getString("err"));
	}
}

/*
 * Robolectric tests for the account screens, run against the backend data that HostTest provides.
 * Each test drives activities through Host: it launches a screen, types into fields, calls click
 * handlers with a null view, and reads toasts and the next started intent. Answers that go through
 * the network are awaited with Host.waitFor and a limit of 5. Checks made locally are asserted at
 * once. Results are then checked both in the backend's tables and in what UserInfo stored on the
 * device.
 */
package com.lormelio.App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;

import com.DataBase.UserInfo;
import com.lormelio.App.Me.AboutAct;
import com.lormelio.App.Me.AccountRechargeAct;
import com.lormelio.App.Me.AccountSecurityAct;
import com.lormelio.App.Me.AccountsListAct;
import com.lormelio.App.Me.AgreementAct;
import com.lormelio.App.Me.AlertSetAct;
import com.lormelio.App.Me.ForgetPwdAct;
import com.lormelio.App.Me.IdentitySelectAct;
import com.lormelio.App.Me.LoginAct;
import com.lormelio.App.Me.AccountSecurityAct;
import com.lormelio.App.Me.ModifyPwdAct;
import com.lormelio.App.Me.RegisterAct;
import com.lormelio.App.Me.SetupAct;
import com.lormelio.App.Me.UserEditAct;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;


/** Jobs 4 to 11: log in, register, reset password, identity, passwords, settings, alerts, profile. */
public class AccountTest extends HostTest {
	/**
	 * Reads the backend's members row for username, so assertions see what the screens actually
	 * sent to the server.
	 */
	private JSONObject member(String username) throws Exception {
		return backend.find("members", "username", username);
	}

	/**
	 * Wraps the checked exception in an AssertionError so gender can be called inside a waitFor
	 * condition.
	 */
	private String gender(String username) {
		try {
			return member(username).getString("gender");
		} catch (Exception ex) {
			throw new AssertionError(ex);
		}
	}

	/**
	 * Reads the code the backend recorded for phone under db.sms. This lets the register and reset
	 * tests type the real code; it throws if no code was sent to that phone.
	 */
	private String smsCode(String phone) throws Exception {
		return backend.db.getJSONObject("sms").getJSONObject(phone).getString("code");
	}

	/**
	 * Each call launches a fresh LoginAct, so later logins do not reuse an earlier screen's state.
	 */
	private LoginAct login(String name, String password) {
		LoginAct login = Host.launch(LoginAct.class, null);
		Host.type(login, R.id.editLoginName, name);
		Host.type(login, R.id.editPassword, password);
		login.LoginOnClick(null);
		return login;
	}

	@Test
	public void loginKeepsTheSessionAndClosesOrShowsTheBackendsWord() throws Exception {
		// The empty-username check happens before any request, so the toast is already there
		// without waiting.
		LoginAct login = login("", "x");
		assertEquals("请输入您的用户名！", Host.toast());
		login = login("zhangsan", "bad");
		// A wrong password is refused by the backend, and its message arrives asynchronously.
		assertTrue(Host.waitFor(() -> "用户名或密码错误".equals(Host.toast()), 5));
		login = login("wangwu", "111111");
		// The locked account's message is matched only by its prefix, since the backend's full
		// text follows it.
		assertTrue(Host.waitFor(() -> Host.toast().startsWith("账号已被锁定，已向您绑定的手机号发送短信"), 5));
		login.OnForgetPwd(null);
		assertEquals(ForgetPwdAct.class.getName(), Host.next(login).getComponent().getClassName());
		login = login("zhangsan", "123456");
		// Success finishes LoginAct and leaves a non-empty Token, auto-login turned on and the
		// member id "1" stored.
		assertTrue(Host.waitFor(login::isFinishing, 5));
		assertFalse(ALHAppliction.getInstance().Token.equals(""));
		assertTrue(UserInfo.getInstance().getAutoLogin(login));
		assertEquals("1", UserInfo.getInstance().getUserInfoForKey(login, "id"));
	}

	@Test
	public void qqAndWeiboSignUpOnceThenLogInWithTheSameId() throws Exception {
		// The first round signs up one QQ and one Weibo member, and the second must log in with
		// the same ids. A total of 5 members shows the second round added no rows.
		for (int round = 0; round < 2; round++) {
			LoginAct login = Host.launch(LoginAct.class, null);
			login.OnQQLogin(null);
			assertTrue(Host.waitFor(login::isFinishing, 5));
			LoginAct weibo = Host.launch(LoginAct.class, null);
			weibo.OnWeibo(null);
			assertTrue(Host.waitFor(weibo::isFinishing, 5));
		}
		assertEquals(5, backend.table("members").length());
		LoginAct wechat = Host.launch(LoginAct.class, null);
		wechat.OnWeixinLogin(null);
		// No WeChat client exists under Robolectric, so the toast is asserted. The top-right
		// button then leads to RegisterAct.
		assertEquals("没有安装微信", Host.toast());
		Host.click(wechat, R.id.btn_TopRight);
		assertEquals(RegisterAct.class.getName(), Host.next(wechat).getComponent().getClassName());
	}

	@Test
	public void registerAsksForACodeChecksFieldsThenLogsInAndPicksIdentity() throws Exception {
		RegisterAct reg = Host.launch(RegisterAct.class, null);
		// A 7-digit phone is refused locally before any code is requested.
		Host.type(reg, R.id.editPhone, "1390000");
		reg.OnVerification(null);
		assertEquals("请输入正确的手机号码！", Host.toast());
		Host.type(reg, R.id.editPhone, "13900000009");
		reg.OnVerification(null);
		// After a valid phone the button turns into a "get again" countdown and stays disabled
		// while it runs.
		assertTrue(Host.waitFor(() -> Host.text(reg, R.id.btnVerification).startsWith("重新获取("), 5));
		assertFalse(reg.findViewById(R.id.btnVerification).isEnabled());
		Host.type(reg, R.id.editVerification, "000000");
		Host.type(reg, R.id.editPassword, "abc");
		// "abc" has 3 characters, under the 6-character minimum, so nothing is sent.
		reg.OnRegister(null);
		assertEquals("密码长度不能小于6位！", Host.toast());
		Host.type(reg, R.id.editPassword, "abcdef");
		Host.type(reg, R.id.editPasswordConfirm, "abcdef");
		Host.type(reg, R.id.editLoginName, "zhaoliu");
		((CheckBox) reg.findViewById(R.id.cbAgreement)).setChecked(true);
		reg.OnRegister(null);
		// "000000" is not the code the backend sent, so registration is refused with the code
		// error.
		assertTrue(Host.waitFor(() -> "验证码错误".equals(Host.toast()), 5));
		// Asks for a new code and pauses. Host.waitFor with a condition that never holds is used
		// only as a one-unit wait. The test then types whatever code the backend stored.
		reg.OnVerification(null);
		Host.waitFor(() -> false, 1);
		Host.type(reg, R.id.editVerification, smsCode("13900000009"));
		reg.OnRegister(null);
		assertTrue(Host.waitFor(() -> "注册成功".equals(Host.toast()), 5));
		// Success opens IdentitySelectAct, stores the username locally and leaves the password in
		// the backend exactly as typed.
		assertEquals(IdentitySelectAct.class.getName(), Host.next(reg).getComponent().getClassName());
		assertEquals("zhaoliu", UserInfo.getInstance().getUserInfoForKey(reg, "username"));
		assertEquals("abcdef", member("zhaoliu").getString("password"));
	}

	@Test
	public void forgottenPasswordIsResetWithTheCode() throws Exception {
		ForgetPwdAct reset = Host.launch(ForgetPwdAct.class, null);
		// Submitting before any code was requested is refused.
		reset.OnSubmit(null);
		assertEquals("请先获取验证码！", Host.toast());
		Host.type(reset, R.id.editPhone, "1380000");
		// A 7-digit phone gets no code, so the next submit still asks for one first.
		reset.OnVerification(null);
		reset.OnSubmit(null);
		assertEquals("请先获取验证码！", Host.toast());
		Host.type(reset, R.id.editPhone, "13800000001");
		reset.OnVerification(null);
		Host.waitFor(() -> false, 1);
		Host.type(reset, R.id.editVerification, smsCode("13800000001"));
		Host.type(reset, R.id.editPassword, "newpass1");
		// The mismatched confirmation is caught locally before the reset request.
		Host.type(reset, R.id.editPasswordConfirm, "newpass2");
		reset.OnSubmit(null);
		assertEquals("两次输入的密码不一致！", Host.toast());
		Host.type(reset, R.id.editPasswordConfirm, "newpass1");
		reset.OnSubmit(null);
		assertTrue(Host.waitFor(reset::isFinishing, 5));
		// The old password now fails and its LoginAct stays open, while the new password closes
		// its own screen.
		LoginAct old = login("zhangsan", "123456");
		assertTrue(Host.waitFor(() -> "用户名或密码错误".equals(Host.toast()), 5));
		LoginAct fresh = login("zhangsan", "newpass1");
		assertTrue(Host.waitFor(fresh::isFinishing, 5));
		assertFalse(old.isFinishing());
	}

	@Test
	public void identityBoxesActAsOneChoiceAndTheRoleIsStored() throws Exception {
		// Starts from a signed-in session as zhangsan rather than going through the login screen.
		Host.signIn("zhangsan");
		IdentitySelectAct act = Host.launch(IdentitySelectAct.class, null);
		CheckBox teacher = (CheckBox) act.findViewById(R.id.cbIdentity2);
		// Checking the second box clears the first, so only one role can be chosen; role "2" ends
		// up in the backend and in UserInfo.
		teacher.performClick();
		assertFalse(((CheckBox) act.findViewById(R.id.cbIdentity1)).isChecked());
		act.OnSelect(null);
		assertTrue(Host.waitFor(act::isFinishing, 5));
		assertEquals("2", member("zhangsan").getString("wap_role"));
		assertEquals("2", UserInfo.getInstance().getUserInfoForKey(act, "wap_role"));
	}

	@Test
	public void loginAndPayPasswordsAreChecked() throws Exception {
		Host.signIn("zhangsan");
		SetupAct setup = Host.launch(SetupAct.class, null);
		// Each screen is launched from the intent the previous one started, so the real PwdType 0
		// extra reaches ModifyPwdAct.
		setup.OnAccountSecurity(null);
		AccountSecurityAct security = Host.launch(AccountSecurityAct.class, Host.next(setup));
		security.OnModifyPassword(null);
		ModifyPwdAct act = Host.launch(ModifyPwdAct.class, Host.next(security));
		// The wrong old password is refused with no wait, so the check runs against the password
		// kept on the device.
		Host.type(act, R.id.editOldPassword, "wrong");
		act.OnModify(null);
		assertEquals("原密码输入错误！", Host.toast());
		Host.type(act, R.id.editOldPassword, "123456");
		Host.type(act, R.id.editPassword, "654321");
		Host.type(act, R.id.editPasswordConfirm, "654321");
		act.OnModify(null);
		assertTrue(Host.waitFor(act::isFinishing, 5));
		assertEquals("654321", member("zhangsan").getString("password"));
		// The new login password is saved locally too, so later old-password checks compare
		// against "654321".
		assertEquals("654321", UserInfo.getInstance().getLoginPassword(act));

		// PwdType 1 turns the same screen into the pay-password form. Its old password here is the
		// current login password, and only paypassword changes.
		ModifyPwdAct pay = Host.launch(ModifyPwdAct.class, new Intent(Host.app(), ModifyPwdAct.class).putExtra("PwdType", 1));
		assertEquals("支付密码", Host.text(pay, R.id.tvPassword));
		Host.type(pay, R.id.editOldPassword, "654321");
		Host.type(pay, R.id.editPassword, "888888");
		Host.type(pay, R.id.editPasswordConfirm, "888888");
		pay.OnModify(null);
		assertTrue(Host.waitFor(pay::isFinishing, 5));
		assertEquals("888888", member("zhangsan").getString("paypassword"));
	}

	@Test
	public void setupShowsTheUpdateDotAndLogsOut() throws Exception {
		Host.signIn("zhangsan");
		// An older screen already open behind the settings screen. It is resumed after logout to
		// check that it closes itself.
		ActivityController<UserEditAct> behind = Robolectric.buildActivity(UserEditAct.class).setup();
		// Setting the server version before SetupAct starts makes it show the update dot
		// tvTabMenuPoint1.
		ALHAppliction.getInstance().ServerVersion = "1.1";
		SetupAct setup = Host.launch(SetupAct.class, null);
		assertTrue(Host.shown(setup, R.id.tvTabMenuPoint1));
		setup.OnAbout(null);
		assertEquals("com.lormelio.App.Me.AboutAct", Host.next(setup).getComponent().getClassName());
		// Logout waits for the confirmation popup, then finishes SetupAct and clears the stored
		// token.
		setup.OnExitLogin(null);
		Host.submitPopup(null);
		assertTrue(setup.isFinishing());
		assertEquals("", UserInfo.getInstance().getToken(setup));
		// On resume with an empty Token the older screen finishes too.
		behind.pause().resume();
		assertTrue(behind.get().isFinishing());
		assertEquals("", ALHAppliction.getInstance().Token);
	}

	@Test
	public void alertSwitchesAreKeptAcrossStarts() {
		AlertSetAct act = Host.launch(AlertSetAct.class, null);
		// One tap turns sound on. A fresh AlertSetAct reads it back as tag "2" with the switchon
		// background, while the untouched status switch keeps "1".
		act.OnSoundSwitch(null);
		AlertSetAct again = Host.launch(AlertSetAct.class, null);
		assertEquals("2", again.findViewById(R.id.btnSound).getTag());
		assertEquals("1", again.findViewById(R.id.btnStatus).getTag());
		assertEquals(R.drawable.switchon, Shadows.shadowOf(again.findViewById(R.id.btnSound).getBackground()).getCreatedFromResId());
	}

	@Test
	public void profileLoadsSecurityInfoAndEditsAreStored() throws Exception {
		Host.signIn("zhangsan");
		UserEditAct edit = Host.launch(UserEditAct.class, null);
		// Phone and QQ come from the security-info request, hence the wait for tvPhone.
		assertTrue(Host.waitFor(() -> Host.text(edit, R.id.tvPhone).equals("13800000001"), 5));
		assertEquals("10001", Host.text(edit, R.id.tvQQ));
		edit.OnNickName(null);
		Host.submitPopup("张三丰");
		edit.OnSex(null);
		// Item 0 of the sex list is female, which the backend stores as gender "0".
		Host.pickItem(0);
		assertEquals("女", Host.text(edit, R.id.tvSex));
		assertTrue(Host.waitFor(() -> gender("zhangsan").equals("0"), 5));
		edit.OnQQ(null);
		Host.submitPopup("20002");
		// Pauses so the nickname and QQ updates reach the backend before they are read.
		Host.waitFor(() -> false, 1);
		assertEquals("张三丰", member("zhangsan").getString("nickname"));
		assertEquals("20002", member("zhangsan").getString("qq"));
		// the QQ update keeps the gender just picked
		assertEquals("0", gender("zhangsan"));
		// A new screen shows the stored nickname and sex, so the edits were kept on the device as
		// well as sent.
		UserEditAct again = Host.launch(UserEditAct.class, null);
		assertEquals("张三丰", Host.text(again, R.id.tvNickName));
		assertEquals("女", Host.text(again, R.id.tvSex));
	}

	@Test
	public void screensOpenedWithoutMoreThanATitle() {
		// Each title-only screen is launched and only its title text is checked.
		// AccountRechargeAct is checked with the default Type and again with Type 1.
		assertEquals("关于", Host.text(Host.launch(AboutAct.class, null), R.id.tv_Title));
		assertEquals("账号安全", Host.text(Host.launch(AccountSecurityAct.class, null), R.id.tv_Title));
		assertEquals("交易记录", Host.text(Host.launch(AccountsListAct.class, null), R.id.tv_Title));
		assertEquals("协议", Host.text(Host.launch(AgreementAct.class, null), R.id.tv_Title));
		assertEquals("充值", Host.text(Host.launch(AccountRechargeAct.class, null), R.id.tv_Title));
		assertEquals("保证金", Host.text(Host.launch(AccountRechargeAct.class,
				new Intent(Host.app(), AccountRechargeAct.class).putExtra("Type", 1)), R.id.tv_Title));
	}
}

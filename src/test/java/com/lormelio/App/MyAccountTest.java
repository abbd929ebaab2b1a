/*
 * Robolectric tests for the member's account screens, each run signed in as zhangsan against the
 * fresh seed, except where a test signs in again. They cover account shortcuts and orders, bank
 * card binding, withdrawal, order detail, gold history, and demands and services by role. The
 * screens load from the backend on background threads, so most checks wait with Host.waitFor. They
 * then assert on rows, texts, toasts and the next started intent, and after a write they read the
 * backend tables back.
 */
package com.lormelio.App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.DataBase.UserInfo;
import com.lormelio.App.Community.DemandAct;
import com.lormelio.App.Me.BankCardAct;
import com.lormelio.App.Me.MyAccountAct;
import com.lormelio.App.Me.MyGoldAct;
import com.lormelio.App.Me.MyServiceAct;
import com.lormelio.App.Me.OrderInfoAct;
import com.lormelio.App.Me.WithdrawalsAct;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;


/** Jobs 12 to 17: my account, bank card, withdrawal, order detail, my gold, my demands and services. */
public class MyAccountTest extends HostTest {
	@Before
	public void setUp() throws Exception {
		// JUnit runs the superclass @Before first, so the backend is already up when the member is
		// signed in.
		Host.signIn("zhangsan");
	}


	private static String started(android.app.Activity a) {
		// The class name relative to the package, for example ".Me.BankCardAct".
		return Host.next(a).getComponent().getShortClassName();
	}

	@Test
	public void accountTabsListOrdersFilterByStatusAndOpenLinks() {
		MyAccountAct act = Host.launch(MyAccountAct.class, null);
		// Each handler is called with a null view, and Host.next consumes one started intent per
		// call, so the assertions follow the clicks one for one.
		act.OnBankCard(null);
		assertEquals(".Me.BankCardAct", started(act));
		act.OnBail(null);
		Intent bail = Host.next(act);
		assertEquals(1, bail.getIntExtra("Type", 0));
		act.OnPayPassword(null);
		assertEquals(1, Host.next(act).getIntExtra("PwdType", 0));
		act.OnWithdrawals(null);
		assertEquals(".Me.WithdrawalsAct", started(act));
		act.OnOrderList(null);
		assertEquals(".Me.AccountsListAct", started(act));

		act.OnTabSwitch(act.findViewById(R.id.btnMenu2));
		ListView list = (ListView) act.findViewById(R.id.lvList);
		// The second tab loads three orders.
		assertTrue(Host.waitFor(() -> Host.rows(list) == 3, 5));
		assertTrue(Host.shown(act, R.id.btn_TopRight));
		act.topRightOnClick(null);
		ViewGroup menu = (ViewGroup) act.popupView;
		// The filter popup has 11 children. Clicking child 2 filters the list down to one order.
		assertEquals(11, menu.getChildCount());
		menu.getChildAt(2).performClick();
		assertTrue(Host.waitFor(() -> Host.rows(list) == 1, 5));
		// Position 1 is the first data row after the header, the order with id "501".
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent detail = Host.next(act);
		assertEquals(OrderInfoAct.class.getName(), detail.getComponent().getClassName());
		assertEquals("501", detail.getStringExtra("id"));
	}

	@Test
	public void bankCardIsPickedCheckedAndBound() throws Exception {
		BankCardAct act = Host.launch(BankCardAct.class, null);
		// Submitting before a bank is picked gives the first validation toast.
		act.OnSubmit(null);
		assertEquals("请选择银行！", Host.toast());
		act.OnBackList(null);
		// The bank list loads in the background, so the test waits for its dialog before picking
		// item 1.
		assertTrue(Host.waitFor(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null, 5));
		Host.pickItem(1);
		assertEquals("中国建设银行", Host.text(act, R.id.tvBank));
		// A five-digit number is rejected. The 16-digit number with a holder name is bound and
		// stored in the backend.
		Host.type(act, R.id.editAccount, "62220");
		act.OnSubmit(null);
		assertEquals("请填写正确的银行卡号！", Host.toast());
		Host.type(act, R.id.editAccount, "6222000011112222");
		Host.type(act, R.id.editAccountName, "张三");
		act.OnSubmit(null);
		assertTrue(Host.waitFor(act::isFinishing, 5));
		assertEquals("银行卡绑定成功", Host.toast());
		assertEquals("6222000011112222", backend.table("bankcards").getJSONObject(0).getString("card_num"));
	}

	@Test
	public void withdrawalNeedsACardAnAmountAndTheBalance() throws Exception {
		WithdrawalsAct none = Host.launch(WithdrawalsAct.class, null);
		// The seed member has no card, so the screen toasts as it opens, and submitting repeats
		// that toast.
		assertTrue(Host.waitFor(() -> "请先添加您的银行卡！".equals(Host.toast()), 5));
		none.OnSubmit(null);
		assertEquals("请先添加您的银行卡！", Host.toast());
		// A card for member id 1 is written straight into the backend table, so the next screen
		// finds it.
		backend.table("bankcards").put(new JSONObject().put("id", "9").put("member_id", "1")
				.put("card_type", "中国银行").put("card_num", "6217001").put("card_name", "张三"));

		WithdrawalsAct act = Host.launch(WithdrawalsAct.class, null);
		// The seed balance is 200.00.
		assertEquals("¥200.00元", Host.text(act, R.id.tvBalance));
		assertTrue(Host.waitFor(() -> Host.text(act, R.id.tvNum).equals("6217001"), 5));
		act.OnSubmit(null);
		assertEquals("请输入需要提现的金额！", Host.toast());
		// 250 exceeds the 200.00 balance. "." counts as no amount. 50 is accepted, leaving 200.00
		// − 50 = 150.00 in the backend and on screen.
		Host.type(act, R.id.editMoney, "250");
		Host.type(act, R.id.editBank, "中国银行海淀支行");
		act.OnSubmit(null);
		assertEquals("余额不足！", Host.toast());
		Host.type(act, R.id.editMoney, ".");
		act.OnSubmit(null);
		assertEquals("请输入需要提现的金额！", Host.toast());
		Host.type(act, R.id.editMoney, "50");
		act.OnSubmit(null);
		assertTrue(Host.waitFor(act::isFinishing, 5));
		assertEquals("提现申请提交成功", Host.toast());
		assertEquals("150.00", backend.find("members", "id", "1").getString("balance"));
		assertEquals("¥150.00元", Host.text(Host.launch(WithdrawalsAct.class, null), R.id.tvBalance));
	}

	@Test
	public void orderDetailShowsFieldsHistoryProductsAndComments() {
		OrderInfoAct act = Host.launch(OrderInfoAct.class, new Intent(Host.app(), OrderInfoAct.class).putExtra("id", "500"));
		// Order 500's detail loads in the background. Its lists then hold 2 history rows, 1
		// product and 2 comments.
		assertTrue(Host.waitFor(() -> Host.text(act, R.id.tvOrderNum).equals("订单号:NO20261101"), 5));
		assertEquals("收件人:张三", Host.text(act, R.id.tvName));
		assertEquals("支付时间:2026-11-01 12:05:00", Host.text(act, R.id.tvPayTime));
		assertEquals(2, Host.rows((ListView) act.findViewById(R.id.lvHistory)));
		assertEquals(1, Host.rows((ListView) act.findViewById(R.id.lvProducts)));
		assertEquals(2, Host.rows((ListView) act.findViewById(R.id.lvComments)));
	}

	@Test
	public void goldShowsTheTotalPagesHistoryAndThePromotionCode() {
		MyGoldAct act = Host.launch(MyGoldAct.class, null);
		com.lormelio.App.Control.XListView list = (com.lormelio.App.Control.XListView) act.findViewById(R.id.lvList);
		// The first page holds 10 rows. Loading more appends 2, for 12, and a refresh goes back to
		// the first page of 10.
		assertTrue(Host.waitFor(() -> Host.rows(list) == 10, 5));
		assertEquals("金币120", Host.text(act, R.id.btn_TopRight));
		list.startLoadMore();
		assertTrue(Host.waitFor(() -> Host.rows(list) == 12, 5));
		list.startRefresh();
		assertTrue(Host.waitFor(() -> Host.rows(list) == 10, 5));
		act.OnSpread(null);
		android.app.Dialog popup = ShadowDialog.getLatestDialog();
		// The promotion popup shows the code in editInfo and hides its cancel button.
		assertEquals("R1", ((android.widget.TextView) popup.findViewById(R.id.editInfo)).getText().toString());
		assertEquals(View.GONE, popup.findViewById(R.id.btnCancel).getVisibility());
	}

	@Test
	public void myDemandsByStatusGoOnAndOffShelfAndOpen() throws Exception {
		// a member with no services: a pull ends on the empty answer
		MyServiceAct none = Host.launch(MyServiceAct.class, new Intent(Host.app(), MyServiceAct.class).putExtra("role", "2"));
		com.lormelio.App.Control.XListView empty = (com.lormelio.App.Control.XListView) none.findViewById(R.id.lvList);
		empty.startRefresh();
		// The pull ends when the header content hides.
		assertTrue(Host.waitFor(() -> !Host.shown(none, R.id.xlistview_header_content), 5));

		MyServiceAct act = Host.launch(MyServiceAct.class, new Intent(Host.app(), MyServiceAct.class).putExtra("role", "1"));
		ListView list = (ListView) act.findViewById(R.id.lvList);
		// Role 1 lists 8 demands for zhangsan, and the second tab narrows them to 2.
		assertTrue(Host.waitFor(() -> Host.rows(list) == 8, 5));
		act.OnTabSwitch(act.findViewById(R.id.btnMenu2));
		assertTrue(Host.waitFor(() -> Host.rows(list) == 2, 5));
		View row = list.getChildAt(1);
		assertEquals("上架", ((android.widget.TextView) row.findViewById(R.id.tvStatus)).getText().toString());
		// The status action puts demand 121 back on the shelf, which sets its status to "1" in the
		// backend.
		row.findViewById(R.id.tvStatus).performClick();
		assertTrue(Host.waitFor(() -> "上架成功".equals(Host.toast()), 5));
		assertEquals("1", backend.find("demands", "id", "121").getString("status"));
		row.findViewById(R.id.tvAgreement).performClick();
		assertEquals(".Me.AgreementAct", started(act));
		row.findViewById(R.id.tvBid).performClick();
		assertEquals(".Me.BidListAct", started(act));
		list.performItemClick(row, 1, 1);
		assertEquals(DemandAct.class.getName(), Host.next(act).getComponent().getClassName());

		// Signed in as lisi, role 2 lists five services, and the top-right action starts a screen
		// with roleType 1.
		Host.signIn("lisi");
		MyServiceAct services = Host.launch(MyServiceAct.class, new Intent(Host.app(), MyServiceAct.class).putExtra("role", "2"));
		assertTrue(Host.waitFor(() -> Host.rows((ListView) services.findViewById(R.id.lvList)) == 5, 5));
		services.topRightOnClick(null);
		assertEquals(1, Host.next(services).getIntExtra("roleType", 0));
	}
}

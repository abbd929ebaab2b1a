/*
 * Robolectric tests for the demand and open-class detail screens, the publish form and the camera
 * screen. Detail screens are opened with an aCellEntity built from the backend's demand record.
 * Actions go through their click handlers, and popups, pickers and activity results are answered
 * through Host and Robolectric shadows. Each result is checked both on screen and in the backend's
 * tables.
 */
package com.lormelio.App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.ListView;

import com.lormelio.App.Adapter.aCellEntity;
import com.lormelio.App.Common.CaptureAct;
import com.lormelio.App.Community.DemandAct;
import com.lormelio.App.Community.OpenClassAct;
import com.lormelio.App.Community.PublicServiceAct;
import com.lormelio.App.Community.SearchCommunityAct;
import com.lormelio.App.Me.LoginAct;
import com.lormelio.App.Message.PrivateMessageAct;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;


/** Jobs 18, 19, 20 and 33: demand and open-class details, publishing, the camera. */
public class DetailTest extends HostTest {
	/**
	 * Puts the backend's v1/demand/<id> answer into the "Entity" extra, the way a list row hands a
	 * demand to its detail screen.
	 */
	private static Intent open(Class<?> cls, String demandId) throws Exception {
		return new Intent(Host.app(), cls).putExtra("Entity", Host.entity("v1/demand/" + demandId));
	}

	@Test
	public void ownerAddsARemarkSeesRecommendedAndDeletes() throws Exception {
		Host.signIn("zhangsan");
		// Demand 101 belongs to zhangsan, so the owner's bar llSelf is shown and its price reads
		// as "¥20".
		DemandAct act = Host.launch(DemandAct.class, open(DemandAct.class, "101"));
		assertEquals("答疑需求详情", Host.text(act, R.id.tv_Title));
		assertEquals("¥20", Host.text(act, R.id.tvPrice));
		assertTrue(Host.shown(act, R.id.llSelf));
		act.OnRemark(null);
		// An empty remark is refused locally and never sent.
		Host.submitPopup("");
		assertEquals("请填写需要补充的说明！", Host.toast());
		act.OnRemark(null);
		Host.submitPopup("周末可约");
		assertTrue(Host.waitFor(() -> "提交成功".equals(Host.toast()), 5));
		// The remark becomes the first entry of the demand's explains array.
		assertEquals("周末可约", backend.find("demands", "id", "101").getJSONArray("explains").getJSONObject(0).getString("content"));

		act.OnTabSelect(act.findViewById(R.id.btnMenu2));
		ListView list = (ListView) act.findViewById(R.id.lvList);
		// The second tab loads the recommended list, which holds 3 rows for this demand.
		assertTrue(Host.waitFor(() -> Host.rows(list) == 3, 5));

		act.OnDelete(null);
		// Deletion waits for the confirmation popup. The screen then closes and the demand is gone
		// from the backend.
		Host.submitPopup(null);
		assertTrue(Host.waitFor(act::isFinishing, 5));
		assertNull(backend.find("demands", "id", "101"));
	}

	@Test
	public void othersMessageTheOwnerAndTrialNeedsLogin() throws Exception {
		DemandAct guest = Host.launch(DemandAct.class, open(DemandAct.class, "101"));
		// Without a session the trial button shows the login-required toast and starts LoginAct.
		guest.OnTestApplication(null);
		assertEquals("该功能需要登录后才能使用！", Host.toast());
		assertEquals(LoginAct.class.getName(), Host.next(guest).getComponent().getClassName());

		Host.signIn("lisi");
		DemandAct act = Host.launch(DemandAct.class, open(DemandAct.class, "101"));
		assertTrue(Host.shown(act, R.id.btnPrivateMessage));
		act.OnPrivateMessage(null);
		Intent chat = Host.next(act);
		assertEquals(PrivateMessageAct.class.getName(), chat.getComponent().getClassName());
		assertEquals("1@chat.example", chat.getStringExtra("id"));
	}

	@Test
	public void openClassShowsTrialAndSignImageListenersAndSimilar() throws Exception {
		Host.signIn("zhangsan");
		OpenClassAct act = Host.launch(OpenClassAct.class, open(OpenClassAct.class, "300"));
		// Open class 300 shows the trial and signed buttons once its data arrives. Tabs 2 and 3
		// stay hidden for this kind of demand.
		assertTrue(Host.waitFor(() -> Host.shown(act, R.id.btnTestApplication), 5));
		assertTrue(Host.shown(act, R.id.btnSigned));
		assertFalse(act.findViewById(R.id.btnMenu2).isShown() || act.findViewById(R.id.btnMenu3).isShown());
		act.OnTabSelect(act.findViewById(R.id.btnMenu4));
		assertTrue(Host.shown(act, R.id.wbImage));
		// Tab 4 shows the image web view, and tab 5 loads the listeners list with one row.
		act.OnTabSelect(act.findViewById(R.id.btnMenu5));
		ListView listeners = (ListView) act.findViewById(R.id.lvList);
		assertTrue(Host.waitFor(() -> Host.rows(listeners) == 1, 5));
		// The expand handler is given vExpansion's parent, or null when that parent is not a View.
		// The similar list then fills with one row.
		act.OnExpansionSimilar(act.findViewById(R.id.vExpansion).getParent() instanceof android.view.View
				? (android.view.View) act.findViewById(R.id.vExpansion).getParent() : null);
		ListView similar = (ListView) act.findViewById(R.id.lvList2);
		assertTrue(Host.waitFor(() -> Host.rows(similar) == 1, 5));
		act.OnTestApplication(null);
		// The trial intent carries the class id under "Id", with a capital I.
		assertEquals("300", Host.next(act).getStringExtra("Id"));
	}

	@Test
	public void aServiceDetailPublishesAService() throws Exception {
		Host.signIn("zhangsan");
		// For service demand 200 the top-right button opens the publish form with roleType 1.
		DemandAct act = Host.launch(DemandAct.class, open(DemandAct.class, "200"));
		act.topRightOnClick(null);
		assertEquals(1, Host.next(act).getIntExtra("roleType", 0));
	}

	@Test
	public void publishChecksFieldsPicksMajorAndPhotoThenLists() throws Exception {
		Host.signIn("zhangsan");
		PublicServiceAct act = Host.launch(PublicServiceAct.class, null);
		// The empty form is refused field by field: price first, then, once price is set, the
		// description.
		act.topRightOnClick(null);
		assertEquals("请输入服务价格", Host.toast());
		Host.type(act, R.id.editPrice, "66");
		act.topRightOnClick(null);
		assertEquals("请输入简要描述", Host.toast());

		act.OnTabSelect(act.findViewById(R.id.btnMenu1));
		Intent pick = Host.next(act);
		assertEquals(SearchCommunityAct.class.getName(), pick.getComponent().getClassName());
		// The major picker is SearchCommunityAct with SearchType 2. Its result carries the chosen
		// ids as JSON and a title, and only the title is shown.
		assertEquals(2, pick.getIntExtra("SearchType", 0));
		Shadows.shadowOf(act).receiveResult(pick, Activity.RESULT_OK, new Intent()
				.putExtra("data", "{\"city\":\"1\",\"university\":\"11\",\"college\":\"111\",\"major\":\"1112\"}")
				.putExtra("title", "北京 - 北京大学 - 数学学院 - 基础数学"));
		assertEquals("北京 - 北京大学 - 数学学院 - 基础数学", Host.text(act, R.id.tvProfesData));

		act.OnPhotoSelect(null);
		// Item 0 of the photo menu opens CaptureAct. A 200x200 JPEG returned as "imageData" shows
		// up as a bitmap in imgLogo.
		Host.pickItem(0);
		Intent camera = Host.next(act);
		assertEquals(CaptureAct.class.getName(), camera.getComponent().getClassName());
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		android.graphics.Bitmap.createBitmap(200, 200, android.graphics.Bitmap.Config.ARGB_8888)
				.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, jpeg);
		Shadows.shadowOf(act).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("imageData", jpeg.toByteArray()));
		assertTrue(((ImageView) act.findViewById(R.id.imgLogo)).getDrawable() instanceof BitmapDrawable);

		Host.type(act, R.id.editTitle, "新发布的基础数学答疑");
		act.topRightOnClick(null);
		assertTrue(Host.waitFor(act::isFinishing, 5));
		assertEquals("发布成功", Host.toast());
		// The first demand listed for role 1 is the new one. The backend has turned the picked ids
		// into university and major names.
		JSONObject first = ((JSONObject) backend.dispatch("GET", "v1/demands/0/role/1", new JSONObject(), null))
				.getJSONObject("data").getJSONArray("list").getJSONObject(0);
		assertEquals("新发布的基础数学答疑", first.getString("description"));
		assertEquals("北京大学", first.getString("university_string"));
		assertEquals("基础数学", first.getString("major_string"));
	}

	@Test
	public void openClassFormPicksTheTime() throws Exception {
		Host.signIn("lisi");
		// roleType 1 with openClass 1 shows the time row. Confirming the time dialog fills
		// tvSetTime with a value ending ":00", and a price of 0 is accepted.
		PublicServiceAct act = Host.launch(PublicServiceAct.class, new Intent(Host.app(), PublicServiceAct.class)
				.putExtra("roleType", 1).putExtra("openClass", 1));
		assertEquals("发布服务", Host.text(act, R.id.tv_Title));
		assertTrue(Host.shown(act, R.id.llSetTime));
		act.OnSetTime(act.findViewById(R.id.llSetTime));
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Host.waitFor(() -> Host.text(act, R.id.tvSetTime).endsWith(":00"), 2));
		Host.type(act, R.id.editPrice, "0");
		Host.type(act, R.id.editTitle, "公开课：线性代数");
		act.topRightOnClick(null);
		assertTrue(Host.waitFor(act::isFinishing, 5));
		// This form is stored as demand_type "4" with role "2", although the intent asked for
		// roleType 1.
		assertEquals("4", backend.find("demands", "description", "公开课：线性代数").getString("demand_type"));
		assertEquals("2", backend.find("demands", "description", "公开课：线性代数").getString("role"));
	}

	@Test
	public void cameraReturnsTheShotsBytes() {
		CaptureAct act = Host.launch(CaptureAct.class, null);
		// the shutter before the camera is open does nothing
		act.take(null);
		assertFalse(act.isFinishing());
		SurfaceView preview = (SurfaceView) act.findViewById(R.id.previewSV);
		// Firing every surfaceCreated callback by hand opens the camera the way a real surface
		// would.
		for (SurfaceHolder.Callback callback : Shadows.shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(preview.getHolder());
		act.take(null);
		// the device focuses; the shadow camera then takes the shot
		android.hardware.Camera camera = org.robolectric.util.ReflectionHelpers.getField(act, "camera");
		Shadows.shadowOf(camera).invokeAutoFocusCallback(true, camera);
		assertTrue(act.isFinishing());
		assertTrue(Shadows.shadowOf(act).getResultIntent().hasExtra("imageData"));
		assertFalse(Shadows.shadowOf(act).getResultIntent() == null);
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(act).getResultCode());
	}

	@Test
	public void anEntityWithoutAFaceLeavesTheParcelToTheNext() throws Exception {
		// Two entities are written and read back through one Parcel. The second comes back intact
		// only if each entity reads exactly what it wrote.
		aCellEntity first = Host.entity("v1/demand/101");
		aCellEntity second = Host.entity("v1/demand/102");
		android.os.Parcel parcel = android.os.Parcel.obtain();
		parcel.writeTypedList(java.util.Arrays.asList(first, second));
		parcel.setDataPosition(0);
		java.util.List<aCellEntity> read = parcel.createTypedArrayList(aCellEntity.CREATOR);
		parcel.recycle();
		assertEquals(second.getJson(), read.get(1).getJson());
	}
}

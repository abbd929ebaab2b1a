/*
 * Base screen for the app's activities, whose subclasses override empty hook methods instead of
 * handling results themselves. Requests, sleeps and image threads post to threadHandler on the
 * main looper, which dismisses the loading dialog and routes each answer by its shape to one hook
 * together with the caller's state number. onResume first closes the screen after a log out, then
 * signs the member into the IM and calls InitView once, so InitView runs after the subclass's
 * onCreate has set its layout. Popups, dialogs, the top bar, the photo menu and activity results
 * follow the same pattern: BaseAct shows the UI and passes an index, tag, text or bytes to a hook.
 */
package com.lormelio.App;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.DataBase.IMDB;
import com.DataBase.UserInfo;
import com.NetWork.ProgressHTTP;
import com.NetWork.ProgressHTTPByte;
import com.Tools.ThreadSleep;
import com.Tools.Trans;
import com.lormelio.App.Adapter.ImageDownloadThread;
import com.lormelio.App.Common.CaptureAct;
import com.lormelio.App.Common.NotifiReceiveAct;

import imsdk.data.IMMyself;
import imsdk.data.group.IMMyselfGroup;
import imsdk.data.group.IMSDKGroup;
import imsdk.data.nickname.IMSDKNickname;
import imsdk.data.relations.IMMyselfRelations;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The screens' base: top bar, requests and their answers as hooks, popups, dialogs and the photo
 * menu.
 */
public class BaseAct extends Activity {

	/** The IM id suffix of a member id. */
	private static final String CHAT_SUFFIX = "@chat.example";
	/**
	 * Request codes of the photo menu; onActivityResult consumes them, so subclasses must use
	 * other codes for ActivityRequst.
	 */
	private static final int REQUEST_CAMERA = 9001;
	private static final int REQUEST_GALLERY = 9002;

	/**
	 * Guards InitView so it runs on the first onResume only, not each time the screen returns.
	 */
	private boolean IsInit = false;
	private PopupWindow popupWindow = null;
	private Dialog loadingDialog = null;
	/** The view of the popup shown last by showPopupAtDown or showPopupDown. */
	public View popupView = null;
	/**
	 * Set by subclasses that start an image download, so that onDestroy can cancel it.
	 */
	protected ImageDownloadThread ImageDownload = null;

	/** Turns each message of the request and sleep threads into one hook. */
	public Handler threadHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Each message carries the caller's state number and a res payload; a null payload or
			// a screen that is finishing drops the message.
			Bundle b = msg.getData();
			int state = b.getInt("state");
			Object res = b.get("res");
			if (res == null || isFinishing())
				return;
			// Dismissed before dispatch, so a hook that starts a new request with a loading dialog
			// shows the dialog again.
			dismissLoadingPopup();
			if (res instanceof byte[]) {
				HttpResultByte((byte[]) res, state);
				return;
			}
			String text = res.toString();
			// The text "sleep" is routed to sleepResult, the hook paired with Sleep.
			if (text.equals("sleep")) {
				sleepResult(state);
				return;
			}
			try {
				JSONObject json;
				// A payload that is not JSON is shown as a toast instead of reaching a hook.
				try {
					json = new JSONObject(text);
				} catch (JSONException ex) {
					ShowToast(text);
					return;
				}
				// A missing or false success goes to HttpResultError.
				if (!json.optBoolean("success")) {
					HttpResultError(json, state);
					return;
				}
				// The data member picks the hook. {"success":true,"data":[…],"next_page":"2"}
				// calls HttpResultList with the array and "2", and a null or absent next_page
				// gives null. An object goes to HttpResultFirstOne, null data goes to
				// HttpResultNull with the whole text, and a string or number goes to
				// HttpResultContent.
				Object data = json.opt("data");
				if (data == null || data == JSONObject.NULL)
					HttpResultNull(text, state);
				else if (data instanceof JSONObject)
					HttpResultFirstOne((JSONObject) data, state);
				else if (data instanceof JSONArray)
					HttpResultList((JSONArray) data, json.isNull("next_page") ? null : json.getString("next_page"), state);
				else
					HttpResultContent(data.toString(), state);
			} catch (Exception ex) {
				// Exceptions thrown by the hooks, including JSON errors in subclasses, end here as
				// a toast, which falls back to the exception's own text when it has no message.
				ShowToast(ex.getMessage() == null ? ex.toString() : ex.getMessage());
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A screen created after a log out clears the flag, so it is not itself closed by
		// closeAfterLogout when it resumes.
		ALHAppliction.getInstance().AllFinish = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked first, because a screen closing after log out must not sign into the IM or build
		// its views.
		if (closeAfterLogout(this))
			return;
		loginIM(this);
		if (!IsInit) {
			IsInit = true;
			// Runs after the subclass's onCreate, so its views already exist; later resumes skip
			// it.
			InitView();
		}
	}

	/**
	 * After log out (AllFinish) every screen closes as it comes back, and the session is gone; the
	 * flag holds until a screen is created again.
	 */
	public static boolean closeAfterLogout(Activity screen) {
		// Each screen that resumes repeats the token clear, the IM logout and finish, so the back
		// stack closes one screen at a time while AllFinish stays true.
		ALHAppliction app = ALHAppliction.getInstance();
		if (!app.AllFinish)
			return false;
		app.Token = "";
		IMMyself.logout();
		screen.finish();
		return true;
	}

	/**
	 * Signs the member of the present session into the IM, once per member, listening for what the
	 * IM hands the member: texts and friend requests become notifications that open NotifiReceiveAct.
	 */
	private static void loginIM(Activity context) {
		String id = UserInfo.getInstance().getUserInfoForKey(context, "id");
		if (ALHAppliction.getInstance().Token.equals("") || id.equals("") || (id + CHAT_SUFFIX).equals(IMMyself.getCustomUserID()))
			return;
		// The listeners are static IM callbacks that outlive this screen, so they hold the
		// application context, not the activity.
		final Context app = context.getApplicationContext();
		IMMyself.setOnReceiveTextListener(new IMMyself.OnReceiveTextListener() {
			@Override
			public void onReceiveText(String text, String fromCustomUserID) {
				// CustomUserID names the chat on screen, so texts from that person raise no
				// notification.
				if (!fromCustomUserID.equals(ALHAppliction.getInstance().CustomUserID))
					postNotification(app, 1023, fromCustomUserID, IMSDKNickname.get(fromCustomUserID), text, null);
			}
		});
		IMMyselfGroup.setOnGroupMessageListener(new IMMyselfGroup.OnGroupMessageListener() {
			@Override
			public void onReceiveText(String text, String groupID, String fromCustomUserID) {
				// The same CustomUserID field also holds a group id while a group chat is open,
				// which silences that group.
				if (!groupID.equals(ALHAppliction.getInstance().CustomUserID))
					postNotification(app, 1026, groupID, IMSDKGroup.getGroupInfo(groupID).getGroupName(),
							IMSDKNickname.get(fromCustomUserID) + "：" + text, null);
			}
		});
		IMMyselfRelations.setOnRelationsEventListener(new IMMyselfRelations.OnRelationsEventListener() {
			@Override
			public void onReceiveFriendRequest(String text, String fromCustomUserID) {
				String nickname = IMSDKNickname.get(fromCustomUserID);
				// The request is stored in IMDB before the notification is posted, and the same
				// text goes into both the body and the titleText extra.
				IMDB.getInstance().InsertNewFriend(fromCustomUserID, nickname, text);
				String titleText = nickname + "请求加您为好友：" + text;
				postNotification(app, 1024, fromCustomUserID, "好友请求", titleText, titleText);
			}
		});
		// The listeners are registered before login is called; the member's nickname is sent along
		// with the IM id.
		IMMyself.login(id + CHAT_SUFFIX, UserInfo.getInstance().getUserInfoForKey(context, "nickname"));
	}

	/** Posts notification id (1023, 1024 or 1026), whose tap opens NotifiReceiveAct with its extras. */
	private static void postNotification(Context app, int id, String customUserID, String title, String text, String titleText) {
		// id is both the notification id and the PendingIntent request code, so each kind keeps
		// one notification. A second text from another person replaces the first, and
		// FLAG_UPDATE_CURRENT makes a tap open the latest sender.
		Intent intent = new Intent(app, NotifiReceiveAct.class).putExtra("Id", id).putExtra("CustomUserID", customUserID)
				.putExtra("titleText", titleText).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(app).setSmallIcon(R.drawable.logo).setContentTitle(title)
				.setContentText(text).setAutoCancel(true).setContentIntent(PendingIntent.getActivity(app, id, intent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		// Notification channels exist from API 26; creating the "im" channel again with the same
		// id is allowed, so every post repeats it.
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel("im", "私信", NotificationManager.IMPORTANCE_DEFAULT));
			builder.setChannelId("im");
		}
		manager.notify(id, builder.build());
	}

	@Override
	protected void onDestroy() {
		// The download, the popup and the loading dialog are released before super.onDestroy, so
		// none of them outlives the window.
		if (ImageDownload != null)
			ImageDownload.cancel(true);
		dismissPopup();
		dismissLoadingPopup();
		super.onDestroy();
	}

	/** Runs once, on the first onResume. */
	protected void InitView() {
	}

	public void ShowToast(String text) {
		Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
	}

	public void ShowActivity(Class<?> cls) {
		ShowActivity(new Intent(this, cls));
	}

	public void ShowActivity(Class<?> cls, int requestCode) {
		ShowActivity(new Intent(this, cls), requestCode);
	}

	public void ShowActivity(Intent intent) {
		open(this, intent, -1);
	}

	public void ShowActivity(Intent intent, int requestCode) {
		open(this, intent, requestCode);
	}

	/** Starts a screen sliding in from the right; a requestCode of 0 or more asks for its result. */
	public static void open(Activity from, Intent intent, int requestCode) {
		// ShowActivity(Intent) passes -1 for a plain start; any requestCode of 0 or more comes
		// back through onActivityResult.
		if (requestCode < 0)
			from.startActivity(intent);
		else
			from.startActivityForResult(intent, requestCode);
		// The enter animation pairs with CloseView's slide-right exit.
		from.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}

	protected void CloseView() {
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	/** The top bar's left button. */
	public void topLeftOnClick(View v) {
		CloseView();
	}

	/** The top bar's right button. */
	public void topRightOnClick(View v) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through CloseView, so leaving a screen uses the same exit animation as the top
		// bar's left button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CloseView();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private Button showTopRight() {
		// Both the container and the button are made visible, since either may be hidden.
		findViewById(R.id.llTopRight).setVisibility(View.VISIBLE);
		Button btn = (Button) findViewById(R.id.btn_TopRight);
		btn.setVisibility(View.VISIBLE);
		return btn;
	}

	protected void CreateSubmitRightButton(String text) {
		showTopRight().setText(text);
	}

	protected void CreateSubmitRightImageButton(int drawableId) {
		Button btn = showTopRight();
		// The label follows the drawable: the three known drawables each get their own text, and
		// any other drawable is labelled 设置.
		btn.setText(drawableId == R.drawable.select_btn_top_demand ? "发需求" : drawableId == R.drawable.select_btn_top_service ? "发服务"
				: drawableId == R.drawable.select_btn_top_talk ? "发讨论" : "设置");
		btn.setBackgroundResource(drawableId);
		btn.setTextSize(13);
		// The text is white while pressed and defaultText otherwise.
		btn.setTextColor(new ColorStateList(new int[][] { { android.R.attr.state_pressed }, {} },
				new int[] { Color.WHITE, getResources().getColor(R.color.defaultText) }));
		btn.setPadding(0, 0, 0, 0);
		ViewGroup.LayoutParams lp = btn.getLayoutParams();
		// The sizes 54 by 30 are passed through Trans.GetPX before being set as the button's pixel
		// size.
		lp.width = Trans.GetPX(54, this);
		lp.height = Trans.GetPX(30, this);
		btn.setLayoutParams(lp);
	}

	protected void CreateSubmitRightBigButton(String text) {
		Button btn = showTopRight();
		btn.setText(text);
		ViewGroup.LayoutParams lp = btn.getLayoutParams();
		// Only the width changes; the height stays as the layout set it.
		lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		btn.setLayoutParams(lp);
	}

	/** The two-tab header of the top bar. */
	public void OnTopTab(View v) {
		// The tab views carry the tag "0" or "1". A non-numeric tag throws, and any other number
		// leaves both tabs unselected before it reaches TabChange.
		int index = Integer.parseInt(v.getTag().toString());
		findViewById(R.id.tvTopTabLeft).setBackgroundResource(index == 0 ? R.drawable.shape_top_tab_towlefton : R.drawable.shape_top_tab_towleft);
		findViewById(R.id.tvTopTabRight).setBackgroundResource(index == 1 ? R.drawable.shape_top_tab_towrighton : R.drawable.shape_top_tab_towright);
		TabChange(index);
	}

	protected void TabChange(int Index) {
	}

	public void SendHTTPMessage(boolean isShowLoad, String url, String content, int state) {
		if (isShowLoad)
			showLoadingPopup();
		// threadHandler is handed to the request thread, and state comes back with the answer so a
		// hook can tell which request it was.
		new ProgressHTTP(threadHandler, url, content, state).start();
	}

	protected void SendHTTPByteMessage(boolean isShowLoad, String url, String content, int state) {
		if (isShowLoad)
			showLoadingPopup();
		new ProgressHTTPByte(threadHandler, url, content, state).start();
	}

	protected void Sleep(int ms, int state) {
		// The pause runs on its own thread and comes back through threadHandler to sleepResult
		// with this state.
		new ThreadSleep(threadHandler, ms, state).start();
	}

	protected void sleepResult(int state) {
	}

	protected void HttpResultFirstOne(JSONObject json, int state) throws Exception {
	}

	protected void HttpResultList(JSONArray json, String next_page, int state) throws Exception {
	}

	protected void HttpResultNull(String res, int state) {
	}

	protected void HttpResultContent(String data, int state) throws Exception {
	}

	protected void HttpResultByte(byte[] res, int state) {
	}

	/** A backend error: its message is shown. */
	protected void HttpResultError(JSONObject json, int state) throws JSONException {
		// Falls back to 操作失败 when the answer has no message.
		ShowToast(json.optString("message", "操作失败"));
	}

	public void showLoadingPopup() {
		// Built once and reused. It cannot be cancelled with back, so only handleMessage,
		// dismissLoadingPopup or onDestroy removes it.
		if (loadingDialog == null) {
			loadingDialog = new Dialog(this, R.style.custom_dialog_transparent);
			loadingDialog.setContentView(R.layout.pop_loading);
			loadingDialog.setCancelable(false);
		}
		// Repeated calls while requests overlap still show a single dialog.
		if (!loadingDialog.isShowing())
			loadingDialog.show();
	}

	public void dismissLoadingPopup() {
		if (loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.dismiss();
	}

	/**
	 * A message box: title, text (editable unless readOnly), a submit button and, when cancel is
	 * not null, a cancel button; they call MessagePopupSubmit or MessagePopupCancel with the text.
	 */
	public void showMessagePopup(int layout, String title, String submit, String cancel, String text,
			boolean readOnly, final int tag) {
		final Dialog dialog = new Dialog(this, R.style.custom_dialog_transparent);
		View v = LayoutInflater.from(this).inflate(layout, null);
		dialog.setContentView(v);
		((TextView) v.findViewById(R.id.tvTitle)).setText(title);
		final EditText editInfo = (EditText) v.findViewById(R.id.editInfo);
		TextView tvInfo = (TextView) v.findViewById(R.id.tvInfo);
		// Both views get the text and readOnly only picks which one is visible, so submit and
		// cancel pass the initial text through editInfo even when it is hidden.
		editInfo.setText(text);
		tvInfo.setText(text);
		editInfo.setVisibility(readOnly ? View.GONE : View.VISIBLE);
		tvInfo.setVisibility(readOnly ? View.VISIBLE : View.GONE);
		Button btnSubmit = (Button) v.findViewById(R.id.btnSubmit);
		btnSubmit.setText(submit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				// The dialog closes before the hook runs, so the hook may open another dialog.
				MessagePopupSubmit(editInfo.getText().toString(), tag);
			}
		});
		Button btnCancel = (Button) v.findViewById(R.id.btnCancel);
		// With no cancel text, the cancel button and its divider vLine are hidden, leaving submit
		// alone.
		if (cancel == null) {
			btnCancel.setVisibility(View.GONE);
			v.findViewById(R.id.vLine).setVisibility(View.GONE);
		} else {
			btnCancel.setText(cancel);
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
					MessagePopupCancel(editInfo.getText().toString(), tag);
				}
			});
		}
		dialog.show();
	}

	protected void MessagePopupSubmit(String InputText, int Tag) {
	}

	protected void MessagePopupCancel(String InputText, int Tag) {
	}

	/** A list dialog: the picked index goes to AlertViewSubmit with the tag. */
	public void createDialog(String title, String[] items, final int tag) {
		new AlertDialog.Builder(this).setTitle(title).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the zero-based position of the picked entry in items.
				AlertViewSubmit(which, tag);
			}
		}).show();
	}

	protected void AlertViewSubmit(int Index, int Tag) {
	}

	/** Shows layout as a popup under anchor; popupView holds its view. */
	public void showPopupAtDown(int layout, View anchor, int x, int y) {
		newPopup(layout).showAsDropDown(anchor, x, y);
	}

	/** Shows layout as a popup at the bottom of parent; popupView holds its view. */
	public void showPopupDown(int layout, View parent) {
		newPopup(layout).showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	/** Replaces the popup shown before with one of layout, not yet shown. */
	private PopupWindow newPopup(int layout) {
		// Only one popup exists at a time; the old one is closed before popupView is replaced.
		dismissPopup();
		popupView = LayoutInflater.from(this).inflate(layout, null);
		// The last argument makes the popup focusable, which together with setOutsideTouchable
		// lets a touch outside it, or back, close it.
		popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(true);
		return popupWindow;
	}

	public void dismissPopup() {
		if (popupWindow != null && popupWindow.isShowing())
			popupWindow.dismiss();
		// Cleared even when the popup is not showing, so a later dismiss does nothing.
		popupWindow = null;
	}

	/** A menu row's click: its tag is its index. */
	protected View.OnClickListener MenuOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The popup closes before the hook runs, so the hook can open another one; the row's
			// tag must parse as an integer.
			dismissPopup();
			TopMenuOnClick(Integer.parseInt(v.getTag().toString()));
		}
	};

	protected void TopMenuOnClick(int Index) {
	}

	/** Takes a photo through CaptureAct or picks an image; the bytes go to PhotographResult. */
	protected void showPhotoMenu() {
		new AlertDialog.Builder(this).setItems(new String[] { "拍照", "从相册选择" }, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Item 0 is 拍照; item 1 picks any image through the system content picker.
				if (which == 0) {
					startActivityForResult(new Intent(BaseAct.this, CaptureAct.class), REQUEST_CAMERA);
				} else {
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.setType("image/*");
					startActivityForResult(intent, REQUEST_GALLERY);
				}
			}
		}).show();
	}

	protected void PhotographResult(byte[] PhotoByte) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results reach no hook at all, ActivityRequst included.
		if (resultCode != RESULT_OK)
			return;
		if (requestCode == REQUEST_CAMERA) {
			// CaptureAct returns the picture as bytes in the imageData extra.
			PhotographResult(data.getByteArrayExtra("imageData"));
		} else if (requestCode == REQUEST_GALLERY) {
			try {
				// The picked image's stream is read whole into bytes; a failure to open or read it
				// is shown as a toast.
				PhotographResult(Trans.toByteArray(getContentResolver().openInputStream(data.getData())));
			} catch (Exception ex) {
				ShowToast(ex.getMessage());
			}
		} else {
			// Every other request code goes to ActivityRequst, and only with RESULT_OK.
			ActivityRequst(requestCode, data);
		}
	}

	protected void ActivityRequst(int requestCode, Intent data) {
	}

	/** Gives a list inside a scroll view the height of all its rows. */
	protected void setListViewLayout(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null)
			return;
		int height = 0;
		// Each row is built fresh, with no convertView, and measured without constraints.
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams lp = listView.getLayoutParams();
		// Dividers sit only between rows: 3 rows of 100 px with 2 px dividers give 300 + 2 × 2 =
		// 304 px, and an empty adapter gives 0.
		lp.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(lp);
	}
}

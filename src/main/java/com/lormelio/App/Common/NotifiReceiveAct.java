/*
 * Handles a tap on a notification whose number arrives in the "Id" extra: it cancels that
 * notification, then acts by Id. Ids 1023 and 1026 open the private chat with CustomUserID when
 * the app is running, or the Welcome screen otherwise, and then close at once. Id 1024 stays open
 * and shows an accept/reject prompt for a friend request. Each answer stores a friend status in
 * IMDB, then calls the IM SDK and finishes when the SDK replies.
 */
package com.lormelio.App.Common;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.DataBase.IMDB;
import com.lormelio.App.ALHAppliction;
import com.lormelio.App.BaseAct;
import com.lormelio.App.Message.PrivateMessageAct;
import com.lormelio.App.R;
import com.lormelio.App.Welcome;

import imsdk.data.IMMyself;
import imsdk.data.relations.IMMyselfRelations;

public class NotifiReceiveAct extends BaseAct {

	private int Id;
	private String CustomUserID=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Id = getIntent().getIntExtra("Id", 0);
		CustomUserID = getIntent().getStringExtra("CustomUserID");
		
		NotificationManager m_Manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		m_Manager.cancel(Id);
		
		if (Id == 1023||Id==1026) {
			if (ALHAppliction.getInstance().IsRunApp) {
				Intent intent = new Intent(this, PrivateMessageAct.class);
				intent.putExtra("id", CustomUserID);
				// Only 1026 adds ChatType 1 to the chat intent.
				if (Id==1026){
					intent.putExtra("ChatType", 1);
				}
				ShowActivity(intent,0);
			} else {
				ShowActivity(Welcome.class);
			}
		}
		
		// Every Id except 1024 closes here, since only 1024 needs the prompt that InitView shows.
		if (Id!=1024){
			finish();
		}
	}
	
	@Override 
	protected void InitView(){
		super.InitView();
		if (Id == 1024) {
			String content = getIntent().getStringExtra("titleText");
			showMessagePopup(R.layout.pop_inputmessagebox, content,
					"接受", "拒绝", "请输入拒绝理由", false, 200);
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		CustomUserID = null;
	}

	@Override
	protected void MessagePopupCancel(String InputText, int Tag) {
		// Reject stores status "2" locally first and passes the typed text to the SDK as the
		// reason; if the SDK is not initialized, the screen stays open.
		if (Tag == 200) {
			IMDB.getInstance().UpdateFriendStatus(CustomUserID, "2");
			if (IMMyselfRelations.isInitialized()) {
				IMMyselfRelations.rejectToFriendRequest(InputText,
						CustomUserID, 5, new IMMyself.OnActionListener() {
							@Override
							public void onSuccess() {
								finish();
							}

							@Override
							public void onFailure(String message) {
								finish();
							}
						});
			}
		}
	}

	@Override
	protected void MessagePopupSubmit(String InputText, int Tag) {
		if (Tag == 200) {
			// Accept stores status "1" locally before asking the SDK.
			IMDB.getInstance().UpdateFriendStatus(CustomUserID, "1");
			if (IMMyselfRelations.isInitialized()) {
				IMMyselfRelations.agreeToFriendRequest(CustomUserID, 5,
						new IMMyself.OnActionListener() {
							@Override
							public void onSuccess() {
								String text = "同意了好友请求";
								// The third argument is 5 for each started block of 400
								// characters: this 7-character text gives (7/400+1)*5 = 5.
								IMMyself.sendText(text, CustomUserID,
										(text.length() / 400 + 1) * 5,
										new IMMyself.OnActionListener() {
											@Override
											public void onSuccess() {
												finish();
											}

											@Override
											public void onFailure(String message) {
												finish();
											}
										});
							}
							@Override
							public void onFailure(String message) {
								// When agreeing fails, the toast appears and the screen stays
								// open.
								ShowToast("添加失败");
							}
						});
			}
		}
	}
}

/*
 * Composes a text post and sends it to one chosen community with a visibility level. The form can
 * be prefilled from a MainEntity parcel or a Content extra. The list of joined communities is
 * fetched on first use and then cached in Groups. Both the visibility choice and the community
 * choice go through createDialog, and AlertViewSubmit tells them apart by tag 0 or 1. If the user
 * has no communities, the screen opens SearchCommunityAct and fetches the list again when that
 * screen returns.
 */
package com.lormelio.App.Community;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.DataBase.UserInfo;
import com.NetWork.GetString;
import com.NetWork.PostString;
import com.lormelio.App.Adapter.aCellEntity;
import com.lormelio.App.BaseAct;
import com.lormelio.App.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class SendTalkAct extends BaseAct {

	/**
	 * Holds the 1-based position in Visibles as a string; InitView starts it at "1", the first
	 * option.
	 */
	private String Visible = null;
	private String Visibles[] = new String[] { "所有人可见", "仅自己可见", "仅粉丝可见",
			"仅我关注的人可见" };
	private String Group=null;
	private JSONArray Groups=null;
	private aCellEntity Entity=null;
	/**
	 * Id read from the MainEntity parcel and sent along with the post; it stays null when no
	 * entity was passed.
	 */
	private String fid=null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.act_sendtalk);
		((TextView) this.findViewById(R.id.tv_Title)).setText("发说说");
		this.CreateSubmitRightButton("发布");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		this.Visible=null;
		this.Visibles=null;
		this.Groups=null;
		this.Entity=null;
		this.fid=null;
	}
	
	@Override
	protected void InitView() {
		super.InitView();
		this.Visible="1";
		// The MainEntity content is set first, so a Content extra, applied after it, replaces that
		// text.
		if(this.getIntent().getParcelableExtra("MainEntity")!=null){
			this.Entity=this.getIntent().getParcelableExtra("MainEntity");
			try {
				JSONObject json=new JSONObject(this.Entity.getJson());
				this.fid=json.getString("id");
				((EditText)this.findViewById(R.id.editContent)).setText(json.getString("content"));
			} catch (Exception e) {
				ShowToast(e.getMessage());
			}
		}
		if(this.getIntent().getStringExtra("Content")!=null){
			((EditText)this.findViewById(R.id.editContent)).setText(this.getIntent().getStringExtra("Content"));
		}
	}

	public void OnVisible(View v) {
		this.createDialog(null, this.Visibles, 0);
	}
	
	@Override
	protected void AlertViewSubmit(int Index, int Tag) {
		if (Tag == 0) {
			// Dialog index 0 becomes "1", and index 3 becomes "4".
			this.Visible = String.valueOf(Index + 1);
			((TextView) this.findViewById(R.id.tvVisible)).setText(Visibles[Index]);
		} else if (Tag == 1) {
			try {
				JSONObject jo = this.Groups.getJSONObject(Index);
				JSONObject json = jo.getJSONObject("label");
				String tmpString = json.getString("school");
				if (!json.isNull("college")) {
					tmpString += " " + json.getString("college");
				}
				if (!json.isNull("major")) {
					tmpString += " " + json.getString("major");
				}
				// Strips any literal text null that is left in the joined label.
				tmpString = tmpString.replace("null", "");
				((TextView) this.findViewById(R.id.tvGroup)).setText(tmpString);
				// Group stores the community id, not the label; topRightOnClick refuses to send
				// until it is set.
				this.Group = jo.getString("id");
			} catch (Exception e) {
				ShowToast(e.getMessage());
			}
		}
	}

	public void OnGroup(View v) {
		// Groups stays null until a non-empty list arrives, so each tap fetches again until then.
		if (this.Groups == null) {
			this.SendHTTPMessage(true, GetString.getInstance().Communities(""), null, 1);
		} else {
			this.showGroupSelect();
		}
	}

	public void OnAlertUser(View v) {

	}

	private void showGroupSelect() {
		String sGroup[] = new String[this.Groups.length()];
		for (int i = 0; i < sGroup.length; i++) {
			try {
				JSONObject json = this.Groups.getJSONObject(i).getJSONObject("label");
				sGroup[i] = json.getString("school");
				if (!json.isNull("college")) {
					sGroup[i] += " " + json.getString("college");
				}
				if (!json.isNull("major")) {
					sGroup[i] += " " + json.getString("major");
				}
				sGroup[i] = sGroup[i].replace("null", "");
			} catch (Exception e) {
				// A failing entry becomes a blank label, so dialog indexes still line up with
				// Groups.
				sGroup[i] = "";
				ShowToast(e.getMessage());
			}
		}
		this.createDialog(null, sGroup, 1);
	}
	
	@Override
	public void topRightOnClick(View v) {
		EditText editContent = (EditText) this.findViewById(R.id.editContent);
		// Content is checked before the community, so an empty post reports missing text even when
		// no community is chosen.
		if (editContent.getText().toString().equals("")) {
			this.ShowToast("请输入内容！");
		} else if (this.Group == null) {
			this.ShowToast("请选择圈子！");
		} else {
			this.SendHTTPMessage(true, GetString.getInstance().SendTalks(), 
					PostString.getInstance().SendTalks(editContent.getText().toString(),
							this.Visible, this.Group,this.fid, null), 0);
		}
	}

	@Override
	protected void HttpResultFirstOne(JSONObject json, int state) throws Exception {
		if (state == 0) {
			this.ShowToast("发送成功");
			this.setResult(Activity.RESULT_OK);
			this.CloseView();
		}
	}
	
	@Override
	protected void HttpResultList(JSONArray json, String next_page, int state)
			throws Exception {
		if (state == 1) {
			if (json.length() == 0) {
				this.ShowToast("您当前没有加入任何圈子");
			} else {
				this.Groups = json;
				// If is_masters is "1", an extra entry with id 0 is prepended. Dialog index 0 then
				// maps to id 0, and real groups shift by one; two joined groups become three rows.
				if (UserInfo.getInstance()
						.getUserInfoForKey(this, "is_masters").equals("1")) {
					try {
						this.Groups = new JSONArray();
						JSONObject allJson=new JSONObject();
						JSONObject labelJson=new JSONObject();
						labelJson.put("school", "不限");
						allJson.putOpt("label", labelJson);
						allJson.put("id", 0);
						this.Groups.put(allJson);
						for(int i=0; i<json.length(); i++) {
							this.Groups.put(json.get(i));
						}
					} catch (Exception e) {
						this.ShowToast(e.getMessage());
					}
				}
				this.showGroupSelect();
			}
		}
	}

	@Override
	protected void HttpResultNull(String res, int state) {
		// A null reply to the community request is treated as no membership and sends the user to
		// join one.
		if (state == 1) {
			this.ShowToast("您当前没有加入任何圈子，请先加入圈子");
			this.OpenSearchCommunity();
		}
	}
	
	private void OpenSearchCommunity() {
		Intent intent = new Intent(this, SearchCommunityAct.class);
		// SearchType 1 shows school details and a join action; request code 0 is handled in
		// ActivityRequst.
		intent.putExtra("SearchType", 1);
		this.ShowActivity(intent, 0);
	}

	public void OnSearchCommunity(View v) {
		this.OpenSearchCommunity();
	}

	@Override
	protected void ActivityRequst(int requestCode, Intent data) {
		// Fetches communities again after the search screen returns; a non-empty reply reopens the
		// community dialog.
		if (requestCode == 0) {
			this.SendHTTPMessage(true, GetString.getInstance().Communities(""),null, 1);
		}
	}
}

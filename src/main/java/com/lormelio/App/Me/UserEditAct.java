/*
 * Edits the user's profile. InitView fills the nickname, photo, signature, gender and introduction
 * from locally stored user info, and requests account security data (tag 0) for phone, email, QQ
 * and status. Popup tags 0 to 3 and the gender dialog change a field on screen, then send either
 * an account update (QQ, gender) or a card update (nickname, signature, introduction). Popup tags
 * and reply states differ: nickname 1 replies as 2, signature 2 as 3, introduction 3 as 4, and
 * both QQ and gender reply as 1.
 */
package com.lormelio.App.Me;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.DataBase.UserInfo;
import com.NetWork.GetString;
import com.NetWork.PostString;
import com.lormelio.App.BaseAct;
import com.lormelio.App.Control.RoundImageView;
import com.lormelio.App.R;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.json.JSONObject;

public class UserEditAct extends BaseAct {
	
	private int PhotoType = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_useredit);
		
		((TextView)findViewById(R.id.tv_Title)).setText("我的基本资料");
	}
	
	@Override
	protected void InitView() 
	{
		super.InitView();
		
		SendHTTPMessage(true, GetString.getInstance().Security(), null, 0);
		
		// Local values are shown at once, without waiting for the security request sent just
		// above.
		JSONObject json = UserInfo.getInstance().getUserInfo(this);
		
		// Any exception in this block, such as a missing nickname key, leaves every field after it
		// unfilled and shows no message.
		try 
		{
			((TextView)findViewById(R.id.tvNickName)).setText(json.getString("nickname"));
			
			String UserPhoto = UserInfo.getInstance().getUserFace(this);
			// An empty stored photo leaves the default image, and bytes that do not decode to a
			// bitmap are ignored as well.
			if (UserPhoto.equals("") == false)
			{
				byte[] res = Base64.decode(UserPhoto, Base64.DEFAULT);
				InputStream Is = new ByteArrayInputStream(res);
				Bitmap bmp = BitmapFactory.decodeStream(Is);
				
				if (bmp != null)
				{
					((RoundImageView)findViewById(R.id.imgFace)).setImageBitmap(bmp);
					// The photo is written back to storage, re-encoded from the decoded bytes,
					// only after it has been displayed.
					UserInfo.getInstance().setUserFace(this, Base64.encodeToString(res, Base64.DEFAULT));
				}
			}
			
			((TextView)findViewById(R.id.tvSignatrue)).setText(UserInfo.getInstance().getSignature(this));
			((TextView)findViewById(R.id.tvSex)).setText(json.getString("gender").equals("1")?"男":"女");
			((TextView)findViewById(R.id.tvContent)).setText(Html.fromHtml(UserInfo.getInstance().getContent(this)).toString());
		} 
		catch (Exception e) {}
	}

	
	@Override
	protected void HttpResultFirstOne(JSONObject json, int state) throws Exception 
	{
		if (state == 0)
		{
			// Phone, email and QQ are each filled only when not JSON null. The verified labels
			// show 未验证 only for the exact string "0".
			if (json.get("phone") != JSONObject.NULL)
			{
				((TextView)findViewById(R.id.tvPhone)).setText(json.getString("phone"));
				((TextView)findViewById(R.id.tvPhoneVerified)).setText("0".equals(json.getString("phone_verified"))?"未验证":"已验证");
			}
				
			if (json.get("email") != JSONObject.NULL)
			{
				((TextView)findViewById(R.id.tvEmail)).setText(json.getString("email"));
				((TextView)findViewById(R.id.tvEmailVerified)).setText("0".equals(json.getString("email_verified"))?"未验证":"已验证");
			}
				
			if (json.get("qq") != JSONObject.NULL)
			{
				((TextView)findViewById(R.id.tvQQ)).setText(json.getString("qq"));
			}
			
			// Status "2" shows the switch on and tags the button "2"; any other value leaves the
			// button as laid out.
			if (json.getString("status").equals("2"))
			{
				Button btnStatus = (Button)findViewById(R.id.btnStatus);
				btnStatus.setBackgroundResource(R.drawable.switchon);
				btnStatus.setTag("2");
			}
		}
		else if (state == 1)
		{
			
		}
		else if (state == 2)
		{
				// States 2 to 4 read back the text set in MessagePopupSubmit before the request
				// was sent, so the saved value is the one that was sent.
				UserInfo.getInstance().setNickName(this, ((TextView)findViewById(R.id.tvNickName)).getText().toString());
		}
		else if (state == 3)
		{
			UserInfo.getInstance().setSignature(this, ((TextView)findViewById(R.id.tvSignatrue)).getText().toString());
		}
		else if (state == 4)
		{
			UserInfo.getInstance().setContent(this, ((TextView)findViewById(R.id.tvContent)).getText().toString());
		}
	}
	
	public void OnQQ(View v)
	{
		showMessagePopup(R.layout.pop_inputmessagebox, "QQ", "确定", "取消", ((TextView)findViewById(R.id.tvQQ)).getText().toString(), false, 0);
	}
	
	public void OnNickName(View v)
	{
		showMessagePopup(R.layout.pop_inputmessagebox, "昵称", "确定", "取消", ((TextView)findViewById(R.id.tvNickName)).getText().toString(), false, 1);
	}
	
	public void OnSignatrue(View v)
	{
		showMessagePopup(R.layout.pop_inputmessagebox, "签名", "确定", "取消", ((TextView)findViewById(R.id.tvSignatrue)).getText().toString(), false, 2);
	}
	
	public void OnContent(View v)
	{
		showMessagePopup(R.layout.pop_inputmessagebox, "能力介绍", "确定", "取消", ((TextView)findViewById(R.id.tvContent)).getText().toString(), false, 3);
	}
	
	@Override
	protected void MessagePopupSubmit(String InputText, int Tag) 
	{
		
		if (Tag == 0)
		{
			TextView tvQQ = (TextView)findViewById(R.id.tvQQ);
			// A request is sent only when the input differs from the shown text; resubmitting an
			// unchanged value does nothing.
			if (tvQQ.getText().toString().equals(InputText) == false)
			{
				tvQQ.setText(InputText);
				// The account update takes phone, QQ and email as shown plus the stored gender, so
				// every send rewrites all four.
				SendHTTPMessage(true, GetString.getInstance().Update(),  
				PostString.getInstance().Update(
				((TextView)findViewById(R.id.tvPhone)).getText().toString(),
				InputText, 
				((TextView)findViewById(R.id.tvEmail)).getText().toString(),
				UserInfo.getInstance().getUserInfoForKey(this,"gender")), 
				1);
			}
		}
		else if (Tag == 1)
		{
			TextView tvNickName = (TextView)findViewById(R.id.tvNickName);
			if (tvNickName.getText().toString().equals(InputText) == false)
			{
				tvNickName.setText(InputText);
				// The card update always sends all three card fields: the new nickname plus the
				// stored signature and introduction.
				SendHTTPMessage(true, GetString.getInstance().UpdateCard(),  
				PostString.getInstance().UpdateCard(
				tvNickName.getText().toString(),
				UserInfo.getInstance().getSignature(this), 
				UserInfo.getInstance().getContent(this)),
				2);
			}
		}
		else if (Tag == 2)
		{
			TextView tvSignatrue = (TextView)findViewById(R.id.tvSignatrue);
			if (tvSignatrue.getText().toString().equals(InputText) == false)
			{
				tvSignatrue.setText(InputText);
				SendHTTPMessage(true, GetString.getInstance().UpdateCard(),  
				PostString.getInstance().UpdateCard(
				((TextView)findViewById(R.id.tvNickName)).getText().toString(),
				InputText, 
				UserInfo.getInstance().getContent(this)),
				3);
			}
		}
		else if (Tag == 3)
		{
			TextView tvContent = (TextView)findViewById(R.id.tvContent);
			// The new introduction is compared with the shown text, which InitView filled as plain
			// text converted from the stored HTML.
			if (tvContent.getText().toString().equals(InputText) == false)
			{
				tvContent.setText(InputText);
				SendHTTPMessage(true, GetString.getInstance().UpdateCard(),  
				PostString.getInstance().UpdateCard(
				((TextView)findViewById(R.id.tvNickName)).getText().toString(),
				UserInfo.getInstance().getSignature(this), 
				InputText),
				4);
			}
		}
	}

	public void OnSex(View v)
	{
		// The options are ordered 女, 男 so that the picked index equals the gender code. The dialog
		// uses tag 0.
		createDialog("性别",new String[]{"女","男"},0);
	}
	
	@Override
	protected void AlertViewSubmit(int Index, int Tag) 
	{
		super.AlertViewSubmit(Index, Tag);
		
			 if (Tag == 0)
		{
			TextView tvSex = (TextView)findViewById(R.id.tvSex);
			String[] Sex = {"女","男"};
			// The index is sent as the gender, e.g. picking 男 (index 1) sends "1", which InitView
			// shows as 男. It is stored too, since the QQ update sends the stored gender.
			tvSex.setText(Sex[Index]);
			UserInfo.getInstance().setGender(this, String.valueOf(Index));
			// Tag 1 is the same reply state as the QQ update, and HttpResultFirstOne does nothing
			// for it.
			SendHTTPMessage(true, GetString.getInstance().Update(), 
					PostString.getInstance().Update(
							((TextView)findViewById(R.id.tvPhone)).getText().toString(),
							((TextView)findViewById(R.id.tvQQ)).getText().toString(),
							((TextView)findViewById(R.id.tvEmail)).getText().toString(), 
							String.valueOf(Index)),
							1);
		}
		
	}
	
	@Override
	protected void PhotographResult(byte[] PhotoByte) 
	{
	}
}

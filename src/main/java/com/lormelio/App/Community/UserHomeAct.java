/*
 * Shows a user's profile card and lets the viewer follow that user or open a private chat. The
 * requests chain by state number. The card (0) fills nickname, signature and content. The user
 * record (1) sets the role title, the counts and the avatar URL, then asks for the follow status
 * (3). The status reply starts the avatar download (2) and labels the follow button. Toggling
 * follow uses state 4, and its reply asks for the status again. A 500 ms sleep after the card
 * calls setTopLayout.
 */
package com.lormelio.App.Community;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.DataBase.UserInfo;
import com.NetWork.GetString;
import com.NetWork.PostString;
import com.Tools.ImageHandle;
import com.lormelio.App.ALHAppliction;
import com.lormelio.App.BaseAct;
import com.lormelio.App.Control.RoundImageView;
import com.lormelio.App.Me.LoginAct;
import com.lormelio.App.Message.PrivateMessageAct;
import com.lormelio.App.R;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.json.JSONObject;

public class UserHomeAct extends BaseAct {

    /**
     * Comes from the intent and must not be null, since InitView calls equals on it.
     */
    private String userid = null;
    private String content = null;
    private String gender = null;
    private String nickName = null;
    private String avator = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_userhome);
        this.CreateSubmitRightImageButton(R.drawable.select_btn_top_set);
        ((TextView) findViewById(R.id.tv_Title)).setText("用户中心");
        this.findViewById(R.id.vMenu).setVisibility(View.VISIBLE);
        this.findViewById(R.id.llMenu).setVisibility(View.GONE);

        userid = getIntent().getStringExtra("userid");

        // Type 0, which is also the default, hides the private message button.
        if (getIntent().getIntExtra("Type", 0) == 0) {
            findViewById(R.id.btnPrivateMessage).setVisibility(View.GONE);
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        userid = null;
        content = null;
        gender = null;
        nickName = null;
        avator = null;
    }

    @Override
    protected void InitView() {
        super.InitView();
        SendHTTPMessage(true, GetString.getInstance().UserCard(userid),
                null, 0);

        // The follow buttons appear only when the profile belongs to someone other than the
        // viewer.
        if (!userid.equals(UserInfo
                .getInstance().getUserInfoForKey(this, "id"))) {
            this.findViewById(R.id.btnFocusHe).setVisibility(View.VISIBLE);
            this.findViewById(R.id.btnFocusHe2).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void HttpResultFirstOne(JSONObject json, int state)
            throws Exception {
        if (state == 0) {
            // A null nickname clears the field, while a null signature leaves the text as it is.
            if (json.get("nickname") != JSONObject.NULL)
                ((TextView) findViewById(R.id.tvNickName)).setText(json
                        .getString("nickname"));
            else
                ((TextView) findViewById(R.id.tvNickName)).setText("");
            if (json.get("signature") != JSONObject.NULL)
                ((TextView) findViewById(R.id.tvSignatrue)).setText(json
                        .getString("signature"));
            if (json.get("content") != JSONObject.NULL)
                content = json.getString("content");
            else
                content = "";
            // Once the card is shown, the user record is always requested next.
            SendHTTPMessage(true, GetString.getInstance().UserId(
                    userid), null, 1);
            // The delay lets setTopLayout read llBottom's position after layout; sleepResult
            // receives state 0.
            Sleep(500, 0);
        } else if (state == 1) {

            gender = json.getString("gender");
            // The teacher check runs after the student check, so when both flags are "1" the title
            // shows the teacher label.
            if (json.getString("is_student").equals("1")) {
                ((TextView) findViewById(R.id.tv_Title)).setText("用户中心(学生)");
            }
            if (json.getString("is_teacher").equals("1")) {
                ((TextView) findViewById(R.id.tv_Title)).setText("用户中心(老师)");
            }


            nickName = json.getString("nickname");
            ((TextView) findViewById(R.id.tvNickName)).setText(json
                    .getString("nickname"));
            ((Button) findViewById(R.id.btnFollow)).setText("关注("
                    + json.getString("follow_num") + ")");
            ((Button) findViewById(R.id.btnFans)).setText("粉丝("
                    + json.getString("fans_num") + ")");

            // The avatar is not fetched here; its download starts only when the follow status
            // arrives in state 3.
            avator = json.getString("avator");
            SendHTTPMessage(
                    true,
                    GetString.getInstance().They(),
                    PostString.getInstance().They("getFollowStatus", null,
                            nickName, true), 3);
        } else if (state == 3) {
            // The byte reply goes to HttpResultByte with state 2.
            SendHTTPByteMessage(true, avator, null, 2);

            // The button label also stores the follow state, and OnFocusHe reads it back.
            if(json.getBoolean("follow")){
                ((Button)findViewById(R.id.btnFocusHe2)).setText("取消关注");
            }else{
                ((Button)findViewById(R.id.btnFocusHe2)).setText("关注他");
            }
        }else if (state == 4){
            // After a follow change, the status is asked for again so the label matches the
            // server.
            SendHTTPMessage(
                    true,
                    GetString.getInstance().They(),
                    PostString.getInstance().They("getFollowStatus", null,
                            nickName, true), 3);
        }
    }

    @Override
    protected void HttpResultNull(String res, int state) {
        // An empty card reply clears the fields and then continues the same chain as state 0, so
        // the user record and the layout still load.
        if (state == 0) {
            ((TextView) findViewById(R.id.tvNickName)).setText("");
            content = "";
            SendHTTPMessage(true, GetString.getInstance().UserId(
                    userid), null, 1);
            Sleep(500, 0);
        } else {
            super.HttpResultNull(res, state);
        }
    }

    @Override
    protected void HttpResultByte(byte[] res, int state) {
        if (state == 2) {
            // Scales the downloaded image to 120 by 120 before decoding. If decoding returns null,
            // the bytes are shown as a string in a toast.
            byte[] densityImageByte = new ImageHandle().getDensityImageByte(res,
                    120, 120);
            InputStream Is = new ByteArrayInputStream(densityImageByte);
            Bitmap bmp = BitmapFactory.decodeStream(Is);
            if (bmp != null)
                ((RoundImageView) findViewById(R.id.img_Face))
                        .setImageBitmap(bmp);
            else
                ShowToast(new String(densityImageByte));
        }
    }

    @Override
    protected void sleepResult(int state) {
        super.sleepResult(state);
        if (state == 0) {
            setTopLayout();
        }
    }

    private void setTopLayout() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) findViewById(
                R.id.llBack).getLayoutParams();
        View llBottom = findViewById(R.id.llBottom);
        // Stretches llBack to the bottom of llBottom, for example top 300 plus height 80 gives
        // 380. It reads the layout param height, so llBottom needs a fixed height; MATCH_PARENT
        // and WRAP_CONTENT are negative constants.
        lp.height = llBottom.getTop() + llBottom.getLayoutParams().height;
        findViewById(R.id.llBack).setLayoutParams(lp);
    }

    private boolean IsLogin() {
        // An empty Token means the user is not logged in, so they are sent to LoginAct.
        if (ALHAppliction.getInstance().Token.equals("")) {
            ShowToast("该功能需要登录后才能使用！");
            ShowActivity(LoginAct.class);
            return false;
        } else
            return true;
    }

    public void OnPrivateMessage(View v) {
        if (IsLogin()) {
            Intent intent = new Intent(this, PrivateMessageAct.class);
            // The chat id is userid with a fixed domain suffix added.
            intent.putExtra("id", userid + "@chat.example");
            ShowActivity(intent);
        }
    }

    public void OnFocusHe(View v) {
        // nickName is set only in state 1, so taps before that do nothing. The request asks for
        // the opposite of what the label shows: an unfollow label sends false, and any other label
        // sends true.
        if(nickName!=null){
            SendHTTPMessage(true, GetString.getInstance().They(),
                    PostString.getInstance().They("setFollowStatus", null,
                            nickName, !((Button)findViewById(R.id.btnFocusHe2)).getText().toString().equals("取消关注")), 4);
        }
    }

    public void OnFollow(View v) {

    }

    public void OnFans(View v) {

    }

    public void FaceOnClick(View v) {
        try {
            // Packs the displayed text together with content and gender as JSON under the keys
            // that UserInfoAct reads.
            JSONObject json = new JSONObject();
            json.put("signature",
                    ((TextView) findViewById(R.id.tvSignatrue)).getText());
            json.put("nickname",
                    ((TextView) findViewById(R.id.tvNickName)).getText());
            json.put("content", content);
            json.put("gender", gender);
            Intent intent = new Intent(this, UserInfoAct.class);
            intent.putExtra("UserInfo", json.toString());
            this.ShowActivity(intent);
        } catch (Exception ex) {
            ShowToast(ex.getMessage());
        }
    }
}

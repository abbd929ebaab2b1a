/*
 * Shows a list of sign-up types loaded from the server and submits the one the user picks.
 * InitView requests the types with state 0, and HttpResultList builds one SignedTypeView per
 * entry, all sharing one listener that clears the selection on the other views. OnSubmit takes the
 * chosen view from the pressed button's tag and either submits at once or first switches the role;
 * in that case the submit goes out when the switch reply arrives with state 2. A state 1 reply
 * means the submit finished, so it toasts and closes the screen.
 */
package com.lormelio.App.Community;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.DataBase.UserInfo;
import com.NetWork.GetString;
import com.NetWork.PostString;
import com.lormelio.App.BaseAct;
import com.lormelio.App.Control.SignedTypeView;
import com.lormelio.App.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignedAct extends BaseAct {

    private LinearLayout llMain = null;
    private String Id = null;
    private ArrayList<SignedTypeView> mSignedTypeView = null;
    /**
     * Keeps at most one type selected: when a view reports its id, every view whose id differs has
     * its click state removed. It relies on mSignedTypeView having been filled by HttpResultList.
     */
    private SignedTypeView.OnSignedClickListening OnSignedClick = new SignedTypeView.OnSignedClickListening() {
        @Override
        public void OnSignedResult(String Id) {
            for (SignedTypeView i : mSignedTypeView) {
                if (!i.getId().equals(Id)) {
                    i.RemoveClick();
                }
            }
        }
    };
    private SignedTypeView CurSignedTypeView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_signed);
        ((TextView) findViewById(R.id.tv_Title)).setText("申请签约");
        // The target id from the caller; it is sent as the first argument of CreateSign when
        // submitting.
        Id = getIntent().getStringExtra("Id");
    }

    protected void onDestroy() {
        super.onDestroy();
        llMain = null;
        mSignedTypeView = null;
        OnSignedClick = null;
        Id = null;
        CurSignedTypeView = null;
    }

    @Override
    protected void InitView() {
        super.InitView();

        llMain = (LinearLayout) findViewById(R.id.llMain);

        // State 0 routes the reply to HttpResultList.
        SendHTTPMessage(true, GetString.getInstance().DemandsSignType(), null, 0);
    }

    @Override
    protected void HttpResultList(JSONArray json, String next_page, int state) throws Exception {
        if (state == 0) {
            // A new list is built on each state 0 reply, but views are added to llMain without
            // clearing it first.
            mSignedTypeView = new ArrayList<SignedTypeView>();
            for (int i = 0; i < json.length(); i++) {
                JSONObject jo = json.getJSONObject(i);
                SignedTypeView stv = new SignedTypeView(this);
                llMain.addView(stv.getView());
                stv.setOnSignedClickListening(OnSignedClick);

                // Numbers each content line from 1, so ["a","b"] becomes "1、a\n2、b\n"; trim then
                // drops the trailing newline.
                JSONArray content = jo.getJSONArray("content");
                String ContentString = "";
                for (int j = 0; j < content.length(); j++) {
                    ContentString = ContentString + (j + 1) + "、" + content.getString(j)
                            + "\n";
                }
                ContentString = ContentString.trim();

                stv.setContent(jo.getString("title"), ContentString,
                        jo.getString("id"));
                mSignedTypeView.add(stv);
            }
        }
    }

    @Override
    protected void HttpResultNull(String res, int state) {
        if (state == 1) {
            ShowToast("提交成功");
            CloseView();
        } else if (state == 2) {
            // Stores the new role locally after the server switch succeeds, so later submits skip
            // the switch.
            UserInfo.getInstance().setRole(this, "1");
            SubmitSigned();
        }
    }

    public void OnSubmit(View v) {
        // The button's tag must hold its SignedTypeView. SubmitSigned reads CurSignedTypeView on
        // both paths, so it has to be set here first.
        CurSignedTypeView = (SignedTypeView) v.getTag();

        // Users whose wap_role is "2" are switched to role "1" first. The submit then continues
        // from HttpResultNull with state 2.
        if (UserInfo.getInstance().getUserInfoForKey(this, "wap_role").equals("2")) {
            SendHTTPMessage(true, GetString.getInstance().SwitchRole(),
                    PostString.getInstance().SwitchRole("1"), 2);
        } else {
            SubmitSigned();
        }
    }

    /**
     * State 1 makes HttpResultNull toast and close the screen once the sign request succeeds.
     */
    private void SubmitSigned() {
        SendHTTPMessage(true,
                GetString.getInstance().CreateSign(),
                PostString.getInstance().CreateSign(Id,
                        CurSignedTypeView.getId(), CurSignedTypeView.getContent()),
                1);
    }
}

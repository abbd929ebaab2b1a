/*
 * Settings screen for private messages, where a confirm popup guards clearing the chat records and
 * a button opens group creation. CloseView sets RESULT_OK, and the home screen, which opens this
 * screen with request code 1, rebuilds its recent list on that code.
 */
package com.lormelio.App.Message;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lormelio.App.BaseAct;
import com.lormelio.App.R;

import imsdk.data.recentcontacts.IMMyselfRecentContacts;

public class PrivateMessageSetAct extends BaseAct {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_privatemessageset);
        ((TextView) findViewById(R.id.tv_Title)).setText("设置");
    }

    public void OnClearHistory(View v) {
        showMessagePopup(R.layout.pop_inputmessagebox, "清空悄悄话记录", "确定", "取消", "清空后将不可恢复，确认操作？", false, 100);
    }

    @Override
    protected void MessagePopupSubmit(String InputText, int Tag) {
        if (Tag == 100) {
            // The toast shows only when the call returns true; a false return passes silently.
            if (IMMyselfRecentContacts.clearUnreadChatMessage())
                ShowToast("成功清除");
        }
    }

    @Override
    protected void CloseView() {
        setResult(RESULT_OK);
        super.CloseView();
    }

    public void OnCreateGroup(View v) {
        ShowActivity(CreateGroupAct.class);
    }
}

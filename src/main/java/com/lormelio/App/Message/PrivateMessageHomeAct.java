/*
 * Lists chat partners for picking one, in two tabs: recent conversations from the IM SDK, and
 * contacts made of function shortcuts, groups, friends and followed members that are loaded over
 * HTTP page by page. OpenType from the intent decides what a pick does: 0 opens the chat screen,
 * and 1 sends the shared Content text to the picked user or group, then closes on success. Both
 * lists share one click listener that branches on the cell type. A long click stores the picked id
 * in tempId, and a dialog followed by a confirm popup then removes the conversation or the friend.
 * Results from screens opened here rebuild or redraw the lists.
 */
package com.lormelio.App.Message;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.NetWork.GetString;
import com.Tools.Trans;
import com.lormelio.App.Adapter.ContactsAdapter;
import com.lormelio.App.Adapter.DemandInfoDownloadThread;
import com.lormelio.App.Adapter.ImageDownloadThread;
import com.lormelio.App.Adapter.RecentlyContactsAdapter;
import com.lormelio.App.Adapter.aCellEntity;
import com.lormelio.App.BaseAct;
import com.lormelio.App.Control.XListView;
import com.lormelio.App.R;

import imsdk.data.IMMyself;
import imsdk.data.group.IMMyselfGroup;
import imsdk.data.recentcontacts.IMMyselfRecentContacts;
import imsdk.data.relations.IMMyselfRelations;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivateMessageHomeAct extends BaseAct implements XListView.IXListViewListener {
    private XListView listView = null;//最近联系人
    private XListView lvContacts = null;//联系人
    private int OpenType = 0;//0正常打开 1分享
    private String Content = null;//分享内容
    /**
     * Adapter of the recent list; callers set it to null before setList so that BindAdapter builds
     * a fresh one.
     */
    private BaseAdapter Adapter = null;
    /*需求下载*/
    private DemandInfoDownloadThread DemandDownload = null;
    /**
     * A message whose bundle state is 0 cancels the demand download and clears the field, so the
     * next DownLoadImage call starts a new task instead of adding items to the old one.
     */
    private Handler demandHandler = new Handler(Looper.getMainLooper()) {//创建主线程Handler
        @Override
        public void handleMessage(Message msg) {
            Bundle b = msg.getData();
            int state = b.getInt("state");
            if (state == 0 && DemandDownload != null) {
                DemandDownload.cancel(true);
                DemandDownload = null;
            }
        }
    };

    /*联系人*/
    private BaseAdapter ContactsAdapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {//创建方法
        super.onCreate(savedInstanceState);//调用父类的方法
        setContentView(R.layout.act_privatemessagehome);//设置显示的视图
        ((TextView) findViewById(R.id.tv_Title)).setText("选择联系人");
        CreateSubmitRightImageButton(R.drawable.select_btn_top_set);
        // Defaults to 0 when the extra is missing, so an intent without it opens in normal mode.
        OpenType = getIntent().getIntExtra("OpenType", 0);
        if (OpenType == 0) {
            // Normal mode hides the plain title and shows the llTitle bar in its place.
            findViewById(R.id.tv_Title).setVisibility(View.GONE);
            findViewById(R.id.llTitle).setVisibility(View.VISIBLE);
        }
        else if (OpenType == 1) {
            Content = getIntent().getStringExtra("Content");
        }
        listView = (XListView) findViewById(R.id.lvList);
        // Neither list pulls to refresh or load at first; the contacts list turns on loading more
        // only once a page with a next_page arrives.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        // Both lists share OnContactsClick, which branches on the cell type; only the long-click
        // listeners differ.
        listView.setOnItemClickListener(OnContactsClick);//添加监听事件
        listView.setOnItemLongClickListener(OnRecentLong);//添加长按事件

        lvContacts = (XListView) findViewById(R.id.lvContacts);
        lvContacts.setPullLoadEnable(false);
        lvContacts.setPullRefreshEnable(false);
        lvContacts.setOnItemClickListener(OnContactsClick);//添加监听事件
        lvContacts.setOnItemLongClickListener(OnContactLong);//添加长按事件
        // Only the contacts list gets this listener, so onRefresh and onLoadMore serve that list
        // alone.
        lvContacts.setXListViewListener(this);//添加监听事件
    }

    @Override
    protected void onDestroy() {//摧毁事件
        super.onDestroy();
        Adapter = null;
        listView = null;
        lvContacts = null;
        tempId = null;
        //需求下载
        if (DemandDownload != null)
            DemandDownload.cancel(true);
        DemandDownload = null;
        Content = null;

        next_page = null;
    }

    @Override
    protected void InitView() {
        super.InitView();
        // Normal mode starts on the recent tab; share mode goes straight to contacts.
        if (OpenType == 0) {//正常打开
            ArrayList<?> customUserIDsList = IMMyselfRecentContacts.getUsersList();
            setList(customUserIDsList);
        } else if (OpenType == 1) {//分享
            TabChange(1);
        }
    }

    @Override
    protected void CloseView() {
        // A successful share also closes through here, from OnShare.
        setResult(RESULT_OK);
        super.CloseView();
    }

    @Override
    protected void TabChange(int Index) {
        if (Index == 0) {//最近联系人
            listView.setVisibility(View.VISIBLE);
            lvContacts.setVisibility(View.GONE);
            // Nulling the adapter makes BindAdapter bind a new one built from the fresh list.
            Adapter = null;
            ArrayList<?> customUserIDsList = IMMyselfRecentContacts.getUsersList();
            setList(customUserIDsList);
        } else {//联系人
            listView.setVisibility(View.GONE);
            lvContacts.setVisibility(View.VISIBLE);
            ContactsAdapter = null;
            // If the relations module is not ready, only a toast appears and ContactsAdapter stays
            // null.
            if (IMMyselfRelations.isInitialized())
                setContactsList(IMMyselfRelations.getFriendsList());
            else
                ShowToast("即时通讯服务器正在维护");
        }
    }

    /**
     * Wraps the toString of each recent-contact entry in a cell without a face download; setType
     * is not called, so these cells keep aCellEntity's default type.
     */
    private void setList(ArrayList<?> json) {//显示最近联系人
        ArrayList<aCellEntity> list = new ArrayList<aCellEntity>();
        for (Object i : json) {
            aCellEntity ac = new aCellEntity();
            ac.setJson(i.toString());
            ac.setDownLoadFace(false);
            list.add(ac);
        }
        BindAdapter(list);
    }

    private AdapterView.OnItemClickListener OnContactsClick = new AdapterView.OnItemClickListener() {//监听点击事件
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            aCellEntity Entity = (aCellEntity) ((Adapter) parent.getAdapter()).getItem(position);
            // Types 0 and 1 are a user and a group, since setContactsList gives groups type 1.
            // Type 2 heading cells match no branch, so clicking them does nothing.
            if (Entity.getType() == 0 || Entity.getType() == 1) {
                if (OpenType == 0) {
                    // The unread count for this id is cleared before the chat screen opens.
                    IMMyselfRecentContacts.clearUnreadChatMessage(Entity.getJson());
                    Intent intent = new Intent(PrivateMessageHomeAct.this, PrivateMessageAct.class);
                    intent.putExtra("id", Entity.getJson());//id
                    intent.putExtra("ChatType", Entity.getType());//聊天类型
                    // Extra data held in otherJson is passed on to the chat screen as a fresh
                    // entity under the Entity key.
                    if (Entity.getotherJson() != null) {
                        aCellEntity dEntity = new aCellEntity();
                        dEntity.setJson(Entity.getotherJson());
                        intent.putExtra("Entity", dEntity);
                    }
                    // Request code 0 makes ActivityRequst redraw the recent list on return.
                    ShowActivity(intent, 0);
                } else if (OpenType == 1) {
                    if (Entity.getType() == 0) {
                        // Share mode sends Content and leaves the outcome to OnShare; the screen
                        // stays open until a send succeeds.
                        IMMyself.sendText(Content, Entity.getJson(), 5, OnShare);
                    } else if (Entity.getType() == 1) {
                        IMMyselfGroup.sendText(Content, Entity.getJson(), OnShare);
                    }
                }

            } else if (Entity.getType() == 3) {//联系人
                Intent intent = new Intent(PrivateMessageHomeAct.this, PrivateMessageAct.class);
                try {
                    JSONObject json = new JSONObject(Entity.getJson());
                    // The chat id is the member id from the follow record with a fixed suffix
                    // appended.
                    String aID = json.getString("to_member_id") + "@chat.example";
                    // In share mode the content goes to the followed member instead.
                    if (OpenType == 1) {
                        IMMyself.sendText(Content, aID, 5, OnShare);
                        return;
                    }
                    intent.putExtra("id", aID);//id
                } catch (Exception ex) {
                    ShowToast(ex.getMessage());
                }
                intent.putExtra("ChatType", 0);//聊天类型
                ShowActivity(intent, 0);
            } else if (Entity.getType() == 4) {//功能列表
                Intent intent = new Intent();
                // A function cell's otherJson holds a full class name, set in getFunctionCell;
                // request code 2 rebuilds the contacts list on return.
                intent.setClassName(PrivateMessageHomeAct.this, Entity.getotherJson());
                ShowActivity(intent, 2);
            }
        }
    };

    /**
     * Used by both user and group sends; a failure leaves the screen open so that another target
     * can be picked.
     */
    private IMMyself.OnActionListener OnShare = new IMMyself.OnActionListener() {
        @Override
        public void onSuccess() {
            ShowToast("分享成功");
            CloseView();
        }

        @Override
        public void onFailure(String s) {
            ShowToast("分享失败！对方还未开通IM");
        }
    };

    /**
     * Creates and binds an adapter only when none exists; the entities are handed to the download
     * task either way.
     */
    private void BindAdapter(ArrayList<aCellEntity> Entitys) {
        if (Adapter == null) {
            Adapter = new RecentlyContactsAdapter(PrivateMessageHomeAct.this, Entitys);
            listView.setAdapter(Adapter);//绑定适配器
        }
        DownLoadImage(Entitys);
    }

    //下载头像和需求图
    private void DownLoadImage(ArrayList<aCellEntity> Entitys) {//绑定一个开启下载
        // The first call starts the task with this adapter and demandHandler; later calls only
        // queue more entities until the handler clears the field.
        if (DemandDownload == null) {
            DemandDownload = new DemandInfoDownloadThread(PrivateMessageHomeAct.this, Entitys, Adapter, demandHandler, 0);
            DemandDownload.execute();
        } else {
            DemandDownload.AddItems(Entitys);
        }
    }

    /*long click*/
    private AdapterView.OnItemLongClickListener OnRecentLong = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            aCellEntity Entity = (aCellEntity) ((Adapter) parent.getAdapter()).getItem(position);
            // tempId carries the chosen id through the dialog and the popup until
            // MessagePopupSubmit uses it.
            tempId = Entity.getJson();
            // Tag 0 marks a conversation removal for AlertViewSubmit.
            createDialog(null, new String[]{"删除会话"}, 0);
            return true;
        }
    };

    /**
     * Heading cells are type 2 and keep their text in the json field.
     */
    private aCellEntity getTitleCell(String Text) {
        aCellEntity ac = new aCellEntity();
        ac.setJson(Text);
        ac.setType(2);
        ac.setDownLoadFace(false);
        return ac;
    }

    /*联系人*/
    private void setContactsList(ArrayList<?> json) {//显示联系人
        // Builds the list from top to bottom: two function cells, then a group heading with the
        // groups, then a friends heading with the friends, then a follow heading whose rows arrive
        // later from the request in BindContactsAdapter. With 2 groups and 3 friends that makes
        // 2+1+2+1+3+1 = 10 cells before any followed member.
        ArrayList<aCellEntity> list = new ArrayList<aCellEntity>();
        list.add(getFunctionCell("创建群聊", R.drawable.privatemessage_menu_creategroup, "com.lormelio.App.Message.CreateGroupAct"));
        list.add(getFunctionCell("粉丝", R.drawable.privatemessage_menu_fans, "com.lormelio.App.Community.UserListAct"));
        // Groups appear only when the group module is initialized and has at least one group;
        // otherwise the heading is left out too.
        if (IMMyselfGroup.isInitialized()) {
            ArrayList<?> groupIDs = IMMyselfGroup.getMyGroupsList();
            if (groupIDs.size() > 0) {
                list.add(getTitleCell("群"));
                for (Object i : groupIDs) {
                    aCellEntity ac = new aCellEntity();
                    ac.setJson(i.toString());
                    ac.setType(1);
                    ac.setDownLoadFace(false);
                    list.add(ac);
                }
            }
        }
        list.add(getTitleCell("我的好友"));
        for (Object i : json) {
            aCellEntity ac = new aCellEntity();
            ac.setJson(i.toString());
            ac.setDownLoadFace(false);
            list.add(ac);
        }
        list.add(getTitleCell("我的关注"));
        BindContactsAdapter(list);
    }

    private aCellEntity getFunctionCell(String Text, int ResId, String FunctionClass) {
        aCellEntity ac = new aCellEntity();
        ac.setJson(Text);
        // The drawable is read as a raw stream and decoded; a failure to close the stream is
        // ignored, because the bitmap is already decoded by then.
        InputStream is = getResources().openRawResource(ResId);
        Bitmap mBitmap = BitmapFactory.decodeStream(is);
        try {
            is.close();
        } catch (IOException ex) {
        }
        ac.setUserFace(mBitmap);
        ac.setotherJson(FunctionClass);
        ac.setType(4);
        ac.setDownLoadFace(false);
        return ac;
    }

    private AdapterView.OnItemLongClickListener OnContactLong = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            aCellEntity Entity = (aCellEntity) ((Adapter) parent.getAdapter()).getItem(position);
            // Cells of any other type consume the long click without showing a dialog.
            if (Entity.getType() == 0) {
                tempId = Entity.getJson();
                createDialog(null, new String[]{"删除联系人"}, 1);
            }
            return true;
        }
    };

    private String tempId = null;
    /**
     * After a removal succeeds, the contacts list is rebuilt from the current friends list; a
     * failure changes nothing.
     */
    private IMMyself.OnActionListener OnRemoveFriends = new IMMyself.OnActionListener() {
        @Override
        public void onSuccess() {
            ContactsAdapter = null;
            if (IMMyselfRelations.isInitialized())
                setContactsList(IMMyselfRelations.getFriendsList());
        }

        @Override
        public void onFailure(String s) {

        }
    };

    private void BindContactsAdapter(ArrayList<aCellEntity> Entitys) {
        if (ContactsAdapter == null) {
            ContactsAdapter = new ContactsAdapter(PrivateMessageHomeAct.this, Entitys);
            lvContacts.setAdapter(ContactsAdapter);//绑定适配器
        }
        // Each rebuild requests the first page of followed members, which HttpResultFirstOne
        // appends below the follow heading.
        SendHTTPMessage(true, GetString.getInstance().MyFollow(), null, 0);
    }

    /**
     * Path of the next follow page, or null when the server reports none.
     */
    private String next_page = null;

    @Override
    protected void HttpResultFirstOne(JSONObject json, int state) throws Exception {
        // Acts only on state 0 with a list present; any other state, or a JSON null list, leaves
        // both the rows and next_page as they were.
        if (state == 0 && json.get("list") != JSONObject.NULL) {
            JSONArray jarray = json.getJSONArray("list");
            addContactList(jarray);
            if (json.get("next_page") != JSONObject.NULL)
                next_page = json.getString("next_page");
            else
                next_page = null;
            // Loading more is offered only with a next page and a non-empty current page: 10 items
            // with a next_page turn it on, while 0 items turn it off even if next_page is set.
            if (next_page != null && jarray.length() > 0)
                lvContacts.setPullLoadEnable(true);
            else
                lvContacts.setPullLoadEnable(false);
        }
    }

    private void addContactList(JSONArray json) throws JSONException {
        // Ends any running pull gesture before the new rows are added.
        lvContacts.stopLoadMore();
        lvContacts.stopRefresh();
        lvContacts.setRefreshTime(Trans.currTime());

        ArrayList<aCellEntity> list = new ArrayList<aCellEntity>();
        for (int i = 0; i < json.length(); i++) {
            aCellEntity ac = new aCellEntity();
            ac.setJson(json.getJSONObject(i).toString());
            // Followed members are type 3, which the click handler turns into a chat id.
            ac.setType(3);
            list.add(ac);
        }
        AddContactAdapter(list);
    }

    private void AddContactAdapter(ArrayList<aCellEntity> Entitys) {
        ((ContactsAdapter) ContactsAdapter).AddItems(Entitys);
        DownContactsLoadImage(Entitys);
    }

    private void DownContactsLoadImage(ArrayList<aCellEntity> Entitys) {//绑定一个开启下载
        // Works like DownLoadImage, but for avatars: the first call starts the task with the
        // contacts adapter, and later calls add rows to it.
        if (ImageDownload == null) {
            ImageDownload = new ImageDownloadThread(PrivateMessageHomeAct.this, Entitys, ContactsAdapter, threadHandler, 0, null, "avatar");
            ImageDownload.execute();
        } else
            ImageDownload.AddItems(Entitys);
    }

    @Override
    public void topRightOnClick(View v) {
        // Request code 1 makes ActivityRequst rebuild the recent list on return.
        ShowActivity(PrivateMessageSetAct.class, 1);
    }

    @Override
    protected void ActivityRequst(int requestCode, Intent data) {//处理界面返回结果
        super.ActivityRequst(requestCode, data);
        // Code 0 follows a chat opened from a list and only redraws the recent adapter, if one
        // exists.
        if (requestCode == 0) {//私信界面
            if (Adapter != null)
                Adapter.notifyDataSetChanged();
        } else if (requestCode == 1) {//设置界面
            Adapter = null;
            ArrayList<?> customUserIDsList = IMMyselfRecentContacts.getUsersList();
            setList(customUserIDsList);
        } else if (requestCode == 2) {
            ContactsAdapter = null;
            if (IMMyselfRelations.isInitialized())
                setContactsList(IMMyselfRelations.getFriendsList());
        }
    }

	@Override
	protected void AlertViewSubmit(int Index,int Tag) {
		// Tags 0 and 1 come from the two long-click dialogs and lead to popup tags 100 and 101.
		if (Tag == 0)
            showMessagePopup(R.layout.pop_inputmessagebox, "删除会话", "确定", "取消", "确认删除吗？", false, 100);
        else if (Tag == 1)
            showMessagePopup(R.layout.pop_inputmessagebox, "删除联系人", "确定", "取消", "确认删除吗？", false, 101);
	}

    @Override
    protected void MessagePopupSubmit(String InputText, int Tag) {
        if (Tag == 100) {//删除最近会话
            // A false return keeps the list as it is; on success the recent list is rebuilt from
            // scratch.
            if (!IMMyselfRecentContacts.removeUser(tempId))
                ShowToast("移除失败");
            else {
                Adapter = null;
                ArrayList<?> customUserIDsList = IMMyselfRecentContacts.getUsersList();
                setList(customUserIDsList);
            }
        } else if (Tag == 101) {//删除联系人
            // The removal reports back through OnRemoveFriends, which rebuilds the list on
            // success.
            IMMyselfRelations.removeUserFromFriendsList(tempId, 10, OnRemoveFriends);
        }
    }

    @Override
    public void onRefresh() {
        // A pull refresh reruns the contacts tab, which rebuilds the list and fetches the first
        // follow page again.
        TabChange(1);
    }

    @Override
    public void onLoadMore() {
        // next_page is a full request path; once the last page has been read, nothing is sent.
        if (next_page != null)
            SendHTTPMessage(false, next_page, null, 0);
    }
}

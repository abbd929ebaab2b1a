/*
 * Shows one talk post with its comments and lets the user comment on it or forward it. The post
 * entity comes in the intent. onCreate reads its id and hides the operation bar for the post's own
 * author or when no token is set. InitList resets the adapter to just the post and requests its
 * details with state 0; the "comment" array in the reply is appended as type 1 rows and passed to
 * the avatar downloader. Sending a comment uses state 1, which raises the local replies_num and
 * reloads the list.
 */
package com.lormelio.App.Community;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.DataBase.UserInfo;
import com.NetWork.GetString;
import com.NetWork.PostString;
import com.Tools.Trans;
import com.lormelio.App.ALHAppliction;
import com.lormelio.App.Adapter.ImageDownloadThread;
import com.lormelio.App.Adapter.TalkAdapter;
import com.lormelio.App.Adapter.aCellEntity;
import com.lormelio.App.BaseAct;
import com.lormelio.App.Control.XListView;
import com.lormelio.App.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TalkInfoAct extends BaseAct implements XListView.IXListViewListener {

    private XListView listView = null;
    private aCellEntity MainEntity = null;
    private String Id = null;
    /**
     * Read from the intent but not used in this class.
     */
    private int ItemIndex = 0;
    private BaseAdapter Adapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_talkinfo);
        ((TextView)findViewById(R.id.tv_Title)).setText("说说详情");

        this.CreateSubmitRightImageButton(R.drawable.select_btn_top_talk);

        listView = (XListView) findViewById(R.id.lvList);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        MainEntity = getIntent().getParcelableExtra("MainEntity");
        ItemIndex = getIntent().getIntExtra("ItemIndex", 0);
        // A failure while parsing the entity JSON is swallowed, which leaves Id null and the
        // operation bar visible.
        try {
            JSONObject json = new JSONObject(MainEntity.getJson());
            Id = json.getString("id");
            // Hides the bar when the viewer wrote the post or when Token is empty.
            if (json.getString("member_id").equals(
                    UserInfo.getInstance().getUserInfoForKey(this, "id"))
                    || ALHAppliction.getInstance().Token.equals("")) {
                this.findViewById(R.id.llOperation).setVisibility(View.GONE);
            }
        } catch (Exception ex) {

        }
    }

    protected void onDestroy() {
        super.onDestroy();
        listView = null;
        MainEntity = null;
        Adapter = null;
        Id = null;
    }

    @Override
    public void onRefresh() {
        InitList(false);
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    protected void InitView() {
        super.InitView();
        InitList(true);
    }

    private void InitList(boolean isShowDialog) {
        // The main post is always row 0. Each load rebuilds the adapter around it, so comments
        // from an earlier load are dropped before the new ones are appended.
        ArrayList<aCellEntity> Entitys = new ArrayList<aCellEntity>();
        Entitys.add(MainEntity);
        Adapter = new TalkAdapter(this, Entitys);
        listView.setAdapter(Adapter);

        loadList(isShowDialog);
    }

    private void loadList(boolean isShowDialog) {
        SendHTTPMessage(
                isShowDialog,
                GetString.getInstance().TalksId(Id),
                null,
                0);
    }

    @Override
    protected void HttpResultFirstOne(JSONObject json, int state)
            throws Exception {
        if (state == 0) {
            listView.stopLoadMore();
            listView.stopRefresh();
            listView.setRefreshTime(Trans.currTime());

            // A JSON null "comment" leaves only the post row; the refresh indicators have already
            // been stopped above.
            if (json.get("comment") != JSONObject.NULL) {
                JSONArray jo = json.getJSONArray("comment");
                ArrayList<aCellEntity> list = new ArrayList<aCellEntity>();
                for (int i = 0; i < jo.length(); i++) {
                    aCellEntity ac = new aCellEntity();
                    ac.setJson(jo.getJSONObject(i).toString());
                    // Type 1 marks these rows as comments; the main entity keeps its own type.
                    ac.setType(1);
                    list.add(ac);
                }
                BindAdapter(list);
            }
        } else if (state == 1) {
            // State 1 means the comment was posted. This closes the popup and raises replies_num
            // in the entity JSON, so "4" becomes 5 and the count shows one more without
            // refetching. A value that is not a number throws, the exception is swallowed and the
            // count stays unchanged.
            dismissPopup();
            try {
                JSONObject jo = new JSONObject(MainEntity.getJson());
                int replies_num = Integer.valueOf(jo.getString("replies_num"));
                replies_num++;
                jo.remove("replies_num");
                jo.put("replies_num", replies_num);
                MainEntity.setJson(jo.toString());
            } catch (Exception ex) {

            }

            // Reloads with a dialog so that the new comment appears under the post.
            InitList(true);
        }
    }

    /**
     * InitList sets Adapter before any reply arrives, so in this class the AddItems branch is the
     * one that runs; it appends comments after the post row.
     */
    private void BindAdapter(ArrayList<aCellEntity> Entitys) {
        if (Adapter == null) {
            Adapter = new TalkAdapter(this, Entitys);
            listView.setAdapter(Adapter);
        } else {
            ((TalkAdapter) Adapter).AddItems(Entitys);
        }

        DownLoadImage(Entitys);
    }

    /**
     * ImageDownload is held by BaseAct. The first call creates and starts it with the current
     * adapter, and later calls only hand it more items.
     */
    private void DownLoadImage(ArrayList<aCellEntity> Entitys) {
        // 启动线程下载头像
        if (ImageDownload == null) {
            ImageDownload = new ImageDownloadThread(this, Entitys, Adapter,
                    threadHandler, 0, null, "avatar");
            ImageDownload.execute();
        } else {
            ImageDownload.AddItems(Entitys);
        }
    }

    public void OnComment(View v) {
        showPopupDown(R.layout.pop_comment, this.getWindow().getDecorView());
        ((EditText) popupView.findViewById(R.id.editContent)).requestFocus();
    }

    public void OnSend(View v) {
        EditText editContent = (EditText) popupView.findViewById(R.id.editContent);
        // Rejects empty text only; text made only of spaces is still sent.
        if(editContent.getText().toString().equals("")){
            ShowToast("请输入回复内容！");
        }else{
            SendHTTPMessage(
                    true,
                    GetString.getInstance().TalksComment(Id),
                    PostString.getInstance().TalksComment(
                            editContent.getText().toString(), "0"),
                    1);
        }

    }

    @Override
    public void topRightOnClick(View v) {
        this.ShowActivity(SendTalkAct.class);
    }

    public void OnForward(View v) {
        Intent intent = new Intent(this, SendTalkAct.class);
        // Passes the whole entity to SendTalkAct so it can be forwarded.
        intent.putExtra("MainEntity", MainEntity);
        this.ShowActivity(intent);
    }
}

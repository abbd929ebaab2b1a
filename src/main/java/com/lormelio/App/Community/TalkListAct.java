/*
 * Lists the current user's talk posts with pull-to-refresh and page-by-page loading. loadList
 * requests the first page with state 0. Each reply appends rows through BindAdapter and stores
 * next_page, and load-more is enabled only when another page exists and this page was not empty.
 * Tapping a row opens TalkInfoAct with request code 0 so the returned entry can be patched in
 * place. Posting a new talk uses request code 1, which triggers a full refresh. When Adapter is
 * null, the next reply builds a new adapter instead of appending.
 */
package com.lormelio.App.Community;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.NetWork.GetString;
import com.Tools.Trans;
import com.lormelio.App.Adapter.ImageDownloadThread;
import com.lormelio.App.Adapter.TalkAdapter;
import com.lormelio.App.Adapter.aCellEntity;
import com.lormelio.App.BaseAct;
import com.lormelio.App.Control.XListView;
import com.lormelio.App.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TalkListAct extends BaseAct implements XListView.IXListViewListener {

    private XListView listView = null;
    /**
     * Only the value 0 sends a request; any other value leaves the list empty.
     */
    private int TalkType = 0;// 0 MyTalk
    private String next_page = null;
    private BaseAdapter Adapter = null;
    private AdapterView.OnItemClickListener OnTalk = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            Intent intent = new Intent(TalkListAct.this, TalkInfoAct.class);
            // Sends the tapped entity and its position so that ActivityRequst can write the result
            // back to the same row.
            intent.putExtra("MainEntity", (aCellEntity) ((Adapter) parent
                    .getAdapter()).getItem(position));
            intent.putExtra("ItemIndex", position);
            TalkListAct.this.ShowActivity(intent, 0);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_talklist);

        ((TextView) findViewById(R.id.tv_Title)).setText("我的说说");

        this.CreateSubmitRightImageButton(R.drawable.select_btn_top_talk);

        TalkType = getIntent().getIntExtra("TalkType", 0);
        listView = (XListView) findViewById(R.id.lvList);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(OnTalk);
    }

    protected void onDestroy() {
        super.onDestroy();
        listView = null;
        next_page = null;
        Adapter = null;
        OnTalk = null;
    }

    protected void InitView() {
        super.InitView();

        loadList(true);
    }

    private void loadList(boolean isShowDialog) {
        if (TalkType == 0)
            SendHTTPMessage(isShowDialog, GetString.getInstance()
                    .MyTalksList(), null, 0);
    }

    @Override
    public void onRefresh() {
        // Clearing Adapter makes the next reply replace the list instead of appending to it.
        Adapter = null;
        loadList(false);
    }

    @Override
    public void onLoadMore() {
        // next_page is the request path from the last reply; when it is null there is no further
        // page and nothing is sent.
        if (next_page != null)
            SendHTTPMessage(false, next_page, null, 0);
    }

    @Override
    protected void HttpResultFirstOne(JSONObject json, int state)
            throws Exception {
        if (state == 0) {

            // A null "list" clears the view, turns off load-more and ends the pull.
            if (json.get("list") != JSONObject.NULL) {
                JSONArray jarray = json.getJSONArray("list");
                setList(jarray);
                if (json.get("next_page") != JSONObject.NULL) {
                    next_page = json.getString("next_page");
                } else {
                    next_page = null;
                }

                // With next_page set and 20 items, load-more turns on. With next_page set but 0
                // items, it stays off, so an empty page does not keep asking for more.
                if (next_page != null && jarray.length() > 0) {
                    listView.setPullLoadEnable(true);
                } else {
                    listView.setPullLoadEnable(false);
                }
            } else {
                Adapter = null;
                listView.setPullLoadEnable(false);
                listView.setAdapter(null);
                listView.stopLoadMore();
                listView.stopRefresh();
            }
        }
    }

    /**
     * Both pull indicators stop before binding, so a refresh or load-more never stays stuck in its
     * loading state.
     */
    private void setList(JSONArray json) throws JSONException {
        listView.stopLoadMore();
        listView.stopRefresh();
        listView.setRefreshTime(Trans.currTime());

        ArrayList<aCellEntity> list = new ArrayList<aCellEntity>();
        for (int i = 0; i < json.length(); i++) {
            aCellEntity ac = new aCellEntity();
            ac.setJson(json.getJSONObject(i).toString());
            list.add(ac);
        }

        BindAdapter(list);
    }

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
     * The first call creates and starts the downloader with the current adapter, and later calls
     * only add the new rows to it.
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

    @Override
    protected void ActivityRequst(int requestCode, Intent data) {
        // Request 0 returns from TalkInfoAct. The entity it sends back, for example with a higher
        // replies_num, replaces the JSON of the row at ItemIndex. The null check skips this when a
        // refresh has cleared the adapter.
        if (requestCode == 0) {
            if (Adapter != null) {
                aCellEntity MainEntity = data
                        .getParcelableExtra("MainEntity");
                int ItemIndex = data.getIntExtra("ItemIndex", 0);
                ((TalkAdapter) Adapter).EditItemJson(ItemIndex,
                        MainEntity.getJson());
            }
        } else if (requestCode == 1) {
            // Request 1 returns from SendTalkAct; the refresh reloads the list from the first page
            // so the new post shows.
            onRefresh();
        }
    }

    @Override
    public void topRightOnClick(View v) {
        ShowActivity(SendTalkAct.class, 1);
    }

    public void OnGotoTop(View v) {
        listView.smoothScrollToPosition(0);
    }
}

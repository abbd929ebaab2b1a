/*
 * Loads the article index once, on the first resume, and flattens it into one list of rows. Each
 * category adds a header row, built as JSON with school_id "-999" and the category's logo,
 * followed by its articles' own JSON. All rows share one ArticlesAdapter, and a download task over
 * the same list is kept in ImageDownload so that BaseAct cancels it on destroy. Clicks test the
 * "-999" marker to tell headers from articles.
 */
package com.lormelio.App.Main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.NetWork.GetString;
import com.lormelio.App.Adapter.ArticlesAdapter;
import com.lormelio.App.Adapter.ImageDownloadThread;
import com.lormelio.App.Adapter.aCellEntity;
import com.lormelio.App.Articles.ActicleAct;
import com.lormelio.App.BaseAct;
import com.lormelio.App.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The articles tab hosted inside MainAct: for each category of v1/articles/index a header row
 * (查看全部 opens the category) and its latest articles. Every navigation goes through the parent.
 */
public class MainTab2Act extends BaseAct {

	/** The header logos, by category Type 1, 2, 3. */
	private static final int[] LOGOS = { R.drawable.articlesinformation, R.drawable.articlesnotice, R.drawable.articlesyylive };
	private ListView listView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_main_tab_2);
		listView = (ListView) findViewById(R.id.lvList);
		listView.setOnItemClickListener(OnArticleClick);
	}

	@Override
	protected void InitView() {
		super.InitView();
		// State 0 is this screen's only request; the answer, a JSON array of categories, arrives
		// in HttpResultList through threadHandler.
		SendHTTPMessage(true, GetString.getInstance().ArticleIndex(), null, 0);
	}

	@Override
	protected void HttpResultList(JSONArray json, String next_page, int state) throws Exception {
		// Two categories with 3 and 2 articles give 7 rows: a header, 3 articles, a header, then 2
		// articles.
		ArrayList<aCellEntity> list = new ArrayList<aCellEntity>();
		for (int i = 0; i < json.length(); i++) {
			JSONObject category = json.getJSONObject(i);
			aCellEntity header = new aCellEntity();
			// Type picks the logo at index Type - 1, so Type "2" gives articlesnotice. A Type
			// outside 1 to 3 throws, and handleMessage shows it as a toast with no list set.
			header.setJson(new JSONObject().put("school_id", "-999").put("title", category.getString("title"))
					.put("logo", LOGOS[Integer.parseInt(category.getString("Type")) - 1]).put("Type", category.getString("Type")).toString());
			// Header rows have no picture to fetch.
			header.setDownLoadFace(false);
			list.add(header);
			JSONArray articles = category.getJSONArray("list");
			for (int j = 0; j < articles.length(); j++) {
				aCellEntity article = new aCellEntity();
				article.setJson(articles.getJSONObject(j).toString());
				list.add(article);
			}
		}
		BaseAdapter adapter = new ArticlesAdapter(this, list);
		listView.setAdapter(adapter);
		// Kept in ImageDownload so that BaseAct.onDestroy cancels it; the task gets the same list,
		// adapter and handler, along with "cover".
		ImageDownload = new ImageDownloadThread(this, list, adapter, threadHandler, 0, null, "cover");
		ImageDownload.execute();
	}

	/** An article row opens its article, as ActiclesAct does; header rows answer through 查看全部. */
	private AdapterView.OnItemClickListener OnArticleClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {
				JSONObject json = new JSONObject(((aCellEntity) parent.getItemAtPosition(position)).getJson());
				// Header rows carry school_id "-999" and are ignored, while an article without
				// school_id throws and is shown as a toast. Articles open through MainAct because
				// this tab is hosted inside its ActivityGroup.
				if (!json.getString("school_id").equals("-999"))
					((MainAct) getParent()).ShowActivity(new Intent(MainTab2Act.this, ActicleAct.class).putExtra("id", json.getString("id")));
			} catch (Exception ex) {
				ShowToast(ex.getMessage());
			}
		}
	};
}

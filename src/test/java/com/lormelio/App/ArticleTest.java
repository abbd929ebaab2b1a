/*
 * Robolectric tests for the article list, an article with its share menu, WebAct, ImageShowAct and
 * WeiboRequestAct. Screens are driven through Host and the backend that HostTest provides, and web
 * views, the camera-less device and package lists are controlled through Robolectric shadows. No
 * QQ, WeChat or Weibo client is installed, so most share paths are checked by their toast or by
 * the intent they start.
 */
package com.lormelio.App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.lormelio.App.Adapter.aCellEntity;
import com.lormelio.App.Articles.ActicleAct;
import com.lormelio.App.Articles.ActiclesAct;
import com.lormelio.App.Common.ImageShowAct;
import com.lormelio.App.Common.WebAct;
import com.lormelio.App.Common.WeiboRequestAct;
import com.lormelio.App.Community.SendTalkAct;
import com.lormelio.App.Control.XListView;
import com.lormelio.App.Message.PrivateMessageHomeAct;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;


/** Jobs 29 to 32 and 40: articles, an article and its sharing, web pages, the image viewer, the Weibo answer. */
public class ArticleTest extends HostTest {
	@Test
	public void articlesOfACategoryPageRefreshAndOpen() {
		// The extra keys are spelled exactly as ActiclesAct reads them.
		ActiclesAct act = Host.launch(ActiclesAct.class, new Intent(Host.app(), ActiclesAct.class)
				.putExtra("aritclesType", "1").putExtra("aritclesTitle", "资讯"));
		assertEquals("资讯", Host.text(act, R.id.tv_Title));
		XListView list = (XListView) act.findViewById(R.id.lvList);
		// The first page holds 10 rows. One load-more adds 2 for 12, and a refresh starts over at
		// 10.
		assertTrue(Host.waitFor(() -> Host.rows(list) == 10, 5));
		list.startLoadMore();
		assertTrue(Host.waitFor(() -> Host.rows(list) == 12, 5));
		list.startRefresh();
		assertTrue(Host.waitFor(() -> Host.rows(list) == 10, 5));
		// Positions run from 1 because the list's header sits at 0. Every row must belong to the
		// requested category.
		for (int i = 1; i <= 10; i++)
			assertTrue(((aCellEntity) list.getItemAtPosition(i)).getJson().contains("校园资讯"));
		// Clicking the first data row opens its article with the id 711 from the backend's list.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals("711", Host.next(act).getStringExtra("id"));
	}

	@Test
	public void articleSharesSendsAndCollects() throws Exception {
		Host.signIn("zhangsan");
		ActicleAct act = Host.launch(ActicleAct.class, new Intent(Host.app(), ActicleAct.class).putExtra("id", "700"));
		ListView list = (ListView) act.findViewById(R.id.lvList);
		assertTrue(Host.waitFor(() -> Host.rows(list) == 1, 5));
		// Position 1 is the only data row after the header. Its title and read count come from
		// article 700.
		View cell = list.getAdapter().getView(1, null, list);
		assertEquals("校园资讯第1期", ((android.widget.TextView) cell.findViewById(R.id.tvTitle)).getText().toString());
		assertEquals("11", ((android.widget.TextView) cell.findViewById(R.id.tvRead)).getText().toString());

		act.topRightOnClick(null);
		ViewGroup menu = (ViewGroup) act.popupView;
		// The share popup has 7 children. Child 6 reaches QQ, child 2 WeChat and child 4 Weibo,
		// and the menu is reopened before each since a choice closes it.
		assertEquals(7, menu.getChildCount());
		menu.getChildAt(6).performClick();
		assertEquals("没有安装QQ客户端", Host.toast());
		act.topRightOnClick(null);
		((ViewGroup) act.popupView).getChildAt(2).performClick();
		assertEquals("需要安装微信后才能使用此功能", Host.toast());
		act.topRightOnClick(null);
		((ViewGroup) act.popupView).getChildAt(4).performClick();
		Intent weibo = Host.next(act);
		// With no client installed, the Weibo choice still starts an intent with the Weibo
		// response action.
		assertEquals(IWeiboShareAPI.ACTION_RESPONSE, weibo.getAction());

		act.OnSendFriend(null);
		Intent friend = Host.next(act);
		assertEquals(PrivateMessageHomeAct.class.getName(), friend.getComponent().getClassName());
		assertEquals(1, friend.getIntExtra("OpenType", 0));
		// Sending to a friend opens private messages with OpenType 1 and the article's page link
		// as content. Sending to the circle passes an HTML anchor to SendTalkAct.
		assertTrue(friend.getStringExtra("Content").endsWith("/pages/article-700.html"));
		act.OnSendCircle(null);
		Intent circle = Host.next(act);
		assertEquals(SendTalkAct.class.getName(), circle.getComponent().getClassName());
		assertTrue(circle.getStringExtra("Content").contains("<a href="));
		act.OnCollection(null);
		// Collecting needs the confirmation popup; the backend then holds a collection whose
		// table_id is the article id 700.
		Host.submitPopup(null);
		assertTrue(Host.waitFor(() -> "收藏成功".equals(Host.toast()), 5));
		assertEquals("700", backend.table("collections").getJSONObject(0).getString("table_id"));
	}

	@Test
	public void webPageLoadsShowsProgressAndGoesBackFirst() {
		// The URL carries "&amp;". WebAct loads it with "amp;" removed, so "?a=1&amp;b=2" is
		// loaded as "?a=1&b=2".
		String url = "http://" + ALHAppliction.getInstance().WebHost + "/pages/pku.html?a=1&amp;b=2";
		WebAct act = Host.launch(WebAct.class, new Intent(Host.app(), WebAct.class).putExtra("url", url));
		WebView web = (WebView) act.findViewById(R.id.webView);
		assertEquals(url.replace("amp;", ""), Shadows.shadowOf(web).getLastLoadedUrl());
		// Progress 40 shows the progress bar, and 100 hides it.
		Shadows.shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
		assertTrue(Host.shown(act, R.id.flash_progress));
		Shadows.shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertFalse(Host.shown(act, R.id.flash_progress));
		// the web engine finishes the page; its title is what the engine reports
		Shadows.shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
		assertEquals(web.getTitle(), Host.text(act, R.id.tv_Title));
		// While the web view has history, back steps through it and the screen stays open. Only
		// when it cannot go back does the same button finish the activity.
		Shadows.shadowOf(web).setCanGoBack(true);
		act.topLeftOnClick(null);
		assertEquals(1, Shadows.shadowOf(web).getGoBackInvocations());
		assertFalse(act.isFinishing());
		Shadows.shadowOf(web).setCanGoBack(false);
		act.topLeftOnClick(null);
		assertTrue(act.isFinishing());
	}

	@Test
	public void imageIsDownloadedOnceThenShownFromTheCache() {
		aCellEntity picture = new aCellEntity();
		// The entity's JSON is the image path. The first launch waits for the download, and the
		// second, after Host.stop(), finds a drawable at once from the cache.
		picture.setJson("images/photo1.png");
		Intent intent = new Intent(Host.app(), ImageShowAct.class).putExtra("Entity", picture);
		ImageShowAct first = Host.launch(ImageShowAct.class, intent);
		ImageView image = (ImageView) first.findViewById(R.id.imgLogo);
		assertTrue(Host.waitFor(() -> image.getDrawable() instanceof BitmapDrawable, 5));
		Host.stop();
		ImageShowAct second = Host.launch(ImageShowAct.class, intent);
		assertNotNull(((ImageView) second.findViewById(R.id.imgLogo)).getDrawable());
	}

	@Test
	public void weiboAnswerNeedsTheClientThenReportsEachCode() {
		// With no Weibo client installed the screen shows its failure toast and finishes straight
		// away.
		WeiboRequestAct missing = Host.launch(WeiboRequestAct.class, null);
		assertEquals("分享失败，没有安装新浪微博客户端！", Host.toast());
		assertTrue(missing.isFinishing());

		PackageInfo client = new PackageInfo();
		client.packageName = "com.sina.weibo";
		// Installing a package named com.sina.weibo lets the screen stay up and handle the answer
		// delivered through newIntent.
		Shadows.shadowOf(Host.app().getPackageManager()).installPackage(client);
		ActivityController<WeiboRequestAct> controller = Robolectric.buildActivity(WeiboRequestAct.class).setup();
		controller.newIntent(new Intent().putExtra(IWeiboShareAPI.KEY_ERRCODE, 2).putExtra(IWeiboShareAPI.KEY_ERRMSG, "网络错误"));
		// Error code 2 gives the failure prefix followed by the answer's message, and the screen
		// finishes. Code 0 gives the success toast.
		assertEquals("分享失败网络错误", Host.toast());
		assertTrue(controller.get().isFinishing());
		ActivityController<WeiboRequestAct> ok = Robolectric.buildActivity(WeiboRequestAct.class).setup();
		ok.newIntent(new Intent().putExtra(IWeiboShareAPI.KEY_ERRCODE, 0));
		assertEquals("分享成功", Host.toast());
	}
}

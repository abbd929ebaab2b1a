/*
 * Shows the page from the "url" extra in a WebView with zoom and JavaScript enabled. Followed
 * links stay inside the same view, a progress bar tracks loading, and the finished page's title
 * becomes the screen title. The back action steps through the WebView history before it closes the
 * screen.
 */
package com.lormelio.App.Common;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lormelio.App.BaseAct;
import com.lormelio.App.R;

public class WebAct extends BaseAct {

	private WebView webView = null;
	private ProgressBar progressBar = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_web);
		webView = (WebView) findViewById(R.id.webView);
		progressBar = (ProgressBar) findViewById(R.id.flash_progress);
		progressBar.setMax(100);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The page stops with the screen, so no callback comes after the fields are cleared.
		webView.destroy();
		webView = null;
		progressBar = null;
	}

	@Override
	protected void InitView() {
		super.InitView();
		WebSettings webSettings = webView.getSettings();
		webSettings.setLoadWithOverviewMode(true);

		// 设置可以支持缩放
		webSettings.setSupportZoom(true);
		// 支持viewport宽度
		webSettings.setUseWideViewPort(true);
		// 设置出现缩放工具
		webSettings.setBuiltInZoomControls(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		webView.setWebViewClient(wvc);
		webView.setWebChromeClient(Wcc);
		// Every "amp;" is removed so HTML-escaped links work. For example, "a?x=1&amp;y=2" becomes
		// "a?x=1&y=2".
		webView.loadUrl(getIntent().getStringExtra("url").replace("amp;", ""));
	}

	private WebViewClient wvc = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the link in this view and returning true keeps navigation inside the screen
			// instead of handing it to another app.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// The title is read once the page has finished, so the top bar shows the loaded page's
			// title.
			String title = webView.getTitle();
			TextView tv = (TextView) findViewById(R.id.tv_Title);
			tv.setText(title);
		}
	};

	WebChromeClient Wcc = new WebChromeClient() {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// The bar is shown on each progress update and hidden again when progress reaches 100.
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(newProgress);
			if (newProgress == 100) {
				progressBar.setVisibility(View.GONE);
			}
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}
	};

	@Override
	protected void CloseView() {
		// Back first pages through the WebView history; the screen closes only when no earlier
		// page remains.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.CloseView();
		}
	}
}

/*
 * Shows a web page in a WebView with JavaScript enabled. The URL comes from the url extra or, when
 * that is absent, from the stored companyUrl, with the stored project name as the title. A
 * WebViewClient keeps links inside the view and uses the pageLoaded flag to show a progress dialog
 * while resources load and to dismiss it when the page finishes.
 */
package nl.brasalix.android.brasalix_home.activities;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;

import nl.brasalix.android.brasalix_home.R;
import nl.brasalix.android.brasalix_home.activities.base.BaseChildActivity;
import nl.brasalix.android.brasalix_home.launcher.Translations;

public class WebActivity extends BaseChildActivity
{
	@BindView(R.id.toolbar)  Toolbar mToolbar;
	/**
	 * False from page start until the page finishes; while it is false, every resource load calls
	 * showProgress again.
	 */
	private boolean pageLoaded;

	private void loadPage(WebView webview, String url) {
		webview.setWebViewClient(new WebViewClient() {

			@Override
			public void onLoadResource(WebView view, String url) {

				if (pageLoaded == false)
					showProgress(Translations.translate("validate", "Gegevens ophalen.."), true);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// dismissProgress is wrapped so that a failure there is only printed and does not
				// end the callback with an exception.
				try {
					pageLoaded = true;
					dismissProgress();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				pageLoaded = false;
			}

			// Loads each clicked link in this same WebView and returns true so the system does not
			// hand it elsewhere. onPageStarted then clears pageLoaded for the new page.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				pageLoaded = true;
				return true;
			}
		});

		webview.getSettings().setJavaScriptEnabled(true);
		webview.loadUrl(url);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web);
		WebView webView = findViewById(R.id.webView1);
		ButterKnife.bind(this);
		setSupportActionBar(mToolbar);
		String url = this.getIntent().getStringExtra("url");

		if (getSupportActionBar() != null)
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Without a url extra this falls back to companyUrl, which is an empty string if it was
		// never stored.
		if (url == null)
		{
			SharedPreferences prefs = getSharedPreferences(app.getFolderName(), MODE_PRIVATE);
			String companyUrl = prefs.getString("companyUrl", "");
			getSupportActionBar().setTitle(prefs.getString("projectname", ""));			
			url = companyUrl;
		}
		
		loadPage(webView, url);
	}
}

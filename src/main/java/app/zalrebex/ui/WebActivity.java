/*
 * Opens a brand page in a WebView. The address is built from the interface URL by keeping
 * everything up to its last slash and appending brand.do?brandId= with the intent's brandId. Links
 * followed from the page stay inside the WebView.
 */
package app.zalrebex.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.zalrebex.R;
import app.zalrebex.ui.base.BaseActivity;
import app.zalrebex.util.InterfaceCall;

/**
 * 品牌页面：从接口所在的服务器打开该品牌的网页
 */
public class WebActivity extends BaseActivity {

	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commom_web);
		findView();
		// setListener runs before loadUrl, so the WebViewClient is already in place for the first
		// page.
		setListener();
		backPage();
		String url = InterfaceCall.getInstance().getInterfaceUrl();
		// Example: an interface URL ending in /api/deal gives …/api/brand.do?brandId=7 for brandId
		// 7. Without any slash, lastIndexOf is -1, the prefix is empty, and only brand.do?... is
		// loaded. A missing extra sends brandId=0.
		webview.loadUrl(url.substring(0, url.lastIndexOf('/') + 1) + "brand.do?brandId="
				+ getIntent().getLongExtra("brandId", 0));
	}

	@Override
	public void findView() {
		webview = (WebView) findViewById(R.id.webview);
	}

	@Override
	public void setListener() {
		// 链接在本页面内打开
		webview.setWebViewClient(new WebViewClient());
	}

	@Override
	public void backPage() {
		findViewById(R.id.web_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeCurrentActivity();
			}
		});
	}
}

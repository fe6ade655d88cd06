/*
 * Shows a payment web page inside an alert dialog. The constructor shows the dialog, sets its
 * layout, wires the close button and sets up the WebView. loadWeb then reveals a progress layout
 * and loads the URL. When a page finishes, the WebViewClient hides the progress layout and cancels
 * the dialog if the URL starts with either result prefix.
 */
package com.lanveria.entity.pay.mol;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.lanveria.texas.pokerking.en.R;

public class MolMobilePayDialog extends AlertDialog{
	private Activity context;
	private WebView webview;
	/**
	 * Prefixes matched with startsWith in onPageFinished, so query strings after them still match.
	 */
	public static String PAYPAL_SUCCESS = "http://pay.company.example/android/success.php";
	public static String PAYPAL_FAIL = "http://pay.company.example/android/fail.php";
	private boolean hasInited = false;
	private ImageView closeimg;
	
	public MolMobilePayDialog(Activity context) {
		super(context);
		this.context = context;
		// setContentView comes after show(), since AlertDialog installs its own layout when first
		// shown and would replace one set earlier.
		this.show();
		this.setContentView(R.layout.dialogwebpay);
		setCanceledOnTouchOutside(false);
		// lets the soft keyboard show for the web page's inputs
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		setCanceledOnTouchOutside(false);
		addEvent();
	}
	
	private void addEvent() {
		webview= (WebView) findViewById(R.id.pay_page);
		closeimg=(ImageView) findViewById(R.id.ts_imageexit);
		closeimg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				MolMobilePayDialog.this.dismiss();
			}
		});
		// hasInited is false in a newly built dialog, so the WebView is set up once per dialog.
		if(!hasInited){
			initWebView();
		}
	}
	
	/**
	 * Relies on the constructor having found webview; the progress layout stays visible until
	 * onPageFinished hides it.
	 */
	public void loadWeb(String url){
		this.findViewById(R.id.progress_lay).setVisibility(View.VISIBLE);
		webview.loadUrl(url);
	}
	
	@SuppressLint("SetJavaScriptEnabled") 
	private void initWebView() {
		WebSettings ws = webview.getSettings();
		ws.setJavaScriptEnabled(true);
		webview.setBackgroundColor(0);
		webview.setVerticalScrollBarEnabled(false);
		ws.setSupportZoom(true);
		webview.getSettings().setLoadWithOverviewMode(true);
		
		new WebPayJS();

		webview.setWebViewClient(new MyWebViewClient());
		webview.requestFocusFromTouch();
		hasInited = true;
	}
	public class MyWebViewClient extends WebViewClient {
	
		public boolean shouldOverviewUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
		 
		@Override
		public void onPageFinished(WebView view, String url) {
			view.requestFocus(View.FOCUS_DOWN);
			// Hidden after every finished page, including intermediate redirects.
			MolMobilePayDialog.this.findViewById(R.id.progress_lay).setVisibility(View.GONE);
			// The isFinishing check skips cancelling while the activity closes; success and
			// failure both just cancel, so neither outcome is reported from here.
			if (!context.isFinishing() && url.startsWith(PAYPAL_SUCCESS)) {
				//交易成功
				MolMobilePayDialog.this.cancel();
			}else if (!context.isFinishing() && url.startsWith(PAYPAL_FAIL)){
				//交易失败
				MolMobilePayDialog.this.cancel();

			}
		}

	}
	private class WebPayJS {

		public WebPayJS() {
		}
		public void close(){
		}
		
	}
}

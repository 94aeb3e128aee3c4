/*
 * Shows an ad page in a WebView, opened at the "operationURL" extra, and checks each link the page
 * loads. A link ending in apk, zip or rar starts a DownloadFile thread. That thread saves the file
 * to external storage while updating a progress bar and text, then starts the package installer
 * and records the "advertiseidAd" id through SDKAPI. A jpg, gif or png link opens a new
 * DownLoadApp on that URL. The showed flag limits each instance to one such link, and onRestart
 * closes the activity once one was handled. sendMessage carries toasts and progress text from the
 * download thread to the main thread.
 */
package com.ixvator.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;

/*广告墙*/
@SuppressWarnings("all")
public class DownLoadApp extends Activity {
	/**
	 * Built when the activity is constructed on the main thread, so the runnables sendMessage
	 * posts run there and may touch views.
	 */
	Handler handler = new Handler();
	private WebView webView = null;
	/**
	 * The page address with each space replaced by %20. checkUrl also uses it to keep an image
	 * activity from reopening its own image.
	 */
	private String clickURL = null;
	private DownloadFile downloadThread = null;
	private ProgressBar progressBar;
	private ProgressBar downloadProgressBar;
	private TextView downloadTxt;
	/** 下载文件是否显示 */
	private boolean showed = false;
	/** 下载页面链接 */
	private String URL = "";
	/**
	 * Cleared by onReceivedError when the error page is shown. onKeyDown then closes the activity
	 * on the next Back that has history.
	 */
	private boolean flag = true;
	/** 广告平台id */
	private String adId = null;
	/** 手机设备标识符 */
	private String udId = null;
	/** 广告id */
	private String adid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initMetaData runs first so that URL and adid hold the extras before clickURL is derived
		// from URL.
		Bundle extra = this.getIntent().getExtras();
		initMetaData(extra);
		super.onCreate(savedInstanceState);
		clickURL = URL;
		clickURL = clickURL.replaceAll(" ", "%20");
		// Must come before setContentView, since Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		/* 整体布局 */
		LinearLayout mainLayout = new LinearLayout(this);
		ViewGroup.LayoutParams mainLayoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		mainLayout.setLayoutParams(mainLayoutParams);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setBackgroundColor(Color.WHITE);

		RelativeLayout webLayout = new RelativeLayout(this);
		/* 网页视图 */
		webView = new WebView(this);
		webView.setLayoutParams(mainLayoutParams);
		webLayout.addView(webView, mainLayoutParams);

		/* 进度条 */
		progressBar = new ProgressBar(DownLoadApp.this);
		progressBar.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams processLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		processLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		processLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		webLayout.addView(progressBar, processLayoutParams);

		RelativeLayout.LayoutParams downloadLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		downloadLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		downloadLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		downloadProgressBar = new ProgressBar(DownLoadApp.this);
		downloadProgressBar.setProgress(0);
		// Clears the ProgressBar field that keeps a default-style bar in indeterminate mode.
		// Together with the horizontal drawables below, this lets the bar show the byte counts
		// passed to setProgress.
		BeanUtils.setFieldValue(downloadProgressBar, "mOnlyIndeterminate",
				new Boolean(false));
		downloadProgressBar.setIndeterminate(false);
		downloadProgressBar.setProgressDrawable(this.getResources()
				.getDrawable(android.R.drawable.progress_horizontal));
		downloadProgressBar.setIndeterminateDrawable(this.getResources()
				.getDrawable(
						android.R.drawable.progress_indeterminate_horizontal));
		downloadProgressBar.setMinimumHeight(20);
		// Stays hidden until checkUrl starts a download.
		downloadProgressBar.setVisibility(View.INVISIBLE);
		webLayout.addView(downloadProgressBar, downloadLayoutParams);

		RelativeLayout.LayoutParams txtLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		txtLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		txtLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		txtLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM,
				downloadProgressBar.getId());
		downloadTxt = new TextView(this);
		downloadTxt.layout(0, 30, 0, 0);
		downloadTxt.setGravity(Gravity.CENTER);
		downloadTxt.setLayoutParams(txtLayoutParams);
		// Added with downloadLayoutParams, which replace the txtLayoutParams set on the view just
		// above.
		webLayout.addView(downloadTxt, downloadLayoutParams);
		mainLayout.addView(webLayout, mainLayoutParams);
		setContentView(mainLayout, mainLayoutParams);

		// AppWebViewClient intercepts every navigation, so download and image links are handled in
		// checkUrl instead of being shown as pages.
		webView.setWebViewClient(new AppWebViewClient(this));
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSaveFormData(false);
		webSettings.setSavePassword(false);
		webSettings.setUseWideViewPort(true);
		webSettings.setLightTouchEnabled(true);
		WebView.enablePlatformNotifications();
		webView.setMinimumWidth(getWindowManager().getDefaultDisplay()
				.getWidth());
		webView.setInitialScale(39);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		webView.loadUrl(clickURL);
	}

	@Override
	protected void onResume() {
		// Reloads the first page on every resume, including the first one right after onCreate has
		// already loaded it.
		if (clickURL != null && webView != null) {
			webView.loadUrl(clickURL);
		}
		super.onResume();
	}

	@Override
	protected void onRestart() {
		// Once a file download or image activity has started, coming back to this activity closes
		// it.
		if (showed) {
			finish();
		}
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		webView.destroy();
		finish();
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
	}

	/* 设置返回键 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with page history steps back one page. If the error page was shown, finish is
		// called first and flag is reset. Any other key, or Back with no history, goes to the
		// default handling.
		boolean result = true;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			if (!flag) {
				finish();
				flag = true;
			}
			webView.goBack();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/** Activity参数初始化 */
	private void initMetaData(Bundle bundle) {
		// Keys that are missing leave URL and adid unchanged. A null bundle leaves both at their
		// initial values.
		if (bundle != null) {
			if (bundle.getString("operationURL") != null) {
				URL = bundle.getString("operationURL");
			}
			if (bundle.getString("advertiseidAd") != null) {
				adid = bundle.getString("advertiseidAd");
			}
		}

	}

	/** 发送消息 */
	public void sendMessage(int what, final String msg) {
		// what 1 shows a short toast and what 2 sets the download text. Any other value is
		// ignored. Both are posted because DownloadFile calls this from its own thread.
		if (what == 1) {
			handler.post(new Runnable() {
				public void run() {
					Toast.makeText(getApplicationContext(), msg,
							Toast.LENGTH_SHORT).show();
				}
			});
		} else if (what == 2) {
			handler.post(new Runnable() {
				public void run() {
					downloadTxt.setText(msg);
				}
			});
		}
	}

	/** 应用广告 */
	private class AppWebViewClient extends WebViewClient {
		private Context context;

		public AppWebViewClient(Context context) {
			this.context = context;
		}

		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			view.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			// Replaces the failed page with an inline notice and clears flag so that Back leaves
			// the activity.
			view.loadDataWithBaseURL(
					"",
					"<html><body bgcolor=\"000000\" align=\"center\"><br/><font color=\"ffffff\">网络链接失败，请检查网络。</font><br/></body></html>",
					"text/html", "utf-8", "");
			DownLoadApp.this.flag = false;
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			progressBar.setVisibility(View.VISIBLE);
			super.onPageStarted(view, url, favicon);
		}

		public void onPageFinished(WebView view, String url) {
			progressBar.setVisibility(View.GONE);
			// checkUrl also runs when a page finishes loading. This covers the loadUrl calls from
			// onCreate and onResume, which do not pass through shouldOverrideUrlLoading.
			if (!checkUrl(url)) {
				super.onPageFinished(view, url);
			}
		}

		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (!checkUrl(url)) {
				view.loadUrl(url);
			}
			// Always claims the navigation. Ordinary links are loaded explicitly with loadUrl, and
			// links that checkUrl handled are not loaded at all.
			return true;
		}

		private boolean checkUrl(String url) {
			boolean result = false;
			String downloadFileName = null;
			String subffix = "";
			if (url.indexOf(".") > 0) {
				subffix = url.substring(url.lastIndexOf(".") + 1);
				if (subffix.indexOf("?") > 0) {
					subffix = subffix.substring(0, subffix.indexOf("?"));
				}
			}
			if (subffix.equalsIgnoreCase("apk")
					|| subffix.equalsIgnoreCase("zip")
					|| subffix.equalsIgnoreCase("rar")) {
				if (!showed) {
					showed = true;
					// The name is everything after the last slash, query included. In the example
					// above that gives "game.apk?x=1".
					downloadFileName = url.substring(url.lastIndexOf("/") + 1);
					downloadThread = new DownloadFile(context);
					downloadThread.setUrl(url);
					downloadThread.setDownloadFileName(downloadFileName);
					downloadThread.start();
					downloadProgressBar.setVisibility(View.VISIBLE);
					result = true;
				}
			} else if (subffix.equalsIgnoreCase("jpg")
					|| subffix.equalsIgnoreCase("gif")
					|| subffix.equalsIgnoreCase("png")) {
				// The new activity's clickURL equals this image URL, so when it calls checkUrl for
				// that same page this test keeps it from opening itself again.
				if (!showed && !url.equals(clickURL)) {
					showed = true;
					Intent intent = new Intent();
					intent.setClass(context, DownLoadApp.class);
					intent.putExtra("operationURL", url);
					startActivity(intent);
					result = true;
				}
			}
			return result;
		}
	}

	/** 下载文件 */
	private class DownloadFile extends Thread {
		private Context context;
		private String url;
		private String downloadFileName;
		private int readTotal = 0;
		private int readLength = 0;
		private int fileLength = 0;
		private boolean stopDownload = false;
		private File downloadFile;
		private boolean userStop = false;

		public DownloadFile(Context context) {
			this.context = context;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setDownloadFileName(String downloadFileName) {
			this.downloadFileName = downloadFileName;
		}

		public void run() {
			Looper.prepare();
			InputStream inputStream = null;
			FileOutputStream fileOutputStream = null;
			FileInputStream fileInputStream = null;
			HttpURLConnection httpURLConnection = null;
			try {
				URL downloadUrl = new URL(url);
				httpURLConnection = (HttpURLConnection) downloadUrl
						.openConnection();
				// The file is written to the root of external storage under downloadFileName,
				// replacing any file with that name.
				downloadFile = new File(
						Environment.getExternalStorageDirectory() + "/"
								+ downloadFileName);
				fileOutputStream = new FileOutputStream(downloadFile);
				fileInputStream = new FileInputStream(downloadFile);
				httpURLConnection.connect();
				fileLength = httpURLConnection.getContentLength();
				inputStream = httpURLConnection.getInputStream();
				// getContentLength gives -1 when the server sends no length, so such downloads
				// stop here with a toast and no install.
				if (fileLength <= 0) {
					sendMessage(1, "无法获知文件大小");
					// nothing to install
					return;
				} else if (inputStream == null) {
					sendMessage(1, "文件下载失败");
					return;
				} else {
					byte[] data = new byte[1024];
					readLength = 0;
					sendMessage(1, "开始文件下载");
					downloadProgressBar.setMax(fileLength);
					// The loop ends at end of stream or once readTotal reaches fileLength. With
					// fileLength 2500 and the 1024-byte buffer, reads of 1024, 1024 and 452 bring
					// readTotal to 2500, which stops it with the completion toast.
					while (readLength != -1 && !stopDownload) {
						readLength = inputStream.read(data);
						if (readLength > 0) {
							fileOutputStream.write(data, 0, readLength);
							readTotal += readLength;
							downloadProgressBar.setProgress(readTotal);
							sendMessage(2, "已下载："
									+ precent(readTotal, fileLength) + "%");
						}
						if (readTotal == fileLength) {
							stopDownload = true;
							sendMessage(1, "文件下载完成");
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				sendMessage(1, "文件下载失败");
				// nothing complete to install
				return;
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (fileOutputStream != null) {
					try {
						fileOutputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (fileInputStream != null) {
					try {
						fileInputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				if (httpURLConnection != null) {
					httpURLConnection.disconnect();
				}
			}
			// Reached only when the try block ends without returning, so failed or unsized
			// downloads are never installed. All streams are already closed at this point.
			installFile();
		}

		private void installFile() {
			// Uses the package-archive type for every downloaded file, including zip and rar. Once
			// the installer is started, this activity's adid is passed to
			// SDKAPI.writeToActiveFile, and an IOException there is only printed.
			if (!userStop && downloadFile != null) {
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(android.content.Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(downloadFile),
						"application/vnd.android.package-archive");
				startActivity(intent);
				SDKAPI apiClass = new SDKAPI();
				try {
					apiClass.writeToActiveFile(DownLoadApp.this.adid, "adid");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * <获得百分比>
	 * @param first
	 * @param second
	 * @return double
	 */
	public double precent(double first, double second) {
		// The quotient is kept to 6 places, scaled to a percentage and rounded to 2 places, half
		// up. For 1 and 3 this gives 0.333333, then 33.3333, then 33.33. A zero second argument
		// makes divide throw, but DownloadFile calls this only when fileLength is above 0.
		BigDecimal number1 = new BigDecimal(first);
		BigDecimal number2 = new BigDecimal(second);
		BigDecimal number3 = number1.divide(number2, 6, BigDecimal.ROUND_HALF_UP);
		BigDecimal number4 = number3.multiply(new BigDecimal(100));
		number4 = number4.setScale(2, BigDecimal.ROUND_HALF_UP);
		return number4.doubleValue();
	}

	/** 手机唯一识别码 */
	public String getUdId() {
		return udId;
	}

	public void setUdId(String udId) {
		this.udId = udId;
	}

	/** 平台id */
	public String getAdid() {
		return adid;
	}

	public void setAdid(String adid) {
		this.adid = adid;
	}
}

package com.ixvator.sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.ixvator.sdk.api.AsyncSDKAPI;
import com.ixvator.sdk.api.DownLoadApp;
import com.ixvator.sdk.api.HttpResult;
import com.ixvator.sdk.api.SDKAPI;
import com.ixvator.sdk.ui.AdListItemView;
import com.ixvator.sdk.ui.AdListView;
import com.ixvator.sdk.ui.ListItemButton;
import com.ixvator.sdk.ui.TitleView;
import com.otheri.async.AsyncBitmap;
import com.otheri.async.AsyncData;
import com.otheri.async.AsyncListener;
import com.otheri.comm.ENV;
import com.otheri.ui.ItemAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *列表页面
 */

public class AdListActivity extends Activity {

	private ProgressDialog pd;
	private int pagenum = 1; // 当前页
	private int pagesize = 15; // 每页显示数
	private JSONArray array;
	private AsyncSDKAPI async;
	private int visibleLastIndex;
	private boolean flg = true; // 页面是否已经被显示使用，页面显示时为true,页面被关闭时为false
	private Context context;
	private String adid;
	private String downloadurl = null;
	private String entranceid;
	AdItemAdapter aditemadpater = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		entranceid = (String) getIntent().getSerializableExtra("entranceid");
		if (SDK.clientusernumAd == null) {
			SDK.init(this, entranceid);
		}
		// The wall opens only when the "adWallEnable" preference is true. Otherwise the activity
		// finishes at once without a view.
		SharedPreferences sp = context.getSharedPreferences("adWallEnable",
				MODE_PRIVATE);
		boolean isEnabled = sp.getBoolean("adWallEnable", false);
		if (isEnabled) {
			AdListView adListView = new AdListView(this, this);
			this.setContentView(adListView);

			TitleView title = adListView.getTitle();

			title.getText().setText("精品推荐");
			title.getBack().setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			// pd exists only in the enabled branch. When the activity finishes early it stays
			// null, which onDetachedFromWindow checks.
			pd = new ProgressDialog(context);
			pd.setMessage("");
			pd.setCancelable(true);
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					if (async != null)
						async.cancel();
				}
			});
			initData(adListView.getList());

			adListView.getButton().setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The page number advances before the request, so the first "more" load asks
					// for page 2. A failed request steps it back.
					pagenum = pagenum + 1;

					AsyncSDKAPI async = SDKAPI.getAdList(pagenum, pagesize, entranceid);
					async.getAsyncData(new AsyncListener() {
						@Override
						public void onStateChange(AsyncData asyncData,
								int state, Object data, Object syncHolder) {
							HttpResult result = null;
							JSONArray temparray;
							switch (state) {
							// request started
							case 1:
								if (flg)
									pd.show();
								break;
							// result available
							case 2:
							case 3:
							case 5:
								result = (HttpResult) data;
								temparray = (JSONArray) result.getData();

								// Rows are appended to the array the adapter reads, so
								// notifyDataSetChanged is enough. If the first page never arrived
								// (array null), later pages are dropped, as is a page without data.
								if (array != null && temparray != null) {
									for (int i = 0; i < temparray.length(); i++) {
										try {
											JSONObject jo = temparray
													.getJSONObject(i);
											array.put(jo);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
									if (aditemadpater != null)
										aditemadpater.notifyDataSetChanged();
								}

								if (flg)
									pd.hide();
								break;
							// request failed
							case 4:
								Toast.makeText(context, data.toString(), 2000)
										.show();
								pagenum = pagenum - 1;
								if (flg)
									pd.hide();
							}
						}
					}, null);
				}
			});
		} else {
			finish();
		}
	}

	/**
	 * flg tracks whether the window is attached. Callbacks that arrive after detach skip pd, which
	 * has been dismissed by then.
	 */
	public void onAttachedToWindow() {
		flg = true;
	}

	public void onDetachedFromWindow() {
		if (pd != null)
			pd.dismiss();
		flg = false;
	}

	private class AdItemAdapter extends ItemAdapter {
		public AdItemAdapter(View container) {
			super(container);
		}

		@Override
		public int getCount() {
			// The adapter is only created once array is non-null, so this read has data behind it.
			return array.length();
		}

		@Override
		public View newItemView(int position) {
			return new AdListItemView(context, AdListActivity.this);
		}

		@Override
		/**
		 * 展示参数封装
		 */
		public Object[] newItemData(int position) {
			// Slots: 0 icon, 1 name, 2 description, 3 reward text, in the same order as
			// newItemViewHolder. A JSONException leaves the later slots null.
			Object[] objs = new Object[4];
			try {
				JSONObject jo = array.getJSONObject(position);
				AsyncBitmap ab = new AsyncBitmap(jo.getString("softiconAd"), ENV
						.getGolbalFileCache());
				objs[0] = ab;
				String name = jo.getString("softnameAd");
				// Names over 4 characters are cut to 4 plus a dot, e.g. "ABCDEFG" becomes "ABCD.".
				if (name.length() > 4) {
					name = name.substring(0, 4) + ".";
				}
				objs[1] = name;
				objs[2] = jo.getString("publishwordAd");
				objs[3] = "安装获得" + jo.getString("scoreAd")
						+ SDK.currencynameAd;
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return objs;
		}

		@Override
		public View[] newItemViewHolder(int position, View view) {
			View[] holder = new View[] {
					view.findViewById(AdListItemView.ID_ICON),
					view.findViewById(AdListItemView.ID_TITLE),
					view.findViewById(AdListItemView.ID_DESC),
					view.findViewById(AdListItemView.ID_JIFEN) };
			return holder;
		}
		
		/**
		 * One listener is shared by all rows. The row is found from the tag that bind sets on the
		 * view.
		 */
		View.OnClickListener itemDownloadOnClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag();
				JSONObject jo;
				try {
					jo = array.getJSONObject(position);
					download(jo.getString("advertiseidAd"));
				} catch (JSONException e) {
					Toast.makeText(context, e.toString(), 200).show();
				}
			}
		};

		@Override
		protected void bind(int position, View convertView, Object[] itemData,
				View[] holder) {
			super.bind(position, convertView, itemData, holder);
			ListItemButton download = (ListItemButton) convertView
					.findViewById(AdListItemView.ID_DOWNLOAD);
			download.setOnClickListener(itemDownloadOnClickListener);
			// The tag is reset on every bind because row views are recycled for other positions.
			download.setTag(position);
		}
	}

	private void download(final String advertiseidAd) {
		if (downloadurl != null) {
			Toast.makeText(context, "adListActivity:" + downloadurl, 200).show();
			Intent offersIntent = new Intent(AdListActivity.this,
					DownLoadApp.class);
			offersIntent.putExtra("operationURL", downloadurl);
			offersIntent.putExtra("advertiseidAd", advertiseidAd);
			startActivity(offersIntent);
		} else {
			this.adid = advertiseidAd;
			AsyncSDKAPI async = SDKAPI.getAdDownloadpath(advertiseidAd,
					entranceid);
			async.getAsyncData(new AsyncListener() {
				@Override
				public void onStateChange(AsyncData asyncData, int state,
						Object data, Object syncHolder) {
					HttpResult result = null;
					switch (state) {
					// request started
					case 1:
						if (flg)
							pd.show();
						break;
					// result available
					case 2:
					case 3:
					case 5:
						result = (HttpResult) data;
						// This local shadows the field, so each tap fetches the path again.
						String downloadurl = (String) result.getData();
						if (downloadurl != null) {
							Intent offersIntent = new Intent(
									AdListActivity.this, DownLoadApp.class);
							offersIntent.putExtra("operationURL", downloadurl);
							offersIntent.putExtra("advertiseidAd", advertiseidAd);
							startActivity(offersIntent);
						}

						if (flg)
							pd.hide();
						break;
					// request failed
					case 4:
						Toast.makeText(context, data.toString(), 2000).show();
						if (flg)
							pd.hide();
					}
				}
			}, null);

		}
	}

	private void initData(final ListView list) {
		pagenum = 1;
		AsyncSDKAPI async = SDKAPI.getAdList(pagenum, pagesize, entranceid);

		async.getAsyncData(new AsyncListener() {
			@Override
			public void onStateChange(AsyncData asyncData, int state,
					Object data, Object syncHolder) {
				HttpResult result = null;
				switch (state) {
				// request started
				case 1:
					if (flg)
						if (null == pd) {
							pd.dismiss();
						} else {
							pd.show();
						}
					break;
				// result available
				case 2:
				case 3:
				case 5:
					result = (HttpResult) data;
					// Replaces the whole list and builds a fresh adapter. A null result leaves the
					// list without an adapter.
					array = (JSONArray) result.getData();
					if (array != null) {
						aditemadpater = new AdItemAdapter(list);
						list.setAdapter(aditemadpater);

					}

					if (flg)
						pd.hide();
					break;
				// request failed
				case 4:
					Toast.makeText(context, data.toString(), 2000).show();
					if (flg)
						pd.hide();
				}
			}
		}, null);

		list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(AdListActivity.this,
						AdDetailActivity.class);
				try {
					// The tapped row position is used directly as the index into array.
					intent.putExtra("advertiseidAd", array.getJSONObject(position)
							.getString("advertiseidAd"));
					intent.putExtra("entranceid", entranceid);
					AdListActivity.this.startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});

		list.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Index of the last row on screen, e.g. first 3 with 5 visible gives 7.
				visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// With 15 loaded rows, the next page loads only when scrolling stops with a last
				// visible index of 15, one past the last data row. Without a first page there is none.
				if (array == null)
					return;
				int itemsLastIndex = array.length() - 1; // 数据集最后一项的索引
				int lastIndex = itemsLastIndex + 1;
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
						&& visibleLastIndex == lastIndex) {
					pagenum = pagenum + 1;
					AsyncSDKAPI async = SDKAPI.getAdList(pagenum, pagesize, entranceid);
					async.getAsyncData(new AsyncListener() {
						@Override
						public void onStateChange(AsyncData asyncData,
								int state, Object data, Object syncHolder) {
							HttpResult result = null;
							JSONArray temparray;
							switch (state) {
							// request started
							case 1:
								if (flg)
									pd.show();
								break;
							// result available
							case 2:
							case 3:
							case 5:
								result = (HttpResult) data;
								temparray = (JSONArray) result.getData();

								if (array != null && temparray != null) {
									for (int i = 0; i < temparray.length(); i++) {
										try {
											JSONObject jo = temparray
													.getJSONObject(i);
											array.put(jo);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
									if (aditemadpater != null)
										aditemadpater.notifyDataSetChanged();
								}

								if (flg)
									pd.hide();
								break;
							// request failed
							case 4:
								Toast.makeText(context, data.toString(), 2000)
										.show();
								pagenum = pagenum - 1;
								if (flg)
									pd.hide();
							}
						}
					}, null);
				}
			}
		});
	}

	public String getAdid() {
		return adid;
	}

	public void setAdid(String adid) {
		this.adid = adid;
	}

}

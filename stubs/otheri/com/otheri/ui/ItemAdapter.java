/* Stand-in for the com.otheri library, which no registry serves: written for the SDK's calls. */
package com.otheri.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.otheri.async.AsyncBitmap;
import com.otheri.async.AsyncData;
import com.otheri.async.AsyncListener;

/**
 * A list adapter that makes a row or reuses one, keeps the row's views in a holder, and binds the
 * row's data to them: text into TextViews, an AsyncBitmap into an ImageView.
 */
public abstract class ItemAdapter extends BaseAdapter {
	protected final View container;

	public ItemAdapter(View container) {
		this.container = container;
	}

	public abstract View newItemView(int position);

	public abstract Object[] newItemData(int position);

	public abstract View[] newItemViewHolder(int position, View view);

	public Object getItem(int position) {
		return newItemData(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = newItemView(position);
			convertView.setTag(newItemViewHolder(position, convertView));
		}
		bind(position, convertView, newItemData(position),
				(View[]) convertView.getTag());
		return convertView;
	}

	protected void bind(int position, View convertView, Object[] itemData,
			View[] holder) {
		for (int i = 0; i < holder.length; i++) {
			if (holder[i] instanceof TextView) {
				((TextView) holder[i]).setText((CharSequence) itemData[i]);
			} else if (holder[i] instanceof ImageView
					&& itemData[i] instanceof AsyncBitmap) {
				ImageView image = (ImageView) holder[i];
				image.setImageDrawable(null);
				// a reused row shows only the image of its latest bind
				image.setTag(itemData[i]);
				((AsyncBitmap) itemData[i]).getAsyncData(new AsyncListener() {
					public void onStateChange(AsyncData asyncData, int state,
							Object data, Object syncHolder) {
						ImageView view = (ImageView) syncHolder;
						if ((state == 3 || state == 5)
								&& view.getTag() == asyncData) {
							view.setImageBitmap((Bitmap) data);
						}
					}
				}, image);
			}
		}
	}
}

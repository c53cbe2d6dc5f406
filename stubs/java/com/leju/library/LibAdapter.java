// Stand-in for the leju library's list adapter base: a BaseAdapter over an ArrayList.
package com.leju.library;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class LibAdapter<T> extends BaseAdapter {
	protected Context mContext;
	protected ArrayList<T> list = new ArrayList<T>();

	public LibAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** 替换全部数据并刷新 */
	public void update(ArrayList<T> data) {
		list = new ArrayList<T>();
		if (data != null) {
			list.addAll(data);
		}
		notifyDataSetChanged();
	}

	/** 追加数据并刷新 */
	public void addAndUpdate(List<T> data) {
		if (data != null) {
			list.addAll(data);
		}
		notifyDataSetChanged();
	}

	public void removeItem(T item) {
		list.remove(item);
		notifyDataSetChanged();
	}

	public void clear() {
		list.clear();
		notifyDataSetChanged();
	}
}

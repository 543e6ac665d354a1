/*
 * Backs a list view with an in-memory list. load swaps the list in and redraws, and getView asks
 * the subclass's createView for a fresh row for each position. A row whose createView throws
 * JSONException is logged and shown as an empty View.
 */
package hk.zalvotia.framework.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import hk.zalvotia.framework.FrameworkApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 列表适配器, 每一项由 createView 生成
 * 
 */
public abstract class FrameworkArrayAdapter<T> extends BaseAdapter {
	/**
	 * Starts empty, so getCount is 0 before the first load.
	 */
	private List<T> items = new ArrayList<T>();

	public abstract View createView(T item) throws JSONException;

	/**
	 * 载入列表内容
	 */
	public void load(List<T> items) {
		// The caller's list itself is kept, not a copy, so later changes to it show at the next
		// redraw.
		this.items = items;
		notifyDataSetChanged();
	}

	public View getViewLayout(int layout) {
		return LayoutInflater.from(FrameworkApplication.getContext()).inflate(layout, null);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			// convertView is never reused; every call builds a new row.
			return createView(getItem(position));
		} catch (JSONException e) {
			Log.v("error", e.toString());
			return new View(parent.getContext());
		}
	}
}

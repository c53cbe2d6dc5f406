/*
 * Builds a filter bar with one equally wide button per Menus entry and a shared drop-down panel
 * holding a first-level list and an optional second-level list. Clicking a button opens the panel
 * for that Menus, or closes it if it is already open; clicking a first-level row either selects it
 * at once or, when that row has children in mMenu2, shows them and waits for a second-level click.
 * A selection writes mState1 and mState2 back into the Menus object, relabels its button, closes
 * the panel and notifies the listener. mOpenMenu and mGroup carry which Menus and which
 * first-level row the child list belongs to between clicks.
 */
package com.dalvatra.tzn.gctools.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvatra.tzn.gctools.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 下拉筛选条：每个 Menus 一个按钮，点开是一列（或两列）选项；选中后更新 mState1/mState2、按钮文字，并回调 onSelect
 */
public class DropMenusView {

	private Context mContext;
	private List<Menus> mMenus;
	private onSelectListener mListener;
	private View mView;
	/**
	 * Button labels, indexed the same as mMenus.
	 */
	private List<TextView> mTitles = new ArrayList<TextView>();
	private View mPanel;
	private ListView mGroupList;
	private ListView mChildList;
	private MenuAdapter mGroupAdapter = new MenuAdapter();
	private MenuAdapter mChildAdapter = new MenuAdapter();
	private int mOpenMenu = -1;// 展开着的 Menus，-1 为收起
	private int mGroup = -1;// 第一列当前点的行

	public DropMenusView(Context context, List<Menus> menus, onSelectListener listener) {
		mContext = context;
		mMenus = menus;
		mListener = listener;
		mView = View.inflate(context, R.layout.view_dropmenu, null);
		mView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		LinearLayout bar = (LinearLayout) mView.findViewById(R.id.layout);
		// Buttons are created once here; later changes to the list or its states show on a button
		// only after updateTitle runs for it on a selection.
		for (int i = 0; i < menus.size(); i++) {
			View item = View.inflate(context, R.layout.item_dropmenu, null);
			final int index = i;
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggle(index);
				}
			});
			bar.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
			mTitles.add((TextView) item.findViewById(R.id.title));
			updateTitle(i);
		}
		mPanel = mView.findViewById(R.id.categorylist);
		mGroupList = (ListView) mView.findViewById(R.id.list_group);
		mChildList = (ListView) mView.findViewById(R.id.list_child);
		mGroupList.setAdapter(mGroupAdapter);
		mChildList.setAdapter(mChildAdapter);
		mGroupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onGroupClick(position);
			}
		});
		mChildList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				select(mGroup, position);
			}
		});
		// The panel starts hidden; toggle shows it.
		mPanel.setVisibility(View.GONE);
	}

	public View getView() {
		return mView;
	}

	private void toggle(int index) {
		if (mOpenMenu == index) {
			close();
			return;
		}
		mOpenMenu = index;
		Menus menus = mMenus.get(index);
		// Reopening restores the saved choice: the first column highlights mState1 and the second
		// column lists mState1's children with mState2 highlighted.
		mGroupAdapter.set(menus.mMenu1, menus.mState1);
		showChildren(menus.mState1, menus.mState2);
		mPanel.setVisibility(View.VISIBLE);
	}

	private void onGroupClick(int position) {
		// Relies on a menu being open, since mOpenMenu indexes mMenus; row clicks only come from
		// the panel, which is visible only while one is.
		if (getChildren(mMenus.get(mOpenMenu), position).isEmpty()) {
			// -1 as the child records that no second-level item applies.
			select(position, -1);
		} else {
			// 有第二列：先列出，选了第二列才算选中
			mGroupAdapter.set(mMenus.get(mOpenMenu).mMenu1, position);
			// mGroup now points at the clicked row so a following child click is paired with it;
			// the stored states stay unchanged until then, so closing here keeps the old
			// selection.
			showChildren(position, -1);
		}
	}

	private void showChildren(int group, int child) {
		mGroup = group;
		List<Menu> children = getChildren(mMenus.get(mOpenMenu), group);
		mChildAdapter.set(children, child);
		// Hides the second column when the row has no children, e.g. on opening a menu whose saved
		// row has none.
		mChildList.setVisibility(children.isEmpty() ? View.GONE : View.VISIBLE);
	}

	private void select(int group, int child) {
		// Index captured before close, which resets mOpenMenu to -1.
		int index = mOpenMenu;
		Menus menus = mMenus.get(index);
		menus.mState1 = group;
		menus.mState2 = child;
		updateTitle(index);
		close();
		if (mListener != null) {
			// The listener gets only the first- and second-level positions, not which Menus
			// changed; the states are also readable from the Menus objects.
			mListener.onSelect(group, child);
			mListener.onSelect();
		}
	}

	private void close() {
		mOpenMenu = -1;
		mPanel.setVisibility(View.GONE);
	}

	// 按钮文字：选了第二列（“全部”除外）显示第二列的名字，否则第一列的
	private void updateTitle(int index) {
		Menus menus = mMenus.get(index);
		String name = "";
		List<Menu> children = getChildren(menus, menus.mState1);
		// Child index 0 is excluded by > 0, so picking the first child shows the parent's name:
		// with mState1 2 and mState2 0 the button reads mMenu1[2].name, with mState2 3 it reads
		// child 3's name.
		if (menus.mState2 > 0 && menus.mState2 < children.size()) {
			name = children.get(menus.mState2).name;
		} else if (menus.mState1 >= 0 && menus.mState1 < menus.mMenu1.size()) {
			name = menus.mMenu1.get(menus.mState1).name;
		}
		mTitles.get(index).setText(name);
	}

	private static List<Menu> getChildren(Menus menus, int group) {
		// Map lookup by position; a missing key, including -1, gives a fresh empty list, so
		// callers never see null.
		List<Menu> children = menus.mMenu2.get(group);
		return children == null ? new ArrayList<Menu>() : children;
	}

	private class MenuAdapter extends BaseAdapter {
		private List<Menu> items = new ArrayList<Menu>();
		private int checked = -1;

		void set(List<Menu> items, int checked) {
			// Keeps the given list itself rather than a copy.
			this.items = items;
			this.checked = checked;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Menu getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.item_categary, null);
			}
			TextView text = (TextView) convertView.findViewById(R.id.text);
			text.setText(getItem(position).name);
			// 选中的行换底色
			convertView.setBackgroundResource(position == checked ? R.color.item_categry : R.color.viewbg_white);
			return convertView;
		}
	}

	public static class Menu {
		public String id;
		public String name;

		public Menu(String id, String name) {
			this.id = id;
			this.name = name;
		}
	}

	public static class Menus {
		public List<Menu> mMenu1 = new ArrayList<Menu>();
		public Map<Integer, List<Menu>> mMenu2 = new HashMap<Integer, List<Menu>>();
		public int mState1 = 0;
		/**
		 * mState1 starts at 0, so each button first shows the name of its first item.
		 */
		public int mState2 = -1;// -1：没选第二列
	}

	public interface onSelectListener {
		public void onSelect(int menuPosition, int subPosition);

		public void onSelect();
	}
}

/*
 * Inflates the search-bar layout into this LinearLayout and wires its views together. Typing shows
 * or hides the clear button, and the clear button empties the field. The search button and the
 * keyboard's search action both go through search(), which hands the trimmed text to the
 * registered listener. Until setOnSearchListener is called, searches are ignored.
 */
package com.dalvatra.tzn.gctools.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvatra.tzn.gctools.R;

/**
 * 搜索栏（searchbar_view）：输入框、清除、搜索按钮；点搜索或键盘的搜索键 → onSearch(文字)
 */
public class SearchBarView extends LinearLayout {

	private EditText mEditText;
	private View mClearBtn;
	private OnSearchListener mListener;

	public SearchBarView(Context context) {
		this(context, null);
	}

	public SearchBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.searchbar_view, this, true);
		mEditText = (EditText) findViewById(R.id.search_edit_text);
		mClearBtn = findViewById(R.id.search_clear_btn);
		// The watcher below fires only when the text changes, so the starting state of the button
		// is set here.
		mClearBtn.setVisibility(View.GONE);
		mClearBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Emptying the field triggers afterTextChanged with length 0, which hides this
				// button again.
				mEditText.setText("");
			}
		});
		findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search action is consumed; returning false for any other action lets
				// the default editor handling run.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
					return true;
				}
				return false;
			}
		});
		// 有文字时才显示清除按钮
		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				mClearBtn.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
			}
		});
	}

	public void setOnSearchListener(OnSearchListener listener) {
		mListener = listener;
	}

	private void search() {
		// With no listener the search is dropped. Trimming turns "  火锅 " into "火锅", and
		// whitespace-only input into an empty string.
		if (mListener != null) {
			mListener.onSearch(mEditText.getText().toString().trim());
		}
	}

	public interface OnSearchListener {
		public void onSearch(String text);
	}
}

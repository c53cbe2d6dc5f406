/*
 * Places children one after another along a main direction, x when horizontal and y when vertical,
 * and starts a new line when the next child would overflow the available space or asks for a new
 * line. onMeasure does all the placement and stores each child's offset in its LayoutParams
 * posLength and posThickness; onLayout only adds padding and maps the two back to x and y, so
 * layout always uses the positions of the last measure pass. Spacing comes from the layout's
 * attributes, default 6dp, unless a child's LayoutParams overrides it.
 */
package com.dalvatra.tzn.gctools.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.dalvatra.tzn.gctools.R;

/**
 * 自动换行的布局：横向时子 View 排满一行换下一行，纵向时排满一列换下一列
 */
public class FlowLayout extends ViewGroup {
	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	private int horizontalSpacing;
	private int verticalSpacing;
	private int orientation = HORIZONTAL;

	public FlowLayout(Context context) {
		this(context, null);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 没设间距时默认 6dp
		int spacing = (int) (6 * getResources().getDisplayMetrics().density);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);
		try {
			horizontalSpacing = a.getDimensionPixelSize(R.styleable.FlowLayout_horizontalSpacing, spacing);
			verticalSpacing = a.getDimensionPixelSize(R.styleable.FlowLayout_verticalSpacing, spacing);
			orientation = a.getInteger(R.styleable.FlowLayout_orientation, HORIZONTAL);
		} finally {
			a.recycle();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		boolean horizontal = orientation == HORIZONTAL;
		// Sizes exclude padding; with an UNSPECIFIED mode the main size is not used for wrapping.
		int sizeWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int sizeHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
		int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
		int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
		// 主方向：行（横向）或列（纵向）延伸的方向
		int size = horizontal ? sizeWidth : sizeHeight;
		int mode = horizontal ? modeWidth : modeHeight;

		// Length is measured along the main direction and thickness across it, so the same loop
		// serves both orientations.
		int lineLength = 0;// 当前行已用长度
		int lineThickness = 0;// 当前行厚度
		int prevLinePosition = 0;// 当前行起点（副方向）
		int maxLength = 0;
		int totalThickness = 0;

		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			// Each child is measured against the whole layout's spec minus padding, not against
			// the space left on the current line.
			child.measure(getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight(), lp.width),
					getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), lp.height));
			int hSpacing = lp.horizontalSpacing >= 0 ? lp.horizontalSpacing : horizontalSpacing;
			int vSpacing = lp.verticalSpacing >= 0 ? lp.verticalSpacing : verticalSpacing;
			int childLength = horizontal ? child.getMeasuredWidth() : child.getMeasuredHeight();
			int childThickness = horizontal ? child.getMeasuredHeight() : child.getMeasuredWidth();
			int spacingLength = horizontal ? hSpacing : vSpacing;
			int spacingThickness = horizontal ? vSpacing : hSpacing;

			// lineLength > 0 lets a child wider than the whole space still go on the current line
			// if it is first there, instead of opening empty lines; UNSPECIFIED never wraps.
			// Example: width 300, spacing 10, three children 100 wide: the first two sit at 0 and
			// 110, leaving lineLength 220, and 220 + 100 > 300 moves the third to a new line.
			boolean newLine = lp.newLine
					|| (mode != MeasureSpec.UNSPECIFIED && lineLength > 0 && lineLength + childLength > size);
			if (newLine) {
				prevLinePosition = totalThickness;
				lineLength = 0;
				lineThickness = 0;
			}
			lp.posLength = lineLength;
			lp.posThickness = prevLinePosition;
			// lineLength and lineThickness include the trailing spacing of their last child;
			// maxLength and the final total subtract it back out.
			lineLength += childLength + spacingLength;
			lineThickness = Math.max(lineThickness, childThickness + spacingThickness);
			maxLength = Math.max(maxLength, lineLength - spacingLength);
			// Continuing the example with children 40 tall and vertical spacing 10: line one ends
			// at 50, line two starts at 50 and totalThickness reaches 100.
			totalThickness = Math.max(totalThickness, prevLinePosition + lineThickness);
		}
		// 最后一行后面不留间距
		int lastSpacing = horizontal ? verticalSpacing : horizontalSpacing;
		// Removes the spacing after the last line, giving 90 in the example; it uses the
		// layout-level spacing even if a child overrode its own, and Math.max keeps an empty
		// layout at 0.
		totalThickness = Math.max(0, totalThickness - lastSpacing);

		int width = (horizontal ? maxLength : totalThickness) + getPaddingLeft() + getPaddingRight();
		int height = (horizontal ? totalThickness : maxLength) + getPaddingTop() + getPaddingBottom();
		// resolveSize caps the content size at an AT_MOST limit and returns the given size for
		// EXACTLY specs.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		boolean horizontal = orientation == HORIZONTAL;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			// posLength runs along the main direction, so in vertical orientation it becomes y and
			// posThickness becomes x.
			int x = getPaddingLeft() + (horizontal ? lp.posLength : lp.posThickness);
			int y = getPaddingTop() + (horizontal ? lp.posThickness : lp.posLength);
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		// Only width and height survive conversion from other LayoutParams; newLine is false and
		// both spacings are -1, meaning the layout's spacing.
		return new LayoutParams(p.width, p.height);
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		public boolean newLine = false;// 从新的一行开始
		/**
		 * A negative value, the default, falls back to the layout's spacing; a per-child 0 removes
		 * the gap.
		 */
		public int horizontalSpacing = -1;// -1：用布局的间距
		public int verticalSpacing = -1;
		/**
		 * Set by onMeasure, read by onLayout.
		 */
		int posLength;
		int posThickness;

		public LayoutParams(Context context, AttributeSet attrs) {
			super(context, attrs);
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout_LayoutParams);
			try {
				newLine = a.getBoolean(R.styleable.FlowLayout_LayoutParams_layout_newLine, false);
				horizontalSpacing = a.getDimensionPixelSize(R.styleable.FlowLayout_LayoutParams_layout_horizontalSpacing, -1);
				verticalSpacing = a.getDimensionPixelSize(R.styleable.FlowLayout_LayoutParams_layout_verticalSpacing, -1);
			} finally {
				a.recycle();
			}
		}

		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}
}

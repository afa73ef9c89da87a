/*
 * Image view whose measured height is always set to its measured width.
 */
package com.prinorel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquaredImageView extends ImageView {
	public SquaredImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Runs first so getMeasuredWidth below holds this pass's width.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Set a square layout 
		setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
	}
}

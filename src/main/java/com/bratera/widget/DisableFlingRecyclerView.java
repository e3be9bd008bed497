/*
 * A RecyclerView subclass that adds only the two-argument constructor used for inflation from XML;
 * all scrolling behaviour is inherited unchanged.
 */
package com.bratera.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DisableFlingRecyclerView extends RecyclerView {

	public DisableFlingRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}
}

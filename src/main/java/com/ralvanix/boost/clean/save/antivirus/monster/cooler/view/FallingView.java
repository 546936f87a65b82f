/*
 * Custom view that animates a list of FallingObject instances by redrawing them about every 5 ms
 * until stopped. addFallObject waits for the first pre-draw pass, when onMeasure has already
 * stored the view's size, to create the objects and start drawing. Each onDraw draws every object
 * and posts invalidateTask, which calls invalidate and so leads to the next onDraw. stopAnima only
 * sets a flag, which ends this chain after the current frame.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.cooler.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

public class FallingView extends View {

	private Context context;
	private AttributeSet attrs;
	private List<FallingObject> fallObjects;
	private int viewWidth; // Width of this view
	private int viewHeight; // Height of this view
	boolean stopped;

	public FallingView(Context context) {
		super(context);
		this.context = context;
		initObjects();
	}

	public FallingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.attrs = attrs;
		initObjects();
	}

	private void initObjects() {
		fallObjects = new ArrayList<FallingObject>();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int desiredHeight = 1000;
		int desiredWidth = 600;

		int height = measureDimension(desiredHeight, heightMeasureSpec);
		int width = measureDimension(desiredWidth, widthMeasureSpec);

		setMeasuredDimension(width, height);

		viewWidth = width;
		viewHeight = height;
	}

	/**
	 * Example: with a desired height of 1000 and an AT_MOST spec of 800, the result is 800, while
	 * an unspecified spec gives 1000.
	 */
	private int measureDimension(int desiredSize, int measureSpec) {
		int result = 0;

		// Get the SpecMode and SpecSize passed to this method
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			// Take exactly the size the parent gives.
			result = specSize;
		} else if (specMode == MeasureSpec.AT_MOST) {
			// Use the desired size, limited by the spec size.
			result = Math.min(desiredSize, specSize);
		} else {
			result = desiredSize;
		}
		return result;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn or scheduled until addFallObject has filled the list, so an empty view
		// does not keep redrawing.
		if (fallObjects.size() > 0) {
			for (int i = 0; i < fallObjects.size(); i++) {
				fallObjects.get(i).drawObject(canvas);
			}
			if (!stopped)
				getHandler().postDelayed(invalidateTask, 5);
		}
	}

	private Runnable invalidateTask = new Runnable() {
		public void run() {
			invalidate();
		}
	};

	public void addFallObject(final FallingObject fallingObject, final int count) {
		ViewTreeObserver vto = getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// The listener removes itself so the objects are added once per addFallObject
				// call, and repeated calls add more.
				getViewTreeObserver().removeOnPreDrawListener(this);

				for (int i = 0; i < count; i++) {
					// Each new object gets the template's config and the measured size, and the
					// template itself is never added to the list.
					FallingObject fallObject = new FallingObject(fallingObject.config, viewWidth, viewHeight);
					fallObjects.add(fallObject);
				}

				invalidate();
				return true;
			}
		});
	}

	public void stopAnima() {
		stopped = true;
	}
}

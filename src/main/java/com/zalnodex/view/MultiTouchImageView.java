/*
 * Shows an image through an image matrix, lets one finger pan it and two fingers pinch-zoom it,
 * and turns horizontal swipes into next or previous page callbacks. Each gesture starts by copying
 * the live matrix into savedMatrix. Every move then rebuilds the matrix from that copy plus the
 * offset or scale measured since the gesture began, so changes do not pile up across move events.
 * resetPos must run after a drawable is set and the view has a size, because it reads both to work
 * out the fit scale, the minimum pan scale and the swipe distance.
 */
package com.zalnodex.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

// This view have photo view effect
public class MultiTouchImageView extends ImageView implements View.OnTouchListener {
	private static final String classTag = "ImageViewer";
	/**
	 * swapIndex is the fraction of the view width a drag must pass to count as a page swipe, and
	 * swapDist is that width in pixels (0.2 of a 1080-pixel view gives 216). dist holds the finger
	 * spacing when a zoom starts.
	 */
	float maxZoom, minPanZoom, swapIndex, swapDist, dist;
	int mode, height, width;
	Matrix matrix, savedMatrix;
	PointF start, mid;
	RectF viewRect;
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	private OnPageChangedListener onPageChangedListener;

	// Constructors
	public MultiTouchImageView(Context context) {
		this(context, null);
	}

	public MultiTouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Init setting
		maxZoom = 3;
		swapIndex = 0.2f;
		mode = NONE; // Init touch mode
		matrix = new Matrix();
		savedMatrix = new Matrix();
		start = new PointF();
		mid = new PointF();
		setScaleType(ScaleType.MATRIX);
		setOnTouchListener(this);
		// getWidth and getHeight are 0 before the view is laid out, so these stay empty until
		// resetPos recomputes them.
		viewRect = new RectF(0, 0, getWidth(), getHeight());
		swapDist = getWidth() * swapIndex;
	}

	public void resetPos(boolean fitView) {
		viewRect = new RectF(0, 0, getWidth(), getHeight());
		swapDist = getWidth() * swapIndex;
		matrix.reset();
		height = getDrawable().getIntrinsicHeight();
		width = getDrawable().getIntrinsicWidth();
		// minPanZoom is the scale at which the whole image fits the view, and below it drags swipe
		// pages instead of panning. A 2000x1000 image in a 1000x1500 view gives min(1.5, 0.5) =
		// 0.5.
		minPanZoom = Math.min(viewRect.bottom / height, viewRect.right / width);
		float scaleSize;
		// The smaller ratio shows the whole image and the larger one fills the view by cropping
		// one axis; in the example above these are 0.5 and 1.5.
		if (fitView) {
			scaleSize = Math.min(viewRect.bottom / height,
					viewRect.right / width);
		} else {
			scaleSize = Math.max(viewRect.bottom / height,
					viewRect.right / width);
		}
		matrix.postScale(scaleSize, scaleSize);
		// Offsets are clamped at 0, so an image larger than the view is placed at the top-left.
		// For a fit at 0.5, the width is 1000 so dx is 0, and the height is 500 so dy is
		// (1500-500)/2 = 500.
		float dx = Math.max((viewRect.right - width * scaleSize) / 2, 0);
		float dy = Math.max((viewRect.bottom - height * scaleSize) / 2, 0);
		matrix.postTranslate(dx, dy);
		// maxZoom only grows, to at least twice the fill scale, so the example stays at max(3,
		// 2*1.5) = 3.
		maxZoom = Math.max(maxZoom, 2 * Math.max(viewRect.bottom / height,
				viewRect.right / width));
		setImageMatrix(matrix);
	}

	// pinch zoom
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		float[] matrixValue = new float[9];
		// Masking drops the pointer index, so second-finger down and up events match the POINTER
		// cases.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			dist = spacing(event);
			// A spacing of 10 pixels or less is ignored, so fingers almost on top of each other
			// can't produce a huge scale ratio.
			if (dist > 10f) {
				savedMatrix.set(matrix);
				midPoint(mid, event);
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mode == DRAG) {
				savedMatrix.getValues(matrixValue);
				float currScale = matrixValue[Matrix.MSCALE_X];
				// This reads the scale from the start of the gesture, and if the image was below
				// fit scale it snaps back to fit.
				if (currScale < minPanZoom) {
					resetPos(true);
				}
			}
		// ACTION_UP falls through to here, so lifting either the last finger or another finger
		// resets mode.
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			// These values come from savedMatrix, so they describe the image at gesture start and
			// dX and dY are the total movement since the first touch.
			savedMatrix.getValues(matrixValue);
			float transY = matrixValue[Matrix.MTRANS_Y];
			float transX = matrixValue[Matrix.MTRANS_X];
			float currScale = matrixValue[Matrix.MSCALE_X];
			if (mode == DRAG) {
				matrix.set(savedMatrix);
				float dX = event.getX() - start.x;
				float dY = event.getY() - start.y;
				// Here only horizontal movement is applied. A drag past swapDist calls prevPage
				// when going right or nextPage when going left, then zeroes the offset so the
				// image snaps back.
				if (currScale < minPanZoom) { // image is smaller than view
					if (dX > swapDist) {
						if (onPageChangedListener != null) {
							onPageChangedListener.prevPage(this);
						}
						dX = 0;
						mode = NONE;
					}
					if (-1 * dX > swapDist) {
						if (onPageChangedListener != null) {
							onPageChangedListener.nextPage(this);
						}
						dX = 0;
						mode = NONE;
					}
					matrix.postTranslate(dX, 0);
					break;
				}

				float newX = transX + dX;
				float newY = transY + dY;
				RectF imgRect = new RectF(newX, newY,
						newX + (currScale * width), newY
								+ (currScale * height));

				// A positive upLim means both image edges moved above the matching view edges, and
				// dY is pulled back by the smaller gap; downLim is the mirror case. Example: with
				// a view height of 1500, an image height of 3000 and newY of -1700, the bottom
				// edge is at 1300, so upLim is 200 and the bottom lines up again.
				float upLim = Math.min(viewRect.bottom - imgRect.bottom,
						viewRect.top - imgRect.top);
				float downLim = Math.max(viewRect.bottom - imgRect.bottom,
						viewRect.top - imgRect.top);
				float leftLim = Math.min(viewRect.left - imgRect.left,
						viewRect.right - imgRect.right);
				float rightLim = Math.max(viewRect.left - imgRect.left,
						viewRect.right - imgRect.right);
				if (upLim > 0) {
					dY = dY + upLim;

				}
				if (downLim < 0) {
					dY = dY + downLim;

				}
				if (leftLim > 0) {
					dX = dX + leftLim;
					// dX ends at exactly 0 only when the image already sat against this edge at
					// gesture start, so the whole drag was overrun, and an overrun past swapDist
					// counts as a swipe to the next page.
					if (dX == 0 && leftLim > swapDist) {
						mode = NONE;
						if (onPageChangedListener != null) {
							onPageChangedListener.nextPage(this);
						}
					}
				}
				if (rightLim < 0) {
					dX = dX + rightLim;
					// This is the mirror check for the left edge, which leads to prevPage.
					if (dX == 0 && -1 * rightLim > swapDist) {
						mode = NONE;
						if (onPageChangedListener != null) {
							onPageChangedListener.prevPage(this);
						}
					}
				}
				matrix.postTranslate(dX, dY);

			} else if (mode == ZOOM) {
				float newDist = spacing(event);
				if (newDist > 10f) {
					matrix.set(savedMatrix);
					// The ratio is taken against the spacing at zoom start and applied to the
					// saved matrix. With currScale 2, maxZoom 3 and a ratio of 2, the scale is cut
					// to 1.5 so it ends at exactly 3. Going below minPanZoom resets to fit and
					// skips postScale.
					float scale = (newDist / dist);
					if (scale * currScale > maxZoom) {
						scale = maxZoom / currScale;
					} else if (scale * currScale < minPanZoom) {
						resetPos(true);
						break;
					}
					matrix.postScale(scale, scale, mid.x, mid.y);
				}
			}
			break;
		}
		// This runs after every action, including the breaks taken after resetPos.
		setImageMatrix(matrix);
		// Returning true consumes the down event, so the later move and up events of the gesture
		// keep arriving.
		return true;
	}

	public void setOnPageChangedListener(OnPageChangedListener listener) {
		onPageChangedListener = listener;
	}

	public interface OnPageChangedListener {
		public void nextPage(View v);

		public void prevPage(View v);
	}
}

package com.lanvaVia.aRacerMobile.gauge.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that redraws its image masked by an arc or a bar fill and tinted red or light blue.
 */
public class ColorBarView extends ImageView {

	/**
	 * A multiply colour with an add of 1 tints the image toward the given colour while keeping its
	 * shading.
	 */
	private ColorFilter redFilter = new LightingColorFilter(Color.RED, 1);
	private ColorFilter blueFilter = new LightingColorFilter(Color.rgb(51, 204, 255), 1);
	
	public static final int ANIMATION_MODE_NONE = 0;		//	No animation
	public static final int ANIMATION_MODE_SWEEP = 1;		//	Arc
	public static final int ANIMATION_MODE_FILL = 2;		//	Bar
	public static final int ANIMATION_MODE_HEIGHT = 3;		//	Vertical
	private int animationMode = ANIMATION_MODE_NONE;
	
	// Use the red filter instead of the blue one
	private boolean useRedFilter = false;
	
	// Arc mask
	private float[] arcBounds = {0, 0, 1, 1};
	private float startAngle = 0;
	private float sweepAngle = 0;
	private float maxSweepAngle = 360;
	private boolean clockwise = true;
	
	// Bar mask
	private float percent = 0;
	private boolean forward = true;
	
	// Mask drawing
	private Paint paint = new Paint();
	
	// Color filter drawing
	private Paint barPaint;
	
	/*
	 * 	Constructors
	 */
	public ColorBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Paint object to apply the masks
		paint.setAntiAlias(true);
		
		// Paint object to apply the color filter
		barPaint = new Paint();
	}
	
	/*
	 * 	Private methods
	 */
	private Bitmap applyArcMask(Bitmap bitmap) {
		// Create a bitmap with the same size
		Bitmap maskedImage = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Config.ARGB_8888);
		// The masked bitmap is allocated fresh on every draw. Whatever the mask leaves undrawn
		// stays transparent.
		Canvas canvas = new Canvas(maskedImage);
		canvas.drawARGB(0, 0, 0, 0);	// Draw transparent background
		
		// Define the drawing area
		RectF bounds = new RectF(bitmap.getWidth() * arcBounds[0],
									bitmap.getHeight() * arcBounds[1],
									bitmap.getWidth() * arcBounds[2],
									bitmap.getHeight() * arcBounds[3]);
		
		// Draw an arc
		canvas.drawArc(bounds, startAngle, (clockwise ? 1 : -1) * sweepAngle, true, paint);
		// SRC_IN keeps the source bitmap only where the wedge was drawn. The xfermode stays on the
		// shared paint, so onDraw must reset it before the next mask.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		
		return maskedImage;
	}
	
	private Bitmap applyBarMask(Bitmap bitmap) {
		// Create a bitmap with the same size
		Bitmap maskedImage = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Config.ARGB_8888);
		Canvas canvas = new Canvas(maskedImage);
		canvas.drawARGB(0, 0, 0, 0);	// Draw transparent background
		
		// Draw the requested amount of bar
		switch (animationMode) {
		
			case ColorBarView.ANIMATION_MODE_FILL:
				if (forward)	// Fill from left to right
					canvas.drawRect(0, 0, bitmap.getWidth() * percent, bitmap.getHeight(), paint);
				else	// Fill from right to left
					canvas.drawRect(bitmap.getWidth(), 0, bitmap.getWidth() * (1 - percent), bitmap.getHeight(), paint);
				break;
			
			case ColorBarView.ANIMATION_MODE_HEIGHT:
				if (forward)	// Fill from bottom to top
					canvas.drawRect(0, bitmap.getHeight() * (1 - percent), bitmap.getWidth(), bitmap.getHeight(), paint);
				else	// Fill from top to bottom
					canvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight() * percent, paint);
				break;
		}
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		
		return maskedImage;
	}
	

	private void applyColorFilter(Bitmap bitmap) {
			// Apply the filter manually
			if (useRedFilter)
				barPaint.setColorFilter(redFilter);
			else
				barPaint.setColorFilter(blueFilter);
			// Draws the bitmap onto itself through the filter, tinting it in place.
			new Canvas(bitmap).drawBitmap(bitmap, 0, 0, barPaint);
	}
	
	/*
	 * 	Public methods
	 */
	public void setArcBounds(float left, float top, float right, float bottom) {
		arcBounds[0] = left;
		arcBounds[1] = top;
		arcBounds[2] = right;
		arcBounds[3] = bottom;
	}
	
    /**
     * Setting the maximum also clamps the current sweep and triggers a redraw.
     */
    public void configureSweep(float sweep, boolean clockwise) {
        this.clockwise = clockwise;
        setMaxSweepAngle(sweep);
    }

	
	/**
	 * @param useRedFilter the useRedFilter to set
	 */
	public void setUseRedFilter(boolean useRedFilter) {
		this.useRedFilter = useRedFilter;
	}
	
	/*
	 * 	Android methods
	 */
	@Override
	public void destroyDrawingCache() {
		super.destroyDrawingCache();
	}
	
	/**
	 * @return the animationMode
	 */
	public int getAnimationMode() {
		return animationMode;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		
		// Get the bitmap requested by the application
		Bitmap bitmapBar = Bitmap.createBitmap(getWidth(), getHeight(), Config.ARGB_8888);
		Canvas barCanvas = new Canvas(bitmapBar);
		super.onDraw(barCanvas);
		// Clears the SRC_IN mode left by the previous mask pass. Otherwise the mask shape would
		// itself be drawn in SRC_IN.
		paint.setXfermode(null);
		
		// Apply the mask to the bitmap
		switch (animationMode) {
		
			case ColorBarView.ANIMATION_MODE_NONE:
				// No mask
				break;
				
			case ColorBarView.ANIMATION_MODE_SWEEP:
				bitmapBar = applyArcMask(bitmapBar);
				break;
			
			case ColorBarView.ANIMATION_MODE_FILL:
			case ColorBarView.ANIMATION_MODE_HEIGHT:
				bitmapBar = applyBarMask(bitmapBar);
				break;
		}
		
		
		// Apply the color filter
		applyColorFilter(bitmapBar);
		
		
		// Draw the modified bitmap to the application canvas
		canvas.drawBitmap(bitmapBar, 0, 0, null);
	}
	
	
	
	/**
	 * @param animationMode the animationMode to set
	 */
	public void setAnimationMode(int animationMode) {
		this.animationMode = animationMode;
	}
	
	/**
	 * @param forward the forward to set
	 */
	public void setForward(boolean forward) {
		this.forward = forward;
	}
	
	/**
	 * @param maxSweepAngle the maxSweepAngle to set
	 */
	public void setMaxSweepAngle(float maxSweepAngle) {
		this.maxSweepAngle = maxSweepAngle;
		
		// Only the upper bound is enforced here. A lower maximum shrinks a current sweep that
		// exceeds it.
		if (sweepAngle > this.maxSweepAngle)
			sweepAngle = maxSweepAngle;
		
		invalidate();
	}

	/**
	 * @param percent the percent to set
	 */
	public void setPercent(float percent) {
		// Clamp to [0, 1]
		if (percent > 1)
			percent = 1;
		else if (percent < 0)
			percent = 0;
		
		this.percent = percent;
		invalidate();
	}
	
	/**
	 * @param startAngle the startAngle to set
	 */
	public void setStartAngle(float startAngle) {
		this.startAngle = startAngle;
		invalidate();
	}
	
	/**
	 * @param sweepAngle the sweepAngle to set
	 */
	public void setSweepAngle(float sweepAngle) {
		// Clamped to 0 through maxSweepAngle. The direction comes from clockwise, not from the
		// sign.
		if (sweepAngle > maxSweepAngle)
			sweepAngle = maxSweepAngle;
		
		else if (sweepAngle < 0)
			sweepAngle = 0;
		
		this.sweepAngle = sweepAngle;
		invalidate();
	}
	
}

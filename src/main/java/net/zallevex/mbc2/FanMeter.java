package net.zallevex.mbc2;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a quarter-circle gauge. Its fill sweeps 90 degrees at highVal, and it switches to the high
 * color once the value passes highVal.
 */
public class FanMeter extends View {
	private float lowVal = 0;
	private float highVal = 2000;
	private float curVal = 1600;
	private boolean showGuidelines = true;
	private String topCaption = "1900";
	private String units =  "kCal";
	private int mLowColor;
	private int mHighColor;
	private int mTextColor;
	private int mBgColor;
	private int mTickColor;
	private Paint mPaint;
	
	/**
	 * The fill stops at lowVal + 1.25 * range. With 0..2000 that is 2500, a sweep of 112.5
	 * degrees.
	 */
	private final float fanMaxOvershoot = (float) 1.25;
	/**
	 * 2/(1+sin(pi/8)) is about 1.4465. It enlarges the fan and sets the caption height: textSize
	 * is about 0.149 * side, roughly 38 px for a 256 px view.
	 */
	private final float fanScale = (float) (2/(1+Math.sin(Math.PI/8)));



	/*******************************************************************************
	 * Constructor reads the fan colors from the layout attributes and sets up
	 * the paint used for drawing.
	 ******************************************************************************/
	public FanMeter(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.FanMeter);
		mLowColor = a.getColor(R.styleable.FanMeter_fm1Low, Color.GREEN);
		mHighColor = a.getColor(R.styleable.FanMeter_fm2High, Color.RED);
		mTextColor = a.getColor(R.styleable.FanMeter_fm3Text, Color.LTGRAY);
		mBgColor = a.getColor(R.styleable.FanMeter_fm4Bg, Color.LTGRAY);
		mTickColor = a.getColor(R.styleable.FanMeter_fm5Tick, Color.LTGRAY);

		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		a.recycle();
	}

	/*******************************************************************************
	 * Sets the values used by onDraw: current value, high value, whether to show
	 * the layout guidelines, the caption and the units text.
	 ******************************************************************************/
	public void setParameters(float cv, float hv, boolean sg, String tc, String un) {
		curVal = cv;
		highVal = hv;
		showGuidelines = sg;
		topCaption = tc;
		units = un;
	}
	/*******************************************************************************
	 * OnDraw does most of the work. If guidelines are turned on, the view border is
	 * outlined in cyan and the Caption Zone (top region holding the caption text)
	 * in red. After the caption is in place, the actual fan is drawn, leaving room
	 * at the bottom for the units text.
 	 ******************************************************************************/
	@Override
	protected void onDraw(Canvas c) {
		super.onDraw(c);
		
		final float myRange = highVal - lowVal;
		final float myDrawLimit = lowVal + fanMaxOvershoot*myRange;
		final boolean overshoot = (curVal > highVal);
		final float myDrawVal = Math.min(curVal, myDrawLimit);
		final int fanColor = (overshoot ? mHighColor : mLowColor);
		final float squareSize = Math.min(getWidth(), getHeight());
		final float radius = squareSize / 2;
		final float textSize = squareSize * (fanScale-1) / 3;		
	
		
		// Do we want to show zone guidelines (if there have been layout problems) ??
		if (showGuidelines) {
			mPaint.setColor(Color.CYAN);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(1);
			final RectF canvasBorder = new RectF(1, 1, squareSize-1, squareSize-1);
			c.drawRect(canvasBorder, mPaint);
			
			mPaint.setColor(Color.RED);
			final RectF topLegend = new RectF(1, 1, squareSize-1, textSize);
			c.drawRect(topLegend, mPaint);
		}
		
    	// First big task: show the Caption at the top of the display
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setColor(Color.WHITE);
		mPaint.setTextSize(textSize);
		mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		
		// For a 256 px view, the caption is centred at x ≈ 177 px. Its baseline sits at 0.75 *
		// textSize, inside the caption zone.
		float textX = squareSize / fanScale;
		float textY = textSize *.75f;
		c.drawText(topCaption,textX,textY,mPaint);
		
		
		
		c.save(); 							// Restore will reset CTM to desired square, etc.
		
		final RectF canvasBdry = new RectF(0, 0, squareSize, squareSize);
		// The fan starts 1.5 text heights down, below the caption.
		c.translate(0, 1.5f*textSize);
									
		// If they animate this thing with lowVal/highVal wildly varying, the
		// screen gets cluttered due to the way the colors get drawn. So nail
		// down the "null" part of the display to be clean for all situations.
		c.scale(fanScale,fanScale);
		// On overshoot, the background wedge widens to the coloured sweep, e.g. 2200 of 2000 gives
		// 99 degrees. This keeps the area under the fill consistent.
		final float sweepAngle = ((overshoot) ? 90*myDrawVal/highVal : 90);
		mPaint.setColor(mBgColor);
		mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mPaint.setStrokeWidth(1);
		c.drawArc(canvasBdry, -180, sweepAngle, true, mPaint);
		mPaint.setColor(fanColor);
		mPaint.setStyle(Paint.Style.FILL);
		c.drawArc(canvasBdry, -180, 90*myDrawVal/highVal, true, mPaint);
		
		
		// Three tick marks at 30, 60 and 90 degrees:
		//			 (-0.866,-0.5) (-0.5,-0.866) (0,-1)
		c.translate(radius, radius);
		// From here on, 1.0 means one radius. Ticks run from radius 1 to 0.8, and the 0.015 stroke
		// is about 2.8 px at radius 128 after the fanScale zoom.
		c.scale(radius, radius);			// Make everything unit circle relative	
		final float tick1X = (float)-Math.cos((float)(Math.PI/6));
		final float tick1Y = (float)-Math.sin((float)(Math.PI/6));
		final float tick2X = (float)-Math.cos((float)(Math.PI/3));
		final float tick2Y = (float)-Math.sin((float)(Math.PI/3));
		final float tick3X = (float)0.0;
		final float tick3Y = (float)-1.0;
		
		final float[] linePts = new float[]{
				tick1X,tick1Y,			0.8f*tick1X,0.8f*tick1Y,
				tick2X,tick2Y,			0.8f*tick2X,0.8f*tick2Y,
				tick3X,tick3Y,			0.8f*tick3X,0.8f*tick3Y			
		};
		mPaint.setColor(mTickColor);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(0.015f);
		
		c.drawLines(linePts,mPaint);
		
		// Undoes the translate and scale calls, so the units text is placed in plain view pixels.
		c.restore();
		
		// and finally, show the units text at the bottom left
		mPaint.setTextAlign(Paint.Align.LEFT);
		mPaint.setColor(mTextColor);
		mPaint.setTextSize(textSize);
		mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		textX = textSize/2;
		// The units baseline sits one text height above the bottom edge.
		textY = squareSize - textSize;
		c.drawText(units,textX,textY,mPaint);		
	}
	
	/*******************************************************************************
	 * The following routines force the FanMeter to be measured as a square.
	 ******************************************************************************/
	@Override protected void onMeasure(int widthMeasureSpec,
			int heightMeasureSpec) {
		int measuredWidth = myMeasure(widthMeasureSpec);
		int measuredHeight = myMeasure(heightMeasureSpec);

		// side should be the minimum value of
		// width and height
		int side = Math.min(measuredWidth, measuredHeight);

		// Tell the parent how large we would like
		// to be.
		setMeasuredDimension(side, side);
	}

	/**
	 * With UNSPECIFIED the size defaults to 256. EXACTLY and AT_MOST both take the size given by
	 * the parent.
	 */
	private int myMeasure(int measureSpec) {
		int result = 256;
		int specMode = View.MeasureSpec.getMode(measureSpec);
		int specSize = View.MeasureSpec.getSize(measureSpec);

		if (specMode == View.MeasureSpec.EXACTLY) {
			// We were told how big to be
			result = specSize;
		} else if (specMode == View.MeasureSpec.AT_MOST) {
			// Use the largest size allowed
			result = specSize;
		}

		return result;
	}
	
}

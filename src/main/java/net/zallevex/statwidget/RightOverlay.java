/*
 * Loads a drawable into a 500x500 bitmap at construction, then on every draw cuts a transparent
 * wedge, swept clockwise from 12 o'clock by the static MBC2.rightoverlay, and blits the bitmap at
 * the view origin. The bitmap is never refilled from the resource, so cleared wedges remain and
 * the image can only lose area. The widget's second right-side overlay reads the same value, but
 * as a start angle.
 */
package net.zallevex.statwidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import net.zallevex.mbc2.MBC2;
import net.zallevex.mbc2.R;

public class RightOverlay extends View {
	private Bitmap mBitmap;
    private Canvas mCanvas;
    private Path mPath;
    private Paint  mPaint;
    
	
	Bitmap bitmap;
	Canvas pcanvas;
	
	
   public RightOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        Log.v("Panel", ">>>>>>");
        
        setFocusable(true);
        
        // Drawing with alpha 0 under DST_IN zeroes the destination alpha, so this paint acts as an
        // eraser on the bitmap.
        mPaint = new Paint();
        mPaint.setAlpha(0);
        
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        mPaint.setAntiAlias(true);
        
        this.getContext().getResources();
        
        
        Bitmap bm = BitmapFactory.decodeResource(this.getResources(),R.drawable.rightoverlayallcond);
        
       // The image is clipped to 500x500, and the alpha channel lets the erased areas stay
       // see-through.
       bitmap = Bitmap.createBitmap(500,500, Bitmap.Config.ARGB_8888);
        
       pcanvas = new Canvas();
       pcanvas.setBitmap(bitmap);
       pcanvas.drawBitmap(bm, 0, 0, null);
    	  
    	  
    }
	@Override
	protected void onDraw(Canvas canvas) {
		 float width = 500;
		 float height = 500;
		 
		 // The rectangle runs from x -500 to 500 and y 0 to 500, so the ellipse is centred at (0,
		 // 250) with radii 500 and 250.
		 float sqsize = Math.min(width,height);
		
		 RectF r3 = new RectF(-500,0,sqsize,sqsize);
		 // The wedge starts at -90 degrees, straight up; a value of 90 clears clockwise to 3
		 // o'clock, the quarter with x from 0 to 500 and y from 0 to 250.
		 pcanvas.drawArc(r3,-90,1*1*MBC2.rightoverlay, true, mPaint);
		canvas.drawBitmap(bitmap, 0, 0, null);
		super.onDraw(canvas);
	}
}

/*
 * Copies one drawable into a 585x585 bitmap at construction and, on every draw, punches a
 * transparent wedge into it whose sweep follows the static MBC2.leftoverlay before blitting it
 * unscaled at the view origin. This is the same value the widget's other left-side overlay reads,
 * but here the circle is larger and starts at 6 o'clock. Cleared pixels are never repainted, so
 * the visible image only loses area over time.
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

public class LeftOverlay2Cond extends View {
	private Bitmap mBitmap;
    private Canvas mCanvas;
    private Path mPath;
    private Paint  mPaint;
    
	
	Bitmap bitmap;
	Canvas pcanvas;
	
	
  public LeftOverlay2Cond(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        Log.v("Panel", ">>>>>>");
        
        setFocusable(true);
        
        // A zero-alpha source with DST_IN leaves the destination at zero alpha wherever the arc
        // lands, which erases rather than draws.
        mPaint = new Paint();
        mPaint.setAlpha(0);
        
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        mPaint.setAntiAlias(true);
        
        this.getContext().getResources();
        
        
        Bitmap bm = BitmapFactory.decodeResource(this.getResources(),R.drawable.leftoverlay1);
        
       // The image is drawn once at (0, 0), and any part beyond 585 pixels is dropped.
       bitmap = Bitmap.createBitmap(585,585, Bitmap.Config.ARGB_8888);
        
       pcanvas = new Canvas();
       pcanvas.setBitmap(bitmap);
       pcanvas.drawBitmap(bm, 0, 0, null);
    	  
    	  
    }
	@Override
	protected void onDraw(Canvas canvas) {
		 float width = 630;
		 float height = 630;
		 
		 float sqsize = Math.min(width,height);
		
		 // A 630-pixel square gives a circle centred at (315, 315) with radius 315, slightly
		 // larger than the bitmap.
		 RectF r3 = new RectF(0,0,sqsize,sqsize);
		
		 // The wedge starts straight down at 90 degrees; for example, a value of 45 clears from 90
		 // to 135 degrees, toward the lower left.
		 pcanvas.drawArc(r3,90,1*1*MBC2.leftoverlay, true, mPaint);
		
		canvas.drawBitmap(bitmap, 0, 0, null);
		super.onDraw(canvas);
	}
}

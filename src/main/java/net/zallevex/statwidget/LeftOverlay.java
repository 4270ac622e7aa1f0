/*
 * Holds a bitmap copy of a drawable and, each time the view draws, erases from it a wedge of a
 * 550-pixel circle swept clockwise from 75 degrees by the static MBC2.leftoverlay. The bitmap is
 * painted from the resource only in the constructor, so every erase persists. The widget's other
 * left-side overlay reads the same static value.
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

public class LeftOverlay extends View {
	private Bitmap mBitmap;
    private Canvas mCanvas;
    private Path mPath;
    private Paint  mPaint;
    
	
	Bitmap bitmap;
	Canvas pcanvas;
	
	
   public LeftOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        Log.v("Panel", ">>>>>>");
        
        setFocusable(true);
        
        // Alpha 0 under DST_IN multiplies the destination alpha by zero, so the arc becomes a hole
        // in the bitmap instead of a painted shape.
        mPaint = new Paint();
        mPaint.setAlpha(0);
        
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        mPaint.setAntiAlias(true);
        
        this.getContext().getResources();
        
        
        Bitmap bm = BitmapFactory.decodeResource(this.getResources(),R.drawable.leftoverlayallcond);
        
       // The bitmap keeps its alpha channel so the holes stay transparent when it is copied onto
       // the view.
       bitmap = Bitmap.createBitmap(500,500, Bitmap.Config.ARGB_8888);
        
       pcanvas = new Canvas();
       pcanvas.setBitmap(bitmap);
       pcanvas.drawBitmap(bm, 0, 0, null);
    	  
    	  
    }
	@Override
	protected void onDraw(Canvas canvas) {
		 float width = 550;
		 float height = 550;
		 
		 // Both sides are fixed at 550, so the circle is centred at (275, 275) with radius 275 and
		 // extends past the 500-pixel bitmap, which clips it.
		 float sqsize = Math.min(width,height);
		
		 RectF r3 = new RectF(0,0,sqsize,sqsize);
		 // Angles run clockwise from 3 o'clock; a value of 90 clears from 75 to 165 degrees, below
		 // and to the left of centre. A negative value sweeps the other way.
		 pcanvas.drawArc(r3,75,1*1*MBC2.leftoverlay, true, mPaint);
		canvas.drawBitmap(bitmap, 0, 0, null);
		super.onDraw(canvas);
	}
}

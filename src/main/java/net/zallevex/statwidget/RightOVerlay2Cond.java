/*
 * Renders a drawable into a 595x595 bitmap once and, each time the view draws, erases a
 * half-ellipse wedge whose start angle is the static MBC2.rightoverlay, then blits the bitmap at
 * the view's origin. Unlike the other overlays, the value moves the wedge's starting edge while
 * the sweep stays fixed at 180 degrees. Erased pixels accumulate across draws because the image is
 * never repainted.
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

public class RightOVerlay2Cond  extends View {
	private Bitmap mBitmap;
    private Canvas mCanvas;
    private Path mPath;
    private Paint  mPaint;
    
	
	Bitmap bitmap;
	Canvas pcanvas;
	
	
   public RightOVerlay2Cond(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        Log.v("Panel", ">>>>>>");
        
        setFocusable(true);
        
        // Alpha 0 combined with DST_IN sets covered pixels to transparent; the image underneath is
        // removed, not tinted.
        mPaint = new Paint();
        mPaint.setAlpha(0);
        
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        mPaint.setAntiAlias(true);
        
        this.getContext().getResources();
        
        
        Bitmap bm = BitmapFactory.decodeResource(this.getResources(),R.drawable.overlayright);
        
       // ARGB_8888 is required so the erased regions have real transparency when the bitmap is
       // composited.
       bitmap = Bitmap.createBitmap(595,595, Bitmap.Config.ARGB_8888);
        
       pcanvas = new Canvas();
       pcanvas.setBitmap(bitmap);
       pcanvas.drawBitmap(bm, 0, 0, null);
    	  
    	  
    }
	@Override
	protected void onDraw(Canvas canvas) {
		 float width = 400;
		 float height = 400;
		 
		 float sqsize = Math.min(width,height);
		
		 // The rectangle spans x from -500 to 400 and y from 0 to 400, giving an ellipse centred
		 // at (-50, 200) with radii 450 and 200.
		 RectF r3 = new RectF(-500,0,sqsize,sqsize);
		 // The sweep of -180 runs counterclockwise from the start angle; a start of 90 clears from
		 // 90 back through 0 to -90, the ellipse's right half.
		 pcanvas.drawArc(r3,MBC2.rightoverlay, -180, true, mPaint);
		canvas.drawBitmap(bitmap, 0, 0, null);
		super.onDraw(canvas);
	}
}

/*
 * Paints a drawable into a private 500x500 bitmap once, then on each draw erases a pie wedge whose
 * sweep comes from the static MBC2.downoverlay and copies the bitmap to the view. Erasures build
 * up, because the image is painted in only at construction, so a cleared wedge stays clear even if
 * the value later shrinks.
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

public class DownOverlay extends View {
	private Bitmap mBitmap;
    private Canvas mCanvas;
    private Path   mPath;
    private Paint  mPaint;
    
	
	Bitmap bitmap;
	Canvas pcanvas;
	Bitmap bm1;
	
    public DownOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        Log.v("Panel", ">>>>>>");
        
        setFocusable(true);
        
        // With alpha 0 and DST_IN, the destination is scaled by the source alpha, so every pixel
        // this paint covers becomes fully transparent.
        mPaint = new Paint();
        mPaint.setAlpha(0);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        mPaint.setAntiAlias(true);
        
        this.getContext().getResources();
        
        
        Bitmap bm = BitmapFactory.decodeResource(this.getResources(),R.drawable.downoverlay);
        
        
        
       // ARGB_8888 keeps an alpha channel, which the erasing paint needs; the decoded image is
       // clipped to 500x500 at the origin.
       bitmap = Bitmap.createBitmap(500,500, Bitmap.Config.ARGB_8888);
        
       pcanvas = new Canvas();
       pcanvas.setBitmap(bitmap);
       pcanvas.drawBitmap(bm, 0, 0, null);
    	  
    }
	@Override
	protected void onDraw(Canvas canvas) {
		 // The oval is centred at (250, 0), the bitmap's top edge, with radii 250 by 360; a
		 // positive value gives a negative sweep, drawn counterclockwise from 3 o'clock.
		 RectF r3 = new RectF(0,-360,500,360);
		 // Clears the sector swept so far, revealing the overlay progressively
		 pcanvas.drawArc(r3,0, -1*1*MBC2.downoverlay, true, mPaint);
		canvas.drawBitmap(bitmap, 0, 0, null);
		super.onDraw(canvas);
	}
}

/*
 * Overlay view drawn over the camera preview. Until a scan frame is set it draws nothing. Without
 * a preview bitmap it darkens everything outside the frame with a translucent mask. With a bitmap
 * it stretches that bitmap over the whole view. clearPreview recycles the bitmap and returns to
 * the mask.
 */
package com.calvoto.ahorro.scan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class FindView extends View {

	private Bitmap previewBitmap; 
	private Rect scanFrame = null;
	private final Paint paint;
	private final int maskColor;
	private final int clearColor;

	  public FindView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	    // Dark grey at 0xCC alpha, about 80% opaque.
	    maskColor = Color.parseColor("#CC191919");
	    clearColor = Color.parseColor("#00000000");
	  }
	  
	private Rect getFrame()
	{
		return new Rect(0, 0, getWidth(), getHeight());
	}

	  public void clearPreview() {
	    // The field is cleared before recycling, so onDraw never draws a recycled bitmap.
	    Bitmap temp = previewBitmap;
	    previewBitmap = null;
	    if (temp != null) {
	      temp.recycle();
	    }
	    invalidate();
	  }

	  public void setPreviewBitmap(Bitmap b) {
	    previewBitmap = b;
	    invalidate();
	  }

	  @Override
	  public void onDraw(Canvas canvas) 
	  {
		if(scanFrame == null) return;
		Rect frame = scanFrame;
	    int width = canvas.getWidth();
	    int height = canvas.getHeight();
	    if (previewBitmap != null) 
	    {
	      // Cover the entire preview frame area.
	      paint.setColor(clearColor);
	      // Alpha 255 draws the bitmap fully opaque regardless of the transparent color set above.
	      paint.setAlpha(255);
	      canvas.drawBitmap(previewBitmap, null, getFrame(), paint);
	    } else {              
	      paint.setColor(maskColor);
	      // Four strips: above, left, right and below the frame. For frame (100,200,500,600), the
	      // hole spans columns 100 to 500 and rows 200 to 600 inclusive because of the +1 offsets.
	      canvas.drawRect(0, 0, width, frame.top, paint);
	      canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
	      canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
	      canvas.drawRect(0, frame.bottom + 1, width, height, paint);
	    }
	  }

	/**
	 * Does not invalidate; the new frame shows on the next draw.
	 */
	public void setScanFrame(Rect frame) {
		scanFrame = frame;		
	}

}

/*
 * A ProgressBar whose constructors all install a rebuilt copy of the progress_notify_style
 * drawable. tileify walks a layer drawable recursively. It turns each bitmap layer into a rounded
 * rectangle painted with that bitmap, and wraps the progress and secondary progress layers in clip
 * drawables, so the visible width follows the bar's level. Drawables of any other type pass
 * through unchanged.
 */
package com.ellaza.android.trybuynavi.datamanage.module;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ProgressBar;

import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.util.FrameHelper;

public class NotifyProgressBar extends ProgressBar {
	 public NotifyProgressBar(Context context) {
	        super(context);
	        initClass();
	    }
	 public NotifyProgressBar(Context context, AttributeSet attrs) {
	        super(context, attrs);
	        initClass();
	  }
	 
	  public NotifyProgressBar(Context context, AttributeSet attrs, int defStyle) {
	        super(context, attrs, defStyle);
	        initClass();
	    }
      
	 private void initClass(){
		 // Resources come from FrameHelper's application context, not from the context passed to
		 // the constructor.
		 Drawable draw =  FrameHelper.getAppContext().getResources().getDrawable(R.drawable.progress_notify_style);
		 // The top-level call passes false; clipping is decided per layer inside tileify from each
		 // layer's id.
		 draw = tileify(draw, false);
		 this.setProgressDrawable(draw);
	     
	 }
	 
	 
	 // Turns bitmap layers into tiled rounded shapes; progress layers are clipped horizontally
	 private Drawable tileify(Drawable drawable, boolean clip) {

	        Drawable result = drawable;
	        if(drawable instanceof LayerDrawable) {
	            LayerDrawable background = (LayerDrawable) drawable;
	            final int N = background.getNumberOfLayers();
	            Drawable[] outDrawables = new Drawable[N];

	            for(int i = 0; i < N; i++) {
	                int id = background.getId(i);
	                outDrawables[i] = tileify(background.getDrawable(i),
	                        (id == android.R.id.progress  || id == android.R.id.secondaryProgress));
	            }

	            // A new LayerDrawable starts without ids, so they are copied back below.
	            // ProgressBar locates the progress layers by android.R.id.progress and
	            // secondaryProgress, so the ids are needed there.
	            LayerDrawable newBg = new LayerDrawable(outDrawables);

	            for(int i = 0; i < N; i++) {
	                newBg.setId(i, background.getId(i));
	            }

	            result = newBg;
	        } else if (drawable instanceof BitmapDrawable) {

	            final Bitmap tileBitmap = ((BitmapDrawable) drawable).getBitmap();

	            final ShapeDrawable shapeDrawable = new ShapeDrawable(getDrawableShape());
	            // REPEAT tiles the bitmap across the width, and CLAMP stretches its edge pixels
	            // vertically.
	            final BitmapShader bitmapShader = new BitmapShader(tileBitmap,
	                    Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
	            shapeDrawable.getPaint().setShader(bitmapShader);
	            // Left gravity with HORIZONTAL reveals the layer from the left edge in proportion
	            // to the drawable level, which runs from 0 to 10000.
	            result = (clip) ? new ClipDrawable(shapeDrawable, Gravity.LEFT,
	                    ClipDrawable.HORIZONTAL) : shapeDrawable;
	        }

	        return result;
	    }
	  
	  Shape getDrawableShape() {
	        // Eight values give an x and a y radius for each of the four corners, all 5 pixels.
	        // The null inset and inner radii make a solid rounded rectangle.
	        final float[] roundedCorners = new float[] { 5, 5, 5, 5, 5, 5, 5, 5 };
	        return new RoundRectShape(roundedCorners, null, null);
	    }

}

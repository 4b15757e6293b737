/*
 * Rounds two adjacent corners of images loaded by Universal Image Loader before they reach an
 * ImageView. display() gets the wrapped ImageView. roundCorners() picks source and destination
 * rectangles from the view's scale type and size. getRoundedCornerBitmap() then draws that part of
 * the source through a rounded mask into a new bitmap. The top edge is rounded by default, or the
 * left edge with Round_Left. If the new bitmap cannot be allocated, the source is shown unchanged.
 */
package com.pelneren.GameElf.View;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.utils.L;

public class RoundedHalfBitmapDisPlayer implements BitmapDisplayer{

	private final int roundPixels;
	public static enum RoundTypeEnum{
		Round_Top,Round_Left //圆角形式 默认认为在上
	}
	
	private final RoundTypeEnum roundType;

	/**
	 * 构造方法
	 * @param roundPixels 像素圆角半径
	 */
	public RoundedHalfBitmapDisPlayer(int roundPixels){
		this.roundType = RoundTypeEnum.Round_Top;
		this.roundPixels = roundPixels;
	}
	public RoundedHalfBitmapDisPlayer(int roundPixels,RoundTypeEnum roundType){
		this.roundType = roundType;
		this.roundPixels = roundPixels;
	}
	
    /** 
     * 圆角半圆图片 
     * @param bitmap(需要剪切的图片) 
     * @param pixels(圆角弧度) 
     * @return 
     */  
    private Bitmap getRoundedCornerBitmap(final Bitmap bitmap,int pixels ,Rect src,Rect dst,final int dstWidth, final int dstHeight) {  
        // The output takes the size that roundCorners computed, not the source size. ARGB_8888
        // keeps an alpha channel, so the cut-away corners stay transparent.
        final Bitmap output = Bitmap.createBitmap(dstWidth,  
        		dstHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);  
        final Paint paint = new Paint();  
        RectF rectF  = null;
        
        if(roundType == RoundTypeEnum.Round_Top){//上圆
        	// The rect runs pixels past the bottom of dst. The two lower rounded corners are drawn
        	// off the image, so the bottom edge stays square.
        	Rect tmp = new Rect(dst.left,dst.top,dst.right,dst.bottom+pixels);
        	rectF = new RectF(tmp);
        }
        else if(roundType == RoundTypeEnum.Round_Left){//左圆
        	// This extends the rect to the right the same way, so the right-hand corners fall
        	// outside the image.
        	Rect tmp = new Rect(dst.left,dst.top,dst.right+pixels,dst.bottom);
        	rectF = new RectF(tmp);
        }
        paint.setAntiAlias(true);  
        // 透明背景
        canvas.drawARGB(0, 0, 0, 0);  
        // Only the alpha of this mask matters. With SRC_IN below, bitmap pixels are kept where the
        // rounded rectangle was drawn and dropped elsewhere.
        paint.setColor(Color.BLACK);
        // 画圆角背景
        canvas.drawRoundRect(rectF, pixels, pixels, paint); 
        //画剪切图: into dst itself, so nothing is stretched past it and dst's offset is kept
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));  
        canvas.drawBitmap(bitmap, src, dst, paint);  
        return output;  
    } 
    
	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		// The wrapped view must be an ImageView, because its size and scale type drive the crop;
		// any other view type makes this cast throw.
		ImageView imageView = (ImageView) imageAware.getWrappedView();
		Bitmap roundBitmap = roundCorners(bitmap, imageView, roundPixels);
		imageAware.setImageBitmap(roundBitmap);
	}
	
	
	public Bitmap roundCorners(Bitmap source,ImageView imageView,int roundPixels){
		
        int orignWidth = source.getWidth();
        int orignHeight = source.getHeight();
        int desWidth = imageView.getWidth();
        int desHeight = imageView.getHeight();
        // Before layout, the view can report a width or height of 0. The source size is used
        // instead, so ratio_dst never divides by zero.
        if (desWidth <= 0) desWidth = orignWidth;
        if (desHeight <= 0) desHeight = orignHeight;
        Rect src = null;
        Rect dst = null;
        float ratio_src = (float) orignWidth / orignHeight;//原图宽高比率
        float ratio_dst = (float) desWidth / desHeight;//目标宽高比
        switch (imageView.getScaleType()) {
		case CENTER_CROP:
			
			// Crops the source to the view's aspect ratio but keeps the source's resolution.
			// Example: source 400x300 and view 200x100 give ratio_dst 2 > 1.33 and scale 2. The
			// crop is then 400x200 with cutY 50, so src = (0,50,400,250).
			if (ratio_dst > ratio_src) {
                float scale = (float) orignWidth / desWidth;
                int desAfterCutWidth = orignWidth;
                int desAfterCutHeight = (int) (desHeight * scale);

                int cutY = (int) (orignHeight - desAfterCutHeight) / 2;
                src = new Rect(0, cutY, orignWidth, cutY + desAfterCutHeight);

                dst = new Rect(0, 0, desAfterCutWidth, desAfterCutHeight);
                desWidth = desAfterCutWidth;
                desHeight = desAfterCutHeight;
            } else {
                // Full height is kept and the width is cut from both sides. Example: source
                // 400x200 and view 100x100 give ratio 2, a 200x200 crop and cutX 100.
                float ratio = (float) orignHeight / desHeight;
                int desAfterCutWidth = (int) (desWidth * ratio);
                int desAfterCutHeight = orignHeight;
                int cutX = (int) (orignWidth - desAfterCutWidth) / 2;
                src = new Rect(cutX, 0, cutX + desAfterCutWidth, desAfterCutHeight);
                dst = new Rect(0, 0, desAfterCutWidth, desAfterCutHeight);
                desWidth = desAfterCutWidth;
                desHeight = desAfterCutHeight;
            }
			break;
		case FIT_XY:
			src = new Rect(0, 0, orignWidth, orignHeight);
            dst = new Rect(0, 0, desWidth, desHeight);
			break;
		case CENTER_INSIDE://按比例缩小后居中显示
		{
			int fitWidth;
			int fitHeight;
			// Shrinks the source to fit, never enlarges it, and centres it in a view-sized output.
			// Example: source 400x200 and view 100x100 give a 100x50 fit, so dst = (0,25,100,75).
			if (ratio_dst > ratio_src) {
				fitHeight = Math.min(desHeight, orignHeight);
				fitWidth = (int) (orignWidth / ((float) orignHeight / fitHeight));
			} else {
				fitWidth = Math.min(desWidth, orignWidth);
				fitHeight = (int) (orignHeight / ((float) orignWidth / fitWidth));
			}
			int left = (desWidth - fitWidth) / 2;
			int top = (desHeight - fitHeight) / 2;
			src = new Rect(0, 0, orignWidth, orignHeight);
			dst = new Rect(left, top, left + fitWidth, top + fitHeight);
			break;
		}
		case CENTER://目标图原样显示
		case MATRIX:
			 // The centre of the source, at most view-sized, is copied one to one without scaling.
			 desWidth = Math.min(desWidth, orignWidth);
			 desHeight = Math.min(desHeight, orignHeight);
			 int cutX = (int)(orignWidth - desWidth)/2;
			 int cutY = (int)(orignHeight - desHeight)/2;
			 src = new Rect(cutX, cutY, cutX + desWidth, cutY + desHeight);
	         dst = new Rect(0, 0, desWidth, desHeight);
			break;
		default://显示到图片完全显示
			// One destination side shrinks to the source's ratio. Example: source 400x200 in a
			// 300x300 view gives desHeight 150.
			if(ratio_dst > ratio_src)
			{
				desWidth = (int)((float)orignWidth/((float)orignHeight/desHeight));
				
			}
			else {
				desHeight = (int)((float)orignHeight/((float)orignWidth/desWidth));
				
			}
			src = new Rect(0, 0, orignWidth, orignHeight);
	        dst = new Rect(0, 0, desWidth, desHeight);
			break;
		}
        Bitmap resultBitmap = source;
        try {
        	// On OutOfMemoryError the error is logged and the unrounded source is returned.
        	resultBitmap = getRoundedCornerBitmap(source,roundPixels,src,dst,desWidth,desHeight);
        }catch (OutOfMemoryError e) {
            L.e(e, "Can't create bitmap with rounded corners. Not enough memory.");
        }
        return resultBitmap;
	}

}

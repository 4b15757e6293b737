/*
 * Static bitmap and drawable helpers for decoding, scaling, cropping, recolouring and rendering a
 * Drawable. Most methods catch OutOfMemoryError and other exceptions and return null, so callers
 * must null-check. The crop-to-size path decodes the image, then cutBitmap(Bitmap,int,int) scales
 * it with zoomBitmap to cover w x h and cuts out the centre. Intermediate bitmaps are recycled
 * unless they are the one handed back.
 */
package com.pelneren.GameElf.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.pelneren.util.MyLogger;

import java.io.InputStream;

public class ImageHelper {
	
	/**把bitmap中的除了color之外的其他颜色变成color
	 * @param bitmap
	 * @param color
	 * @return
	 */
	public static Bitmap changeColor(Bitmap bitmap,int color){
		Bitmap change = null;
		// Recolours in place: every pixel not equal to color is set to it, and the same object is
		// returned. On an immutable bitmap, setPixel throws; the exception is caught and the
		// method returns null.
		if(bitmap != null && color >= 0){
			try {
				int x = bitmap.getWidth();
				int y = bitmap.getHeight();
				for(int i =0;i < x;i++){
					for(int j = 0;j< y;j++){
						int cur = bitmap.getPixel(i, j);
						if(cur != color){
							bitmap.setPixel(i, j, color);
						}
					}
				}
				change = bitmap;
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		return change;
	}
	
	public static Bitmap createBitmap(int id,Context context){
		Bitmap bitmap = null;
		if(context != null){
			try {
				InputStream stream  = context.getResources().openRawResource(id);
				bitmap = BitmapFactory.decodeStream(stream);
			} catch (OutOfMemoryError e) {
				
			} catch (Exception e){}
		}
		return bitmap;
	}
	
	public static Bitmap createBitmap(Context context,String name){
		if(context != null && name != null){
			// getIdentifier gives 0 for an unknown name. openRawResource(0) then throws, and the
			// caught exception yields null.
			int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName()); 
			return createBitmap(id, context);
		}
		return null;
	}
	
	public static Bitmap createBitmap(String path){
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeFile(path);
		} catch (OutOfMemoryError e) {
		}catch (Exception e) {
		}
		return bitmap;
	}
	
	public static Bitmap curBitmap(byte[] data,int offset,int length,int width,int height){
		Bitmap temp = null;
		try {
		   // The decoded bitmap is recycled after cropping, unless the crop is that bitmap itself. A
		   // failed decode or crop gives null.
		   temp = createBitmap(data, offset, length);
		   Bitmap result = cutBitmap(temp, width, height);
		   if(temp != null && temp != result && !temp.isRecycled()){
			   temp.recycle();
		   }
		   temp = result;
		} catch (OutOfMemoryError e) {
			temp = null;
		}catch (Exception e){
			temp = null;
		}
		return temp;
	}
	
	public static Bitmap createBitmap(byte[] data,int offset,int length){
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeByteArray(data, offset, length);
		} catch (OutOfMemoryError e) {
		} catch (Exception e){}
		return bitmap;
	}
	
	
	/** 针对原图是全图的放大缩小操作
	 * @param bitmap
	 * @param newWidth
	 * @param newHeight
	 * @return
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap,int newWidth,int newHeight){
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		// The x and y factors are independent, so the result follows newWidth:newHeight. For
		// example, 400x200 to 200x100 scales both sides by 0.5.
		matrix.postScale((float)newWidth/width, (float)newHeight/height);
		Bitmap zoom = null;
		try {
			zoom = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		} catch (OutOfMemoryError e) {
		} catch (Exception e){}
		
		return zoom;
	}
	
	/**根据宽高显示的裁剪效果
	 * @param path
	 * @param w
	 * @param h
	 * @return
	 */
	public  static Bitmap cutBitmap(String path, int w,int h){
		Bitmap bitmap = null;
		try {
			Bitmap temp = createBitmap(path);
			bitmap = cutBitmap(temp, w, h);
			// The full decode is only an intermediate step and is recycled unless the crop
			// returned that same object.
			if(temp != null && temp != bitmap && !temp.isRecycled()){
				temp.recycle();
			}
			temp = null;
		} catch (OutOfMemoryError e) {
			bitmap = null;
		}catch (Exception e){
			bitmap = null;
		}
		return bitmap;
	}
	
	public static Bitmap cutBitmap(Bitmap bitmap,int x,int y,int w,int h){
		Bitmap result = null;
		try {
			// Bounds outside the bitmap raise IllegalArgumentException, which is caught and gives
			// null.
			result = Bitmap.createBitmap(bitmap,x,y,w,h);
		} catch (OutOfMemoryError e) {
		} catch (Exception e) {}
		return result;
	}
	
	public static Drawable getDrawable(Context con,String name){
		if(con != null && name != null){
			int id = con.getResources().getIdentifier(name, "drawable", con.getPackageName());
			return getDrawable(con, id);
		}
		return null;
	}
	
	public static Drawable getDrawable(Context con,int resID ){
		Drawable d = null;
		// 0 is never a valid resource id, and it is what the name lookup above returns on a miss.
		if(con != null && resID != 0){
			try {
				d  = con.getResources().getDrawable(resID);
			} catch (Exception e) {
			}catch (OutOfMemoryError e) {
			}
		}
		return d;
	}
	
	public static Bitmap drawableToBitmap(Drawable drawable){  
		  Bitmap bitmap = null;
		  if(drawable != null){
			  // Drawables without an intrinsic size report -1. createBitmap then throws and null
			  // is returned.
			  int width = drawable.getIntrinsicWidth();   
			  int height = drawable.getIntrinsicHeight();   
			  // Translucent drawables need alpha; opaque ones use the smaller RGB_565.
			  Bitmap.Config config =   
			    drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888   
			      : Bitmap.Config.RGB_565;   
			try {
				  Bitmap result = Bitmap.createBitmap(width, height, config);   
				  Canvas canvas = new Canvas(result);   
				  drawable.setBounds(0, 0, width, height);   
				  drawable.draw(canvas);
				  bitmap = result;
			} catch (OutOfMemoryError e) {
			}catch (Exception e) {
			}
			
		  }
		  return bitmap;   
	  }
	
	
	/**
	 * 根据宽高显示的裁剪效果
	 * @param bitmap
	 * @param w
	 * @param h
	 * @return
	 */
	public  static Bitmap cutBitmap(Bitmap bitmap, int w,int h){
		Bitmap destination = null;
		try {
			if(bitmap != null){
				float bitw = bitmap.getWidth();
				float bith = bitmap.getHeight();
				float new_w = w;
				float new_h = h;
				// Picks a scaled size that covers w x h and keeps the source ratio. Example:
				// 400x200 to 100x100 gives 200x100. 400x200 to 300x100 first gives 200 wide, which
				// is too narrow, so it becomes 300x150. Portrait 200x400 to 100x100 gives 100x200.
				if(bitw/bith >= 1){
					new_h = h;
					new_w  = (new_h * bitw)/bith;
					if(new_w < w){
						new_w = w;
						new_h = (new_w * bith )/bitw;
					}
				}
				else {
					new_h = (new_w * bith )/bitw;
					if(new_h < h){
						new_h = h;
						new_w  = (new_h * bitw)/bith;
					}
				}
				
				Bitmap temp = zoomBitmap(bitmap,(int)new_w,(int)new_h);
				if(temp != null){
					// Centre-crop offsets; for example, 300x150 cut to 300x100 gives x 0 and y 25.
					int x = Math.abs(temp.getWidth()- w)/2;
					int y = Math.abs(temp.getHeight()-h)/2;
					destination = Bitmap.createBitmap(temp, x, y, w, h);
					MyLogger.logD("ImageHelper", "w:h = "+destination.getWidth()+":"+destination.getHeight());
					
					// zoomBitmap and createBitmap hand back their own source when nothing changes
					if(temp != null && temp != bitmap && temp != destination && !temp.isRecycled()){
						temp.recycle();
					}
					temp = null;
				}
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return destination;
	}

}

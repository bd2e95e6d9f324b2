/*
 * Shrinks any bitmap larger than the device screen before this ImageView shows it, to limit memory
 * use. Each constructor stores the context and calls init, which reads the screen size once.
 * setImageBitmap then hands non-null bitmaps to zoom, which picks a target size from how the image
 * overflows the screen. zoomImg re-encodes the bitmap to PNG and decodes it again with a sample
 * size.
 */
package com.bratevex.dianshang.android.command;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;

public class ZoomInOutImageView extends ImageView {
	private int screenWidth;//屏幕宽度
	private int screenHeight;//屏幕高度

	private Context cxt;

	public ZoomInOutImageView(Context context) {
		super(context);
		this.cxt=context;
		init();
	}

	public ZoomInOutImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.cxt=context;
		init();
	}

	public ZoomInOutImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.cxt=context;
		init();
	}

	/**
	 * The context must be an Activity, since both reads cast it. The size is stored per init call,
	 * and nothing in this class calls init again after construction.
	 */
	public void init() {
		screenWidth=((Activity) cxt).getWindow().getWindowManager()
				.getDefaultDisplay().getWidth(); // 屏幕宽度
		screenHeight=((Activity) cxt).getWindow().getWindowManager()
				.getDefaultDisplay().getHeight(); // 屏幕高度
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		// Null goes straight through, so the view can still be cleared.
		Bitmap b=bm==null?null:zoom(bm);//做一下缩小，防止内存溢出
		super.setImageBitmap(b);
	}
	/**
	 * 根据比例缩小图片
	 * @param b
	 */
	private Bitmap zoom(Bitmap b){
		int width=b.getWidth();
		int height=b.getHeight();
		// An image exactly as tall as the screen and no wider passes this test but matches no
		// branch below, so it comes back unchanged.
		if(width>screenWidth||height>=screenHeight){
			if(width>screenWidth&&height<=screenHeight){
				// Example: screen 1080 wide, image 2500x1000 gives scale = ceil(2.31) = 3, so the
				// target is 1080x333.
				int scale=(int)Math.ceil((float)width/screenWidth);
				int targetHeight=height/scale;
				b=zoomImg(b,screenWidth,targetHeight);
			}
			else if(width<=screenWidth&&height>screenHeight){
				int scale=(int)Math.ceil((float)height/screenHeight);
				int targetWidth=width/scale;
				b=zoomImg(b,targetWidth,screenHeight);
			}else if(width>screenWidth&&height>screenHeight){
				// Taking the larger ceiling ratio keeps both sides within the screen at the same
				// aspect ratio. For example, 3000x4000 on a 1080x1920 screen gives ratios 3 and 3,
				// so the target is 1000x1333.
				int widthscale=(int)Math.ceil((float)width/screenWidth);
				int heightscale=(int)Math.ceil((float)height/screenHeight);
				int scale;
				if(widthscale>heightscale){
					scale=widthscale;
				}else{
					scale=heightscale;
				}
				int targetWidth=width/scale;
				int targetHeight=height/scale;
				b=zoomImg(b,targetWidth,targetHeight);
			}
			
		}
		return b;
	}
	/**
	 * 缩小超出屏幕的图片
	 */
	private Bitmap zoomImg(Bitmap bm, int targetWidth,  
	        int targetHeight) {  
	    Bitmap newbm=null;
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();  
	        // Re-encoding to PNG gives a byte array that BitmapFactory can decode twice, first for
	        // bounds and then sub-sampled. PNG ignores the quality value.
	        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);  
	        BitmapFactory.Options opts = new BitmapFactory.Options();  
	        // 只读取图片的宽高，不加载像素
	        opts.inJustDecodeBounds = true;  
	        byte[] barr = baos.toByteArray();  
	        BitmapFactory.decodeByteArray(barr, 0, barr.length, opts);  
	        int imgWidth = opts.outWidth;  
	        int imgHeight = opts.outHeight;  
	        // 缩放比
	        int widthRatio = (int) Math.ceil((float) imgWidth / targetWidth);  
	        int heightRatio = (int) Math.ceil((float) imgHeight / targetHeight);  
	        // inSampleSize is set only when a side exceeds its target. The result is sub-sampled
	        // by a whole factor, so it can end up smaller than the target: 2500x1000 against
	        // 1080x333 gives ratios 3 and 4, and 4 is used.
	        if (widthRatio > 1 || heightRatio > 1) {  
	            if (widthRatio > heightRatio) {  
	                opts.inSampleSize = widthRatio;  
	            } else {  
	                opts.inSampleSize = heightRatio;  
	            }  
	        }
	        // 这里一定要将其设置回false，因为之前我们将其设置成了true  
	        opts.inJustDecodeBounds = false;  
	        newbm= BitmapFactory.decodeByteArray(barr, 0, barr.length, opts);
	    return newbm;  
	}  
}

/*
 * Decodes a local image file as a downsampled Bitmap. A bounds-only pass reads the dimensions,
 * then a sample size is chosen, either by halving or through computeSampleSize and
 * computeInitialSampleSize. A second stream decodes the pixels with that size.
 */
package com.obrilor.video.util.asyncloadimage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ImageUtils {
	
	
	/**
	 * 计算初始图片压缩比例系数
	 * @param options
	 * @param minSideLength
	 * @param maxNumOfPixels
	 * @return
	 */
	private static int computeInitialSampleSize(BitmapFactory.Options options,
            int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
    
        // Smallest factor that keeps the pixel count within maxNumOfPixels: 1000x800 with 50000
        // gives ceil(sqrt(16)) = 4.
        int lowerBound = (maxNumOfPixels == -1) ? 1 : 
                (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
    
        int sampleSizeWidth;
        if (minSideLength == -1) {
            sampleSizeWidth = 128;
        } else {
            sampleSizeWidth = (int) Math.min(Math.floor(w / minSideLength),
                    Math.floor(h / minSideLength));
        }
        
        // With minSideLength -1 and a real pixel limit, neither branch returns, so lowerBound is
        // the result.
        if (sampleSizeWidth >= lowerBound) {
            if (maxNumOfPixels == -1 && minSideLength == -1) {
                return 1;
            } else if (minSideLength != -1) { 
                return sampleSizeWidth;
            }
        } 
    
        return lowerBound;   
    }
    

	/**
	 * 计算压缩比例系数
	 * @param options
	 * @param minSideLength
	 * @param maxNumOfPixels
	 * @return
	 */
	public static  int computeSampleSize(BitmapFactory.Options options,
            int minSideLength, int maxNumOfPixels) {
		
        int initialSize = computeInitialSampleSize(options, minSideLength,
                maxNumOfPixels);
    
        int roundedSize;
        // Small sizes round up to a power of two (3 becomes 4), larger ones to a multiple of 8 (9
        // becomes 16, 17 becomes 24).
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }
    
        return roundedSize;
    }
	
	

	/**
	 * 从本地文件读取缩略图；imageWidth为0时按一半递减直到宽或高小于70像素，否则按imageWidth计算压缩比例
	 * @param url
	 * @param imageWidth
	 * @return
	 */
	public static Bitmap getImgCacheFromLocal(String url,int imageWidth){
		Bitmap bitmap = null;
		
		try {
			File f = new File(url);
			
			if(f.exists()){
				BitmapFactory.Options opt = new BitmapFactory.Options();
		        opt.inJustDecodeBounds=true;
		        // This first stream is used up by the bounds pass, so a fresh one is opened for
		        // the real decode.
		        FileInputStream in = new FileInputStream(f);
		        BitmapFactory.decodeStream(new FlushedInputStream(in),null,opt);
		        in.close();
				
		        //设置压缩比例
				int i = 1;
		        int widthTemp = opt.outWidth;
		        int heightTemp = opt.outHeight;
		        if(imageWidth == 0){
		        	 // Halving stops before either side would drop under 70: 600x400 goes 300x200
		        	 // then 150x100, giving i = 4. A failed bounds decode leaves -1 sizes, which
		        	 // break at once with i = 1.
		        	 while(true){
					        if(widthTemp/2<70||heightTemp/2<70)
					            break;
					        widthTemp = widthTemp/2;
					        heightTemp = heightTemp/2;
					        i*=2; 
					 }
		        }else{
		        	// imageWidth is passed as maxNumOfPixels, so it bounds the total pixel count
		        	// rather than the width.
		        	i = ImageUtils.computeSampleSize(opt, -1, imageWidth);
		        }

		        BitmapFactory.Options opt2 = new BitmapFactory.Options();
		        opt2.inSampleSize = i; 
		        in = new FileInputStream(f);
		        bitmap = BitmapFactory.decodeStream(new FlushedInputStream(in),null,opt2);
		        in.close();
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Null when the file is missing, decoding fails or an IOException occurs.
		return bitmap;
	}
}

/*
 * Holds one image-load request: source URL, target view, an optional progress bar, a size value
 * and a resource id. Its fields are public and mutable. Each constructor sets a subset, leaving
 * the rest at null or 0.
 */
package com.obrilor.video.util.asyncloadimage;

import android.widget.ImageView;
import android.widget.ProgressBar;

public class PhotoToLoad {
    public String url;
    public ImageView imageView;
    public ProgressBar progressBar; //the loading bar of the image
    /**
     * Left at 0 by the first two constructors.
     */
    public int imageWidthHightPixels;
    /**
     * Left at 0 by the first and third constructors.
     */
    public int bgImageResId;
    
    
    public PhotoToLoad(String u, ImageView i){
        url=u; 
        imageView=i;
    }
    
    public PhotoToLoad(String u, ImageView i,int resid){
        url=u; 
        imageView=i;
        bgImageResId = resid;
    }
    
    public PhotoToLoad(String u, ImageView i, ProgressBar progressBar, int imageWidthPixels){
        url=u; 
        imageView=i;
        this.progressBar = progressBar;
        imageWidthHightPixels = imageWidthPixels;
    }
    
    public PhotoToLoad(String u, ImageView i, ProgressBar progressBar, int imageWidthPixels,int resid){
        url=u; 
        imageView=i;
        this.progressBar = progressBar;
        imageWidthHightPixels = imageWidthPixels;
        bgImageResId = resid;
    }
}

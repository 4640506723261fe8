/*
 * Keeps downloaded images as files in one cache directory and trims that directory by age. The
 * constructor picks the directory once: under the app's external files directory when external
 * storage is present and reports enough free space, otherwise under the internal cache directory.
 * getFile maps each URL to a fixed file there and refreshes its timestamp on a hit. clear then
 * sorts by that timestamp, so it deletes the least recently used files first.
 */
package com.obrilor.video.util.asyncloadimage;

import android.content.Context;

import com.obrilor.video.util.Utils;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public class FileCache {

    private File cacheDir;
    private boolean onSDCard = false;
    private final int MB = 1024 * 1024;
    
    /**
     * Used two ways: compared directly with Utils.getAvailableExternalMemory() in the free-space
     * checks, and multiplied by MB to give the 3145728-byte internal-storage size limit.
     */
    private final int CACHE_SIZE = 3;
    /**
     * Times MB gives a 10485760-byte directory limit, applied only when the cache is on external
     * storage.
     */
    private final int SD_CACHE_SIZE = 10;

    /**
     * The location chosen here is fixed for the object's lifetime, and onSDCard records it so
     * clear applies the matching limits.
     */
    public FileCache(Context context){
        //Find the dir to save cached images
        if(Utils.isSDcardExist() && Utils.getAvailableExternalMemory() >= CACHE_SIZE)
        {
            cacheDir= new File(Utils.getAppFilesDirBySDCard(context)+Utils.CACHE_IMG_DIR_PATH);
            onSDCard = true;
        }
        else
        {
            cacheDir=new File(context.getCacheDir()+Utils.CACHE_IMG_DIR_PATH);
        }
        
        
        // The mkdirs result is not checked; if the directory is missing, listFiles in clear
        // returns null and clear returns early.
        if(!cacheDir.exists())
        {
            cacheDir.mkdirs();
        }
    }

    /**
     * 当SD卡可用空间小于CACHE_SIZE（3M），或者目录大于SD10M则按修改日期，删除其中较早的0.4文件
     * 当是手机内部储时候，先判断目录大小是否大于3M，如果大于，则按修改日期，删除其中较早的0.4文件
     */
    public synchronized void clear(){
        try
        {
            File[] files=cacheDir.listFiles();
            if(files==null)
            {	
                return;
            }
            
            
            // Oldest first, so the first deleteNumer entries are the least recently used files.
            Arrays.sort(files, new FileLastModifSort());
            
            double freeSize = Utils.getAvailableExternalMemory();//获取当前可用存储空间
            
            
            int fileDirSize = 0;
            
            for(int i = 0; i<files.length;i++){
            	
            	fileDirSize += files[i].length();
                
            }
            
            
            // The cast truncates: 10 files give 4 deletions and 2 files give 0, so a directory
            // with fewer than 3 files is never trimmed.
            int deleteNumer = (int)(files.length*0.4);
            
            if(onSDCard){
            	// On external storage either a large directory or low free space triggers
            	// deletion; the internal branch below checks size only.
            	if(fileDirSize >= SD_CACHE_SIZE*MB || freeSize < CACHE_SIZE){
                	for(int i = 0; i<deleteNumer;i++)
                	{
                		files[i].delete();
                	}
                        
                }	 
            }
            
	            
                if(!onSDCard){
                	if(fileDirSize >= CACHE_SIZE*MB){ //如果ImageFiles大于3M
                        //clear dir 删除 0.4
	                	for(int i = 0; i<deleteNumer;i++)
		                {
		                    files[i].delete();	
		                }
                        
                        
                    }	
                }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * The same URL always maps to the same MD5-named .dat file in cacheDir. The returned File may
     * not exist yet, so callers can test it or write to it. On a hit, the timestamp is set to now
     * so clear treats the file as recently used.
     */
    public File getFile(String url){
        String filename= Utils.getMD5Str(url)+".dat";  //get MD5  cache file name
        
        File f = new File(cacheDir, filename);
        if(f.exists())
        {
            f.setLastModified(System.currentTimeMillis());
        }
        return f;
        
    }
    
    /**
     * 按最后修改时间先后排序文件（较早的在前）
     *
     */
    private class FileLastModifSort implements Comparator<File>{
    	
        /**
         * Orders by lastModified ascending with explicit comparisons rather than subtracting longs
         * and casting to int, which could overflow.
         */
        @Override
        public int compare(File arg0, File arg1) {
            long m0 = arg0.lastModified();
            long m1 = arg1.lastModified();
            if(m0==m1)
            {
                return 0;
            }
            else if(m0>m1)
            {
                return 1;
            }
            else
            {
                return -1;
            }
        } 
        
    }


}

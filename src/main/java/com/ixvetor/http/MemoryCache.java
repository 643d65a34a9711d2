/*
 * Keeps bitmaps in an access-ordered map along with a running byte total. Once the total passes
 * the limit, set to a quarter of the maximum heap, it evicts the least recently used entries.
 */
package com.ixvetor.http;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class MemoryCache {
	private Map<String, Bitmap> cache = Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(10, 1.5f, true));// Last argument true for LRU ordering
    private long size = 0;//current allocated size
    private long limit = 1000000;//max memory in bytes
   
    public MemoryCache(){
        //use 25% of available heap size
        setLimit(Runtime.getRuntime().maxMemory()/4);
    }
    
    public void setLimit(long new_limit){
        limit=new_limit;
    }
    
    /**
     * Only get reorders entries, moving a hit to the most recent end; containsKey does not.
     */
    public Bitmap get(String id){
        try {
        	Bitmap bitmap = null;
        	if(!cache.containsKey(id)){
        		bitmap = null;
        	} else {
        		bitmap = cache.get(id);
        	}
			return bitmap;
        } catch(NullPointerException ex){
            return null;
        }
    }
    
    /**
     * Subtracts the size of any bitmap being replaced before adding the new one, so size stays the
     * sum of the stored bitmaps. A single bitmap larger than the limit makes eviction empty the
     * map, that bitmap included.
     */
    public void put(String id, Bitmap bitmap){    	
    	try {
	        if(cache.containsKey(id))
	            size-=getSizeInBytes(cache.get(id));
	        cache.put(id, bitmap);
	        size+=getSizeInBytes(bitmap);
	        checkSize();
    	} catch(Throwable th){
    		th.printStackTrace();
    	}
    }
    
    private void checkSize(){
        if(size > limit){
            //least recently accessed item will be the first one iterated  
            Iterator<Map.Entry<String, Bitmap>> iter=cache.entrySet().iterator(); 
            while(iter.hasNext()){
                Map.Entry<String, Bitmap> entry=iter.next();
                size-=getSizeInBytes(entry.getValue());
                iter.remove();
                if(size<=limit)
                    break;
            }
        }
    }

    public void clear() {
    	try {
        	cache.clear();
        	size = 0;
    	} catch(NullPointerException ex){}
    }
    
    long getSizeInBytes(Bitmap bitmap) {
        if(bitmap==null)
            return 0;
        
        // For example, 100 rows of 400 bytes count as 40000 bytes.
        return bitmap.getRowBytes() * bitmap.getHeight();                  
    }
}

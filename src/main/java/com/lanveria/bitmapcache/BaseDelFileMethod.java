/*
 * Base class for cache-directory cleanup strategies. It holds the directory path and a busy flag
 * for subclasses, and delAllFiles empties the directory on a background thread. setDir must be
 * called before any delete, because mCacheDir starts out null.
 */
package com.lanveria.bitmapcache;

import android.os.Environment;

import java.io.File;

public abstract class BaseDelFileMethod {
     protected String mCacheDir;
     protected boolean mIsDeling;
	    private boolean mIsDelingAll;
	    
	    public abstract void delFile();
	    public void delAllFiles() {
	        // A call is ignored when external storage is not mounted or a full delete is still
	        // running.
	        if (!hasSDCard() || mIsDelingAll) return;
	        mIsDelingAll = true;
	        new Thread() {
	            @Override
	            public void run() {
	                // listFiles returns null when the directory is missing or unreadable. Only the
	                // direct children are deleted.
	                File[] files = new File(mCacheDir).listFiles();
	                if (files != null) {
	                    for (int i=0;i<files.length;i++) {
	                        files[i].delete();
	                    }
	                }
	                // Cleared after the loop so that a later call can start a new pass.
	                mIsDelingAll = false;
	            }
	        }.start();
	    }
	    /**
	     * @return the cache dir 's absolute path 
	     */
	    public String getDir() {
	        return mCacheDir;
	    }
	    
	    protected boolean hasSDCard() {
	        return Environment.getExternalStorageState().equals(
	                Environment.MEDIA_MOUNTED);
	    }
	    /**
	     * set the cache dir
	     * @param absoluteFilePath
	     */
	    public void setDir(String absoluteFilePath) {
	        mCacheDir = absoluteFilePath;
	    }
}

/*
 * Age-based cache cleanup. On delFile, a background thread deletes files in the cache directory
 * whose last-modified time is older than mTimeDuration seconds, up to 200 files per run. A call is
 * ignored while a run is active or when storage is unmounted.
 */
package com.lanveria.bitmapcache;

import java.io.File;
import java.io.FileFilter;

public class DelFileByTime extends BaseDelFileMethod {
    public static final int ONE_DAY = 60 * 60 * 24 * 2;
    /**
     * Default age limit is 345600 seconds, which is two ONE_DAY units.
     */
    public int mTimeDuration = 60 * 60 * 24 * 4;
    
    private void delFiles() {
        if (!hasSDCard() || mIsDeling) return;
        mIsDeling = true;
        new Thread() {
            @Override
            public void run() {
                File[] files = new File(mCacheDir).listFiles(new TimeFilter());
                if (files != null) {
                    // Deletes at most 200 files per run. Older files beyond that wait for a later
                    // delFile call.
                    int maxLen = Math.min(200, files.length);
                    for (int i=0;i<maxLen;i++) {
                        files[i].delete();
                    }
                }
                mIsDeling = false;
            }
        }.start();
    }
    
    @Override
    public void delFile() {
        delFiles();
    }

    /**
     * The int product overflows when duration is above 12427.
     */
    public void setDuration(int duration) {
        // Duration counts ONE_DAY units, in seconds. For example, setDuration(3) gives 3 * 172800 = 518400.
        mTimeDuration = duration * ONE_DAY;
    }
    
    private class TimeFilter implements FileFilter {
        @Override
        public boolean accept(File file) {
            long lastModifyTime = file.lastModified();
            // Multiplying by 1000L makes the product a long, so it cannot overflow int. With the
            // default age, files older than 345600000 ms pass the filter.
            return (System.currentTimeMillis() - lastModifyTime > mTimeDuration * 1000L); // seconds to ms
        }
    }
}

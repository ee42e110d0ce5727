/*
 * Downloads one data file in the background and publishes it at the target path only once it has
 * fully arrived and is non-empty. fetchIfMissing checks a static running flag and whether the file
 * exists, then queues run() on HttpPostTask's shared executor. run() streams an HTTP 200 body into
 * path + ".part" and renames that onto path. Whatever the outcome, it deletes any leftover part
 * file and clears the flag, so a later call can try again.
 */
package com.nordetor.mjxqyy.letter;

import com.nordetor.mjxqyy.utilitis.HttpPostTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the letter clip file Letter.data (the clips that CommonUtils.emptyIntsA indexes) into
 * the given path, through a temporary file so that a half-written file is never read.
 */
public final class LetterDataLoader implements Runnable {
    public static final String LETTER_DATA_URL = "https://app.nordetor.cn/v3/Ufiles/Letter.data";
    /**
     * Set before the task is queued and cleared at the end of run(), so calls made while a
     * download is pending queue no second one.
     */
    public static boolean running;
    public final String path;

    public LetterDataLoader(String path) {
        this.path = path;
    }

    /** Starts the download once when the file is not there yet. */
    public static void fetchIfMissing(String path) {
        if (!running && !new File(path).exists()) {
            running = true;
            HttpPostTask.cachedExecutor.execute(new LetterDataLoader(path));
        }
    }

    @Override
    public void run() {
        File part = new File(path + ".part");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(HttpPostTask.localUrl(LETTER_DATA_URL)).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            try {
                // Any other status leaves path untouched, and the outer finally still clears the
                // flag.
                if (connection.getResponseCode() == 200) {
                    InputStream in = connection.getInputStream();
                    try {
                        FileOutputStream out = new FileOutputStream(part);
                        try {
                            byte[] buffer = new byte[8192];
                            int n;
                            while ((n = in.read(buffer)) > 0) {
                                out.write(buffer, 0, n);
                            }
                        } finally {
                            out.close();
                        }
                    } finally {
                        in.close();
                    }
                    // An empty body is never published, so the file still counts as missing and
                    // the next fetchIfMissing tries again.
                    if (part.length() > 0) {
                        part.renameTo(new File(path));
                    }
                }
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // After a successful rename the part file no longer exists and this has no effect;
            // otherwise it removes a partial or empty download. Clearing running here covers both
            // success and IOException.
            part.delete();
            running = false;
        }
    }
}

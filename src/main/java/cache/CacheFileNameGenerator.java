package cache;

import android.net.Uri;
import android.text.TextUtils;

import com.danikula.videocache.file.FileNameGenerator;
import com.nordetor.mjxqyy.application.MainApp;

/**
 * Names a proxied media file in MainApp.videoCacheDir as "<book id>_<filename>", where filename is
 * the "filename" parameter every caller appends to the media URL; so a fully cached file is the
 * one the screens look for (videoCacheDir + bookId + "_" + FileName) before they stream.
 */
public final class CacheFileNameGenerator implements FileNameGenerator {
    @Override
    public String generate(String url) {
        String fileName = null;
        try {
            fileName = Uri.parse(url).getQueryParameter("filename");
        } catch (UnsupportedOperationException e) {
            // not a hierarchical URI: no parameter
        }
        if (TextUtils.isEmpty(fileName)) {
            // no name given: a stable name from the whole URL
            fileName = Integer.toHexString(url.hashCode());
        }
        return MainApp.adManager.bookId + "_" + fileName;
    }
}

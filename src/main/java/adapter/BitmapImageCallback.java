package adapter;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nordetor.mjxqyy.utilitis.BitmapCallback;

/**
 * Every index sets the bitmap the same way, so index does not change the result. A view that was
 * tagged when the load started gets the bitmap only while it still has that tag.
 */
public final class BitmapImageCallback implements BitmapCallback {

    public final int index;
    public final ImageView view;
    /** The view's tag when the load started; a reused row has another tag when it lands. */
    public final Object expectedTag;

    public BitmapImageCallback(ImageView view, int index) {
	this.index = index;
        this.view = view;
        this.expectedTag = view.getTag();
    }

    @Override
    public final void onBitmapLoaded(Bitmap bitmap) {
        if (expectedTag != null && !expectedTag.equals(view.getTag()))
            return;
        switch (index) {
            case 0: {
                view.setImageBitmap(bitmap);
                return;
            }
            case 1: {
                view.setImageBitmap(bitmap);
                return;
            }
	    case 2: {
                view.setImageBitmap(bitmap);
                return;
            }
	    case 3: {
                view.setImageBitmap(bitmap);
                return;
            }
	    default: {
		view.setImageBitmap(bitmap);
	    }
	}
    }
}

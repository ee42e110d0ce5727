package adapter;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nordetor.mjxqyy.utilitis.BitmapCallback;

/**
 * Every index sets the bitmap the same way, so index does not change the result.
 */
public final class BitmapImageCallback implements BitmapCallback {

    public final int index;
    public final ImageView view;

    public BitmapImageCallback(ImageView view, int index) {
	this.index = index;
        this.view = view;
    }

    @Override
    public final void onBitmapLoaded(Bitmap bitmap) {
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

/*
 * Holds a Picasso Target for one image and caches the bitmap it delivers, handing it to an
 * optional listener and, with applyToView, to the thumbnail view. setImage starts a load,
 * setListener may be called before or after the bitmap arrives, and cancel stops the load and
 * drops the listener.
 */
package com.mirotra.customer.core.common.views;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import app.common.util.ImageLoader;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import rx.functions.Action1;

/**
 * Loads one image in the background for a view that shows it later, such as the photo viewer
 * opening from a thumbnail. The bitmap is kept once it arrives; a listener set before or after
 * that gets it. With applyToView the bitmap also replaces the thumbnail's picture.
 */
public class ImageReceiver {

    private final ImageView thumbView;
    private final boolean applyToView;
    private String imageId;
    private Bitmap bitmap;
    private Action1<Bitmap> listener;

    // Picasso keeps targets weakly, so the receiver holds its own.
    private final Target target = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap loaded, Picasso.LoadedFrom from) {
            // Kept so that setListener can hand it to a listener that comes later.
            bitmap = loaded;
            if (applyToView && thumbView != null) {
                thumbView.setImageBitmap(loaded);
            }
            if (listener != null) {
                listener.call(loaded);
            }
        }

        // A failed load leaves bitmap null and calls no one, so the listener never fires.
        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    };

    public ImageReceiver(ImageView thumbView, boolean applyToView) {
        this.thumbView = thumbView;
        this.applyToView = applyToView;
    }

    /**
     * Starts loading the image at the given width in pixels, square or in its own proportions,
     * cropped to the size or scaled into it.
     */
    public void setImage(String imageId, boolean isSquare, int widthPx, boolean cropped) {
        this.imageId = imageId;
        // Cleared so that a listener set before the new image arrives is not given the previous
        // one.
        this.bitmap = null;
        // Converts the pixel width to dp, rounded and at least 1, so 300 px at density 2.0 gives
        // 150. thumbView must be non-null here for its display metrics.
        int sizeDp = Math.max(1, Math.round(widthPx / thumbView.getResources().getDisplayMetrics().density));
        RequestCreator request = cropped
                ? ImageLoader.loadCroppedNoDensity(imageId, sizeDp, isSquare)
                : ImageLoader.loadScaled(imageId, sizeDp, isSquare);
        // Every load reuses the same target, so Picasso drops any earlier request still pending
        // for it.
        request.into(target);
    }

    public String getImageId() {
        return imageId;
    }

    @Nullable
    public Bitmap getBitmap() {
        return bitmap;
    }

    public ImageView getThumbView() {
        return thumbView;
    }

    /**
     * The listener gets the bitmap at once when it is already loaded, else when it arrives.
     */
    public void setListener(@Nullable Action1<Bitmap> listener) {
        this.listener = listener;
        if (listener != null && bitmap != null) {
            listener.call(bitmap);
        }
    }

    public void cancel() {
        // With the listener gone, a bitmap still delivered reaches no one; the cached bitmap is
        // kept.
        listener = null;
        ImageLoader.getPicasso().cancelRequest(target);
    }
}

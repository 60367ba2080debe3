/*
 * A single shared viewer shows a list of Image values in a full-screen dialog built in code for
 * the current parent activity. openPhoto binds the photo at an index and animates it out of the
 * thumbnail rectangle the provider returns, and swipes call showIndex. A tap, a back press or a
 * change of activity goes through closePhoto, which animates into the rectangle of the photo then
 * showing, dismisses, and then runs that place's onCloseAction. dismiss clears all views and
 * state, so each open builds a fresh dialog.
 */
package com.mirotra.customer.core.common.views;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.common.helpers.DimenUtils;
import app.common.util.ImageLoader;

import com.mirotra.customer.core.store.network.model.Image;
import com.squareup.picasso.RequestCreator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/**
 * Full screen viewer of a list of photos. It opens from a thumbnail on screen (a PhotoPlace the
 * caller fills in) and grows out of it; a swipe moves between the photos, a tap closes the viewer,
 * which shrinks back into the place the provider gives for the photo then showing.
 */
public class PhotoViewer {

    private static final long ANIMATION_MS = 200;
    /**
     * Minimum horizontal swipe distance in dp for a fling to change photo; createLayout converts
     * it to pixels.
     */
    private static final float MIN_FLING_DP = 48f;

    /**
     * Where a photo sits on screen and how to hand it back when the viewer closes.
     */
    public static class PhotoPlace {
        /**
         * Window coordinates of the view the photo lies in; getWindowRect offsets drawRegion by
         * them.
         */
        public int viewX;
        public int viewY;
        public View parentView;
        /**
         * When its image id matches the photo, the viewer takes the bitmap from this receiver
         * instead of loading the image again.
         */
        public ImageReceiver imageReceiver;
        public Bitmap thumb;
        public int radius;
        public int clipTopAddition;
        public int clipBottomAddition;
        public int clipLeftAddition;
        public int clipRightAddition;
        public float scaleX = 1f;
        public float scaleY = 1f;
        /**
         * Run with the photo showing when the viewer closes.
         */
        public Action1<Image> onCloseAction;

        private final Rect drawRegion = new Rect();

        public void setDrawRegion(Rect region) {
            drawRegion.set(region);
        }

        public Rect getDrawRegion() {
            return drawRegion;
        }

        /**
         * The photo's bounds in window coordinates, including the clip additions.
         */
        Rect getWindowRect() {
            Rect rect = new Rect(drawRegion);
            rect.offset(viewX, viewY);
            return rect;
        }
    }

    public interface PhotoPlaceProvider {
        /**
         * The place on screen of the photo at index, or null when it is not on screen.
         */
        @Nullable
        PhotoPlace getPlaceForPhoto(int index);
    }

    private static PhotoViewer instance;

    /**
     * Weak so a finished activity can be collected while the singleton lives on; openPhoto does
     * nothing once the activity is gone.
     */
    private WeakReference<Activity> parentActivity = new WeakReference<>(null);
    private String title;
    private Dialog dialog;
    private ImageView imageView;
    private TextView titleView;
    private TextView counterView;
    private PhotoPlaceProvider provider;
    private final List<Image> images = new ArrayList<>();
    private int currentIndex;
    private boolean showCounter;
    /**
     * Set while a close is running so that a second tap or cancel during the close animation is
     * ignored; dismiss resets it.
     */
    private boolean closing;

    public static PhotoViewer getInstance() {
        if (instance == null) {
            instance = new PhotoViewer();
        }
        return instance;
    }

    private PhotoViewer() {
    }

    public void setParentActivity(Activity activity) {
        // A new activity closes any open viewer at once, still running its close action.
        if (parentActivity.get() != activity) {
            closePhoto(false, true);
            parentActivity = new WeakReference<>(activity);
        }
    }

    public void setTitle(String title) {
        this.title = title;
        // Before the first open titleView is null, so the title is only stored for bindTitle.
        if (titleView != null) {
            bindTitle();
        }
    }

    public boolean isVisible() {
        return dialog != null && dialog.isShowing();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Opens the viewer at index of photos; with showCounter the position ("2 / 5") is shown under
     * the title.
     */
    public void openPhoto(PhotoPlaceProvider provider, int index, List<Image> photos, boolean showCounter) {
        Activity activity = parentActivity.get();
        if (activity == null || activity.isFinishing() || photos == null || photos.isEmpty()) {
            return;
        }
        // Closing an open viewer clears the title through dismiss, so the title set for this open
        // is saved here and put back.
        String openTitle = title;
        if (isVisible()) {
            closePhoto(false, false);
        }
        title = openTitle;
        this.provider = provider;
        this.showCounter = showCounter;
        images.clear();
        images.addAll(photos);
        // Clamped into range: index 7 with 5 photos opens index 4, and a negative index opens
        // index 0.
        currentIndex = Math.max(0, Math.min(index, images.size() - 1));
        closing = false;

        dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(createLayout(activity));
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // A back press cancels the dialog and closes the viewer with its close action.
        dialog.setOnCancelListener(d -> closePhoto(true, true));

        PhotoPlace place = provider != null ? provider.getPlaceForPhoto(currentIndex) : null;
        if (place != null && place.thumb != null) {
            imageView.setImageBitmap(place.thumb);
        }
        bindPhoto(place);
        // Shown before animateOpen, which posts its transform so it runs after the image view has
        // been laid out.
        dialog.show();
        animateOpen(place);
    }

    /**
     * Closes the viewer; with notify the place's onCloseAction gets the photo then showing.
     */
    public void closePhoto(boolean animated, boolean notify) {
        if (dialog == null || closing) {
            return;
        }
        closing = true;
        // Photo and place are taken for the index showing now, so after swipes the viewer shrinks
        // into that photo's thumbnail and reports that photo, not the opening one.
        final Image image = currentIndex < images.size() ? images.get(currentIndex) : null;
        final PhotoPlace place = provider != null ? provider.getPlaceForPhoto(currentIndex) : null;
        // Runs after the close animation or at once; with notify but a null place, action or photo
        // it calls nothing.
        Runnable finish = () -> {
            dismiss();
            if (notify && place != null && place.onCloseAction != null && image != null) {
                place.onCloseAction.call(image);
            }
        };
        if (animated && isVisible() && imageView != null) {
            animateClose(place, finish);
        } else {
            finish.run();
        }
    }

    private void dismiss() {
        if (dialog != null) {
            Dialog d = dialog;
            // The field is cleared before dismissing, so isVisible is false and closePhoto returns
            // early while the dialog goes away; the cancel listener is removed for the same
            // reason.
            dialog = null;
            d.setOnCancelListener(null);
            if (d.isShowing()) {
                d.dismiss();
            }
        }
        // With imageView cleared, pending work from this dialog, such as the posted open transform
        // and receiver listeners, finds the viewer gone and does nothing.
        imageView = null;
        titleView = null;
        counterView = null;
        provider = null;
        images.clear();
        title = null;
        closing = false;
    }

    private View createLayout(Activity activity) {
        FrameLayout root = new FrameLayout(activity);
        root.setBackgroundColor(Color.BLACK);

        imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        root.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        int padding = DimenUtils.dpToPx(16f);
        titleView = new TextView(activity);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(18f);
        titleView.setPadding(padding, padding, padding, 0);
        root.addView(titleView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));

        counterView = new TextView(activity);
        counterView.setTextColor(Color.WHITE);
        counterView.setPadding(padding, 0, padding, padding);
        root.addView(counterView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

        final float minFling = DimenUtils.dpToPx(MIN_FLING_DP);
        final GestureDetector detector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                closePhoto(true, true);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                // A fling changes photo only when its horizontal travel is at least MIN_FLING_DP
                // and larger than its vertical travel. At density 3 it needs 144 px, so a swipe of
                // -200 px across and 50 px down moves to the next photo.
                if (Math.abs(dx) < minFling || Math.abs(dx) < Math.abs(e2.getY() - e1.getY())) {
                    return false;
                }
                // Swiping left shows the next photo; showIndex ignores indexes past either end.
                showIndex(dx < 0 ? currentIndex + 1 : currentIndex - 1);
                return true;
            }
        });
        root.setOnTouchListener((v, event) -> detector.onTouchEvent(event));
        return root;
    }

    private void showIndex(int index) {
        if (index < 0 || index >= images.size() || index == currentIndex) {
            return;
        }
        currentIndex = index;
        bindPhoto(provider != null ? provider.getPlaceForPhoto(index) : null);
    }

    private void bindPhoto(@Nullable PhotoPlace place) {
        bindTitle();
        Image image = images.get(currentIndex);
        ImageReceiver receiver = place != null ? place.imageReceiver : null;
        // When the thumbnail's receiver already loads this image, its bitmap is used, at once if
        // loaded or else when it arrives; the previous picture stays until then.
        if (receiver != null && image != null && TextUtils.equals(receiver.getImageId(), image.imageId)) {
            final ImageView target = imageView;
            receiver.setListener(bitmap -> {
                // Ignores a bitmap arriving after this viewer closed or reopened, when imageView
                // is no longer the view captured here.
                if (target == imageView && target != null) {
                    target.setImageBitmap(bitmap);
                }
            });
            return;
        }
        if (image == null || image.imageId == null) {
            imageView.setImageDrawable(null);
            return;
        }
        // Loads at the screen width in dp, so 1080 px at density 3 asks for 360.
        int widthDp = Math.round(DimenUtils.getScreenSize().x / imageView.getResources().getDisplayMetrics().density);
        RequestCreator request = ImageLoader.loadScaled(image.imageId, widthDp, false);
        Drawable current = imageView.getDrawable();
        if (current instanceof BitmapDrawable) {
            // The picture already showing, such as the thumbnail or the previous photo, stays as
            // the placeholder until the new one loads, so no blank frame appears.
            request.placeholder(current);
        }
        request.into(imageView);
    }

    private void bindTitle() {
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        // The counter shows only with showCounter and two or more photos; index 1 of 5 reads "2 /
        // 5".
        if (showCounter && images.size() > 1) {
            counterView.setText((currentIndex + 1) + " / " + images.size());
            counterView.setVisibility(View.VISIBLE);
        } else {
            counterView.setVisibility(View.GONE);
        }
    }

    private void animateOpen(@Nullable PhotoPlace place) {
        // Without a place on screen, the photo fades in where it is.
        if (place == null) {
            imageView.setAlpha(0f);
            imageView.animate().alpha(1f).setDuration(ANIMATION_MS).start();
            return;
        }
        // Posted so the transform runs after layout, when the view has a size; the viewer may have
        // closed by then.
        imageView.post(() -> {
            if (imageView == null) {
                return;
            }
            applyPlaceTransform(imageView, place);
            imageView.animate().translationX(0f).translationY(0f).scaleX(1f).scaleY(1f)
                    .setDuration(ANIMATION_MS).start();
        });
    }

    private void animateClose(@Nullable PhotoPlace place, Runnable onEnd) {
        // Falls back to a fade when there is no place or the view has no size to scale from.
        if (place == null || imageView.getWidth() == 0 || imageView.getHeight() == 0) {
            imageView.animate().alpha(0f).setDuration(ANIMATION_MS).withEndAction(onEnd).start();
            return;
        }
        Rect rect = place.getWindowRect();
        // Maps the whole view box onto the thumbnail rectangle: a 200 by 150 rect over a 1080 by
        // 1920 view scales by about 0.185 and 0.078.
        float scaleX = rect.width() / (float) imageView.getWidth();
        float scaleY = rect.height() / (float) imageView.getHeight();
        // With the pivot at the top-left corner, translating by rect.left and rect.top puts that
        // corner on the rectangle's corner.
        imageView.setPivotX(0f);
        imageView.setPivotY(0f);
        imageView.animate().translationX(rect.left).translationY(rect.top).scaleX(scaleX).scaleY(scaleY)
                .setDuration(ANIMATION_MS).withEndAction(onEnd).start();
    }

    /**
     * Puts the full screen image over the place's rectangle, to animate from there.
     */
    private static void applyPlaceTransform(ImageView view, PhotoPlace place) {
        // Leaves the view untransformed when it has no size yet, so the open animation then has
        // nothing to move from.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        Rect rect = place.getWindowRect();
        view.setPivotX(0f);
        view.setPivotY(0f);
        view.setTranslationX(rect.left);
        view.setTranslationY(rect.top);
        view.setScaleX(rect.width() / (float) view.getWidth());
        view.setScaleY(rect.height() / (float) view.getHeight());
    }
}

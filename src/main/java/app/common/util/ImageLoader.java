/*
 * Builds Picasso requests for server-hosted images, putting a width-by-height folder in the URL
 * picked from a fixed table of server sizes. Callers ask for a size in dp; getBestFit scales it by
 * screen density when asked, then picks the closest table entry of the wanted shape. requestUrl
 * then assembles the address from the configured image host. The density is read once and cached
 * in a static field.
 */
package app.common.util;

import androidx.annotation.NonNull;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.mirotra.customer.core.common.application.Application;

public class ImageLoader {

    private static final String IMAGE_PATH_SEGMENT = "/image/";

    public static Picasso getPicasso() {
        return Application.getPicasso();
    }

    @NonNull
    private static RequestCreator requestImage(final String imageUrl, int sizeDp, final boolean isSquare, ScaleMethod type) {
        // The second argument to getBestFit is its multiByDensity flag, so density scaling is
        // always applied here. The final argument selects square or non-square sizes.
        ImageSize imageSize = ImageSize.getBestFit(sizeDp, true, type, isSquare);
        return requestUrl(imageUrl, imageSize);
    }

    @NonNull
    private static RequestCreator requestUrl(String imageUrl, ImageSize imageSize) {
        // A null image id becomes an empty one, so a URL is still built.
        if (imageUrl == null) imageUrl = "";
        final String suffix = String.format("%sx%s/", imageSize.valueWidth, imageSize.valueHeight);
        // For host H, entry WIDTH_256_144 and id "abc" the URL is H + "/image/256x144/abc.jpg".
        final String fullUrl = Application.getComponent().getEndpointConfig().getImageHost() + IMAGE_PATH_SEGMENT + suffix + imageUrl + ".jpg";
        return Application.getPicasso().load(fullUrl);
    }

    public static RequestCreator loadCropped(String imageUrl, int sizeDp, boolean isSquare) {
        return requestImage(imageUrl, sizeDp, isSquare, ScaleMethod.CROP);
    }

    @NonNull
    private static RequestCreator requestImageNoDensity(final String imageUrl, int sizeDp, final boolean isSquare, ScaleMethod type) {
        ImageSize imageSize = ImageSize.getBestFit(sizeDp, isSquare, type, false);
        return requestUrl(imageUrl, imageSize);
    }

    public static RequestCreator loadCroppedNoDensity(String imageUrl, int sizeDp, boolean isSquare) {
        return requestImageNoDensity(imageUrl, sizeDp, isSquare, ScaleMethod.CROP);
    }

    /**
     * The server serves one table of sizes, all under the crop method, so a scaled image is asked
     * for from that table.
     */
    public static RequestCreator loadScaled(String imageUrl, int sizeDp, boolean isSquare) {
        return requestImage(imageUrl, sizeDp, isSquare, ScaleMethod.CROP);
    }

    public enum ScaleMethod {
        /**
         * The value is the server method name; requestUrl does not put the method into the URL.
         */
        CROP("crop"), SCALE("scale");
        public String value;

        ScaleMethod(final String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return "ServerMethod{" +
                    "value='" + value + '\'' +
                    '}';
        }
    }

    public enum ImageSize {
        /**
         * Each entry holds width and height as strings for the URL and as ints for comparison; the
         * single-value entries are square.
         */
        WIDTH_128("128", ScaleMethod.CROP),
        WIDTH_240("256", ScaleMethod.CROP),
        WIDTH_512("512", ScaleMethod.CROP),
        WIDTH_1024("1024", ScaleMethod.CROP),
        WIDTH_256_144("256", "144", ScaleMethod.CROP),
        WIDTH_512_288("512", "288", ScaleMethod.CROP),
        WIDTH_1024_576("1024", "576", ScaleMethod.CROP);
        /**
         * Cached screen density, filled on the first getBestFit call that multiplies by density.
         */
        private static Float density;
        public final int valueHeightInt;
        public final int valueWidthInt;
        public String valueHeight;
        public String valueWidth;
        public ScaleMethod method;

        ImageSize(String width, String height, ScaleMethod method) {
            this.valueHeight = height;
            this.valueWidth = width;
            valueHeightInt = Integer.valueOf(height);
            valueWidthInt = Integer.valueOf(width);
            this.method = method;
        }

        ImageSize(String value, ScaleMethod method) {
            this.valueHeight = value;
            this.valueWidth = value;
            valueHeightInt = Integer.valueOf(value);
            valueWidthInt = Integer.valueOf(value);
            this.method = method;
        }

        /**
         * Determine server image size closest to requested.
         *
         * @param size requested size
         * @param multiByDensity whether to multiply the size by the screen density
         * @param method ScaleMethod
         * @param checkBorders true to pick square sizes, false to pick non-square ones
         * @return best fit
         */
        public static ImageSize getBestFit(int size, boolean multiByDensity, ScaleMethod method, boolean checkBorders) {
            if (multiByDensity) {
                final float d = getDensity();
                // The compound assignment truncates back to int: 100 dp at density 2.625 becomes
                // 262.
                size *= d;
            }

            ImageSize min = null;
            ImageSize max = null;
            for (ImageSize i : ImageSize.values()) {
                // Only entries of the requested method and shape count, square when checkBorders
                // is true; min becomes the widest at or below the size, max the narrowest at or
                // above it.
                if (i.method.equals(method)) {
                    if (i.valueWidthInt <= size) {
                        if (min == null || min.valueWidthInt < i.valueWidthInt) {
                            if (checkBorders == i.valueHeight.equals(i.valueWidth)) {
                                min = i;
                            }
                        }
                    }
                    if (i.valueWidthInt >= size) {
                        if (max == null || max.valueWidthInt > i.valueWidthInt) {
                            if (checkBorders == i.valueHeight.equals(i.valueWidth)) {
                                max = i;
                            }
                        }
                    }
                }
            }
            // An exact match sets both to the same entry; a size beyond the table leaves only min,
            // and one below it leaves only max.
            if (max != null && max.equals(min)) {
                return max;
            }
            else if (max == null && min != null) {
                return min;
            }
            else if (max != null && min == null) {
                return max;
            }
            else {
                int d1 = size - min.valueWidthInt;
                int d2 = max.valueWidthInt - min.valueWidthInt;
                // max wins once the size is more than 30% of the way up the gap: 200 px between
                // 128 and 256 gives d1 72 against 38.4, so 256.
                return d1 > d2 * 0.3f ? max : min;
            }
        }

        private static Float getDensity() {
            // Read lazily from the application's display metrics, so the first call needs the
            // application instance to exist.
            if (density == null) {
                density = Application.getInstance()
                        .getResources()
                        .getDisplayMetrics().density;
            }
            return density;
        }
    }
}

/*
 * Resolves single theme attributes from a Context into a color, drawable, string or resource id,
 * reads strings from the application singleton, and parses a bundled JSON country list. Each
 * attribute lookup opens a one-entry TypedArray for the attribute id, reads index 0 and recycles
 * the array before returning.
 */
package app.common.util;

import android.app.Application;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import app.constants.Constants;

import com.google.gson.reflect.TypeToken;
import com.mirotra.customer.core.common.misc.AddressSuggestion;
import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import rx.Single;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.List;

public class ThemeAttributes {

    public static int getThemeColor(final Context context, final int attrId) {
        TypedArray a = context.obtainStyledAttributes(new int[] { attrId });
        // Falls back to 0 when the attribute is missing or does not hold a color.
        final int color = a.getColor(0, 0);
        a.recycle();
        return color;
    }

    public static Single<List<AddressSuggestion>> loadCountries(Context context) {
        // The raw resource is opened and parsed by Gson into a list of AddressSuggestion only when
        // the Single is subscribed, on the subscriber's thread.
        return Single.fromCallable(() -> {
            InputStream inputStream = context.getResources().openRawResource(R.raw.countries);
            InputStreamReader reader = new InputStreamReader(inputStream);
            Type listType = new TypeToken<List<AddressSuggestion>>() {
            }.getType();
            List<AddressSuggestion> responseList = JsonUtils.getGson().fromJson(reader,
                    listType);
            return responseList;
        });

    }

    public static Drawable getThemeDrawable(final Context context, final int attrId) {
        final TypedArray a = context.obtainStyledAttributes(new int[] { attrId });
        final Drawable drawable = a.getDrawable(0);
        a.recycle();
        return drawable;
    }

    public static String getStringOrDefault(final int resId) {
        final Application app = com.mirotra.customer.core.common.application.Application.getInstance();
        // When no application instance exists yet, this returns the placeholder text instead of
        // throwing.
        return app != null ? app.getString(resId) : Constants.PLACEHOLDER_TEXT;
    }

    public static String getThemeString(final Context context, final int attrId) {
        final TypedArray a = context.obtainStyledAttributes(new int[] { attrId });
        final String str = a.getString(0);
        a.recycle();
        return str;
    }

    public static int getThemeResourceId(final Context context, final int attrId) {
        final TypedArray a = context.obtainStyledAttributes(new int[] { attrId });
        // Falls back to R.style.AppTheme when the attribute holds no resource reference.
        final int attrResourceId = a.getResourceId(0, R.style.AppTheme);
        a.recycle();
        return attrResourceId;
    }
}

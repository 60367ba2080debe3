/*
 * Read-only text field that opens a dialog list of countries and their calling codes and shows the
 * chosen one as "flag name +code". init loads the country list off the main thread and flattens it
 * into one entry per calling code, sorted by name. It then selects a country matching a pending
 * cca2 set through setCodeByCca2, the default locale, or the US. Clicks and focus open
 * CountryPickerDialog, which fills its adapter from the loaded list the first time. Picks update
 * selectedCallingCode and the label, and notify OnCodePickedListener.
 */
package com.mirotra.customer.core.common.views;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.FragmentActivity;

import app.ui.base2.BaseFragment;
import app.ui.adapter.CountryAdapter;
import app.common.utils.ApiLocator;
import app.common.util.AppLogger;
import app.common.util.ThemeAttributes;

import com.mirotra.customer.core.common.misc.CountryCallingCode;
import com.mirotra.customer.core.common.misc.AddressSuggestion;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import rx.Single;
import rx.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;

import rx.schedulers.Schedulers;

/**
 * Dialog-powered country picker. Default locale country was fetched using {@link Locale#getISO3Country()}.
 */
public class CountryListPicker extends AppCompatEditText implements View.OnClickListener {
    private static final String LOG_TAG = "CountryListPicker";

    /**
     * Empty until the asynchronous load finishes; setCodeByCca2 uses emptiness to decide whether
     * to apply the code at once or to defer it.
     */
    private List<CountryCallingCode> countryInfoList = new ArrayList<>();
    private OnCodePickedListener onCodePickedListener;
    private OnClickListener listener;
    private CountryPickerDialog dialogPopup;
    private CountryAdapter countryListAdapter;
    private String defaultCountryISO3;
    /**
     * cca2 requested before the list was loaded, read once by the load callback.
     */
    private String cca2ToSet;
    private CountryCallingCode selectedCallingCode;

    public CountryListPicker(Context context) {
        this(context, null);
    }

    public CountryListPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void executeUserClickListener(View v) {
        if (listener != null) {
            listener.onClick(v);
        }
    }

    /**
     * One entry per calling code, so a country with two codes appears twice with the same name;
     * names use the translation keyed by the ISO3 country code and fall back to the default name.
     */
    private Single<List<CountryCallingCode>> getCallingCodeList() {
        return ThemeAttributes.loadCountries(getContext())
                .map(list -> {

                    final String sysLocale = defaultCountryISO3;

                    List<CountryCallingCode> result = new ArrayList<>();
                    for (AddressSuggestion tuple : list) {
                        for (String code : tuple.callingCodes) {
                            String name = tuple.translations.get(sysLocale);
                            CountryCallingCode dto = new CountryCallingCode();
                            dto.callingCode = code;
                            dto.name = !TextUtils.isEmpty(name) ? name : tuple.name;
                            dto.cca3 = tuple.cca3;
                            dto.cca2 = tuple.cca2;
                            dto.flag = tuple.flag;
                            result.add(dto);
                        }
                    }
                    // Collections.sort is stable, so entries with equal names keep their source
                    // order.
                    Collections.sort(result, (c, c2) -> c.name.compareTo(c2.name));
                    return result;
                });
    }

    private void init() {
        try {
            // getISO3Country throws MissingResourceException when no three-letter code exists for
            // the locale's country; the empty fallback below then applies.
            defaultCountryISO3 = Locale.getDefault().getISO3Country();
        } catch (MissingResourceException ex) {
            AppLogger.error(LOG_TAG, ex.toString());
        }
        if (TextUtils.isEmpty(defaultCountryISO3)) {
            defaultCountryISO3 = Locale.US.getISO3Country();
        }

        // TYPE_NULL stops the soft keyboard from editing the text; input happens only through the
        // dialog.
        setInputType(InputType.TYPE_NULL);
        super.setOnClickListener(this);
        setOnFocusChangeListener((view, hasFocus) -> {
            // dialogPopup and countryListAdapter are assigned at the end of init, before any focus
            // event can reach this listener.
            if (hasFocus && !dialogPopup.isShowing()) {
                if (countryListAdapter.getCount() == 0) {
                    countryListAdapter.setCountries(countryInfoList);
                }
                dialogPopup.show(0);
                BaseFragment.hideSoftKeyboard(scanForActivity(getContext()));
            }
        });
        getCallingCodeList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    countryInfoList = list;
                    String def = defaultCountryISO3;
                    String code = "";
                    CountryCallingCode tuple = null;
                    if (TextUtils.isEmpty(cca2ToSet)) {
                        // The loops do not break, so when a country has several entries the last
                        // one in sorted order wins.
                        for (CountryCallingCode t : countryInfoList) {
                            if (t.cca3.equals(def)) {
                                code = t.callingCode;
                                tuple = t;
                            }
                        }
                    } else {
                        for (CountryCallingCode t : countryInfoList) {
                            if (t.cca2.equals(cca2ToSet)) {
                                def = t.cca3;
                                code = t.callingCode;
                                tuple = t;
                            }
                        }
                    }

                    // If no match is found, the calling code defaults to "1" for the US, and tuple
                    // is taken from the US entry of the list when there is one.
                    if (TextUtils.isEmpty(code)) {
                        code = "1";
                        def = Locale.US.getISO3Country();
                        for (CountryCallingCode t : countryInfoList) {
                            if (t.cca3.equals(def)) {
                                code = t.callingCode;
                                tuple = t;
                            }
                        }
                    }

                    // Without any matching entry there is nothing to show, so the label is left as is.
                    if (tuple != null) {
                        setSelectedForCountry(def, code, tuple);
                    }
                }, th -> AppLogger.logException(th));

        countryListAdapter = new CountryAdapter(getContext());
        dialogPopup = new CountryPickerDialog(countryListAdapter);
    }

    /**
     * Walks the chain of ContextWrapper base contexts until a FragmentActivity is found, returning
     * null when there is none.
     */
    private FragmentActivity scanForActivity(Context cont) {
        if (cont == null) {
            return null;
        }
        if (cont instanceof FragmentActivity) {
            return (FragmentActivity) cont;
        }
        if (cont instanceof ContextWrapper) {
            return scanForActivity(((ContextWrapper) cont).getBaseContext());
        }
        return null;
    }

    private void setSpinnerText(CountryCallingCode tuple) {
        setText(tuple.flag + " " + tuple.name + " +" + tuple.callingCode);
        // The tag holds the bare calling code for code that reads the view's tag.
        setTag(tuple.callingCode);
    }

    public CountryCallingCode getPickedCallingCode() {
        return selectedCallingCode;
    }

    @Override public void onClick(View view) {
        // The adapter is filled on the first open; if the list has not loaded yet it stays empty
        // and is filled again on the next open.
        if (countryListAdapter.getCount() == 0) {
            countryListAdapter.setCountries(countryInfoList);
        }
        dialogPopup.show(0);
        BaseFragment.hideSoftKeyboard(scanForActivity(getContext()));
        executeUserClickListener(view);
    }

    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dismissing here stops the dialog from outliving the window of this view.
        if (dialogPopup.isShowing()) {
            dialogPopup.dismiss();
        }
    }

    /**
     * If there is no data yet - stores value to set it once data load finished.
     */
    public void setCodeByCca2(String cca2) {
        String defISO = defaultCountryISO3;
        if (!countryInfoList.isEmpty()) {
            String code = "";
            CountryCallingCode tuple = null;
            for (CountryCallingCode t : countryInfoList) {
                if (t.cca2.equals(cca2)) {
                    defISO = t.cca3;
                    code = t.callingCode;
                    tuple = t;
                }
            }
            // With no match, code stays empty and tuple null, and setSelectedForCountry then
            // leaves the selection unchanged.
            setSelectedForCountry(defISO, code, tuple);
        } else {
            // Saved for the load callback; a later call before loading ends overwrites it.
            cca2ToSet = cca2;
        }
    }

    @Override public void setOnClickListener(OnClickListener l) {
        listener = l;
    }

    public void setOnCodePickedListener(OnCodePickedListener onCodePickedListener) {
        this.onCodePickedListener = onCodePickedListener;
    }

    /**
     * Updates the label and selection only when both strings are non-empty, and does not notify
     * OnCodePickedListener, which only dialog picks do.
     */
    public void setSelectedForCountry(String countryIso3Locale, String callingCode, CountryCallingCode dto) {
        if (!TextUtils.isEmpty(countryIso3Locale) && !TextUtils.isEmpty(callingCode)) {
            setSpinnerText(dto);
            selectedCallingCode = dto;
        }
    }

    public interface OnCodePickedListener {
        void onCallingCodePicked(CountryCallingCode codeDetails);
    }

    /**
     * Wraps a fresh AlertDialog built on each show, over the picker's shared adapter.
     */
    private class CountryPickerDialog implements DialogInterface.OnClickListener {
        private static final long DELAY_MILLIS = 10;
        private final CountryAdapter listAdapter;
        private AlertDialog dialog;

        CountryPickerDialog(CountryAdapter adapter) {
            listAdapter = adapter;
        }

        public void dismiss() {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        }

        public boolean isShowing() {
            return dialog != null && dialog.isShowing();
        }

        @Override public void onClick(DialogInterface dialog, int which) {
            // which is the position of the tapped row in the adapter.
            final CountryCallingCode country = listAdapter.getItem(which);
            selectedCallingCode = country;
            setSpinnerText(country);
            if (onCodePickedListener != null) {
                onCodePickedListener.onCallingCodePicked(country);
            }
            dismiss();
        }

        public void show(final int selected) {
            if (listAdapter == null) {
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext(),
                    ThemeAttributes.getThemeResourceId(getContext(), R.attr.yp_country_spinner_theme));

            // The checked row is always the first one, whatever show received.
            builder.setSingleChoiceItems(listAdapter, 0, this);
            dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            ListView listView = dialog.getListView();
            listView.setDivider(getResources().getDrawable(R.drawable.list_divider_no_margins));
            listView.setFooterDividersEnabled(true);
            listView.setDividerHeight((int) ApiLocator.dipToPx(CountryListPicker.this.getContext(), 1));
            listView.setFastScrollEnabled(true);
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                private Handler handler = new Handler();
                private AbsListView view;
                private static final int DELAY = 2000;

                private Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        view.setFastScrollAlwaysVisible(false);
                        view = null;
                    }
                };

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // The fast-scroll thumb stays visible while scrolling, and starting to scroll
                    // again cancels a pending hide.
                    if (scrollState != SCROLL_STATE_IDLE) {
                        view.setFastScrollAlwaysVisible(true);
                        handler.removeCallbacks(runnable);
                    } else {
                        //when you're done scrolling.. start the timer after which scrollbar will be hidden
                        this.view = view;
                        // Hides the thumb 2000 ms after scrolling stops; the stored view is
                        // cleared once the hide has run.
                        handler.postDelayed(runnable, DELAY);
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });
            // Delayed briefly so the selection is applied after the list has been laid out.
            listView.postDelayed(() -> listView.setSelection(selected), DELAY_MILLIS);
            dialog.show();
        }
    }
}

/*
 * Lets the user add one profile value, in one of two modes chosen by whether the host activity's
 * intent carries an "extra_profile_info" string. With that extra, the JSON is parsed into a
 * ProfileDraft, the layout for its type is shown and filled, and the toolbar submit button calls
 * submitProfileInfo, which goes through confirmWithCode. Without it, the submit button starts
 * dimmed and the type label opens a popup listing every ProfileValueType. Picking a type shows its
 * layout and enables submit, which calls submitPendingInfo. Both submit paths share the
 * valueHolder and loadingController fields, and on success finish the activity with a result.
 */
package app.profile.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import app.analytics.Analytics;
import app.common.util.ActivityLauncher;
import app.common.util.AppLogger;
import app.common.util.LoadingController;
import profile.storage.ProfileDraft;
import profile.ui.ProfileValueType;
import profile.ui.ValueHolder;
import app.ui.base2.BaseFragment;

import com.google.gson.JsonSyntaxException;
import com.mirotra.customer.core.common.network.ApiHelper;
import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.mirotra.customer.core.profile.activities.AddInfoActivity;
import com.yumasoft.ypos.pizzeriyka.customer.R;

public class AddInfoFragment extends BaseFragment {

    private static final String TAG = "AddInfoFragment";

    private TextView infoTypeText;
    private ViewGroup valueContainer;
    private PopupMenu typeMenu;
    /**
     * Set in onCreate from the intent extra. It decides which of the two setup branches
     * onViewCreated takes.
     */
    private boolean hasExtraInfo;

    /**
     * Replaced each time showInfoType runs, so it always belongs to the editor currently inside
     * valueContainer. It stays null until a type is shown.
     */
    public ValueHolder valueHolder;
    private LoadingController loadingController;

    private ProfileDraft profileInfo;

    private void submitProfileInfo(ProfileDraft draft) {
        // Returns quietly, without showing loading, when no type has been chosen yet or the
        // holder's validation fails.
        if (valueHolder == null || !valueHolder.validate()) return;

        loadingController.showLoading();

        valueHolder.confirmWithCode(draft).subscribe(
                profileDraftResult -> {
                    loadingController.hideLoading();
                    // The keyboard is dismissed before the activity is finished. The cast assumes
                    // the host is an AddInfoActivity.
                    dismissInput();
                    ((AddInfoActivity) getActivity()).finishWithResult();
                },
                throwable -> {
                    loadingController.hideLoading();
                    // Loading is hidden first so the content is visible again behind the error
                    // dialog.
                    setDialog(ApiHelper.showErrorDialogForFragment(throwable, this));
                }
        );
    }

    private void showInfoType(ProfileValueType type) {
        // Only one value editor is kept in the container, so choosing another type discards what
        // was entered in the previous one.
        valueContainer.removeAllViews();

        // Inflated with a null parent, so any layout_* attributes on the layout's root are not
        // applied from the container.
        View view = LayoutInflater.from(getContext()).inflate(type.layoutRes, null);
        valueHolder = type.getValueHolder(view);
        valueContainer.addView(view);
    }

    private void submitPendingInfo() {
        // Same guard and callbacks as submitProfileInfo. The difference is that the value is sent
        // through the holder's submit() rather than confirmWithCode with a draft.
        if (valueHolder == null || !valueHolder.validate()) return;

        loadingController.showLoading();

        valueHolder.submit().subscribe(
                profileDraftResult -> {
                    loadingController.hideLoading();
                    dismissInput();
                    ((AddInfoActivity) getActivity()).finishWithResult();
                },
                throwable -> {
                    loadingController.hideLoading();
                    setDialog(ApiHelper.showErrorDialogForFragment(throwable, this));
                }
        );
    }

    private void dimSubmitButton(ImageView submitButton) {
        // mutate() gives this view its own drawable state, so the alpha change does not spread to
        // other uses of the same resource. An alpha of 70 out of 255 is roughly 27% opacity. No
        // click listener is attached here, so the button does nothing until a type is picked.
        Drawable drawable = submitButton.getDrawable().mutate();
        drawable.setAlpha(70);
        submitButton.invalidate();
    }

    private void enableSubmitButton(ImageView submitButton) {
        Drawable drawable = submitButton.getDrawable().mutate();
        // Restores full opacity (255). Each menu selection calls this again, replacing the
        // previous click listener.
        drawable.setAlpha(255);
        submitButton.invalidate();

        submitButton.setOnClickListener(v -> {
            submitPendingInfo();
        });
    }

    public static AddInfoFragment newInstance() {
        Bundle args = new Bundle();
        // The layout resource is passed through the arguments under "layoutIdArg" rather than
        // being inflated here.
        args.putInt("layoutIdArg", R.layout.profile_f_add_info);

        AddInfoFragment fragment = new AddInfoFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected void onViewReady(View rootView) {
        infoTypeText = (TextView) findView(R.id.infoType);
        valueContainer = (ViewGroup) findView(R.id.valueContainer);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String extraInfo = getActivity().getIntent().getStringExtra("extra_profile_info");
        // Only the presence of the extra is recorded here. onViewCreated reads the JSON string
        // again from the same intent.
        hasExtraInfo = extraInfo != null;
    }

    @Override
    public void onPause() {
        super.onPause();

        dismissInput();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Analytics.logPageStart("mirotra.customer.profile.personInfo.name.edit");

        // The submit button is inflated separately and placed in the host activity's toolbar, not
        // in this fragment's layout.
        ImageView submitButton = (ImageView) LayoutInflater.from(getContext()).inflate(R.layout.common_ui_submit_button, null);
        ((AddInfoActivity) getActivity()).addToolbarButton(submitButton);

        loadingController = new LoadingController.StateLayoutBuilder()
                .setLoadingView(view.findViewById(R.id.loading_ui))
                .setContentView(view.findViewById(R.id.content_ui))
                .setErrorView(view.findViewById(R.id.error_ui))
                .setInAnimation(R.anim.new_fade_in)
                .setOutAnimation(R.anim.new_fade_out)
                .build();

        if (hasExtraInfo) {
            String extraInfo = getActivity().getIntent().getStringExtra("extra_profile_info");
            try {
                // Malformed JSON is logged and the app goes back to the main screen. Setup then
                // stops here, since there is no draft to show.
                profileInfo = JsonUtils.getGson().fromJson(extraInfo, ProfileDraft.class);
            } catch (JsonSyntaxException e) {
                AppLogger.error(extraInfo);
                AppLogger.logException(e);
                ActivityLauncher.openMainClearTop(getContext());
                return;
            }

            infoTypeText.setText(profileInfo.infoType.nameRes);

            // Removes the label's compound drawables. No popup listener is attached in this
            // branch, so the draft's type cannot be changed.
            infoTypeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            showInfoType(profileInfo.infoType);
            valueHolder.bind(profileInfo);

            // The parsed draft is captured by the listener and passed to confirmWithCode on each
            // tap.
            submitButton.setOnClickListener(view1 -> submitProfileInfo(profileInfo));
        } else {
            dimSubmitButton(submitButton);
            typeMenu = new PopupMenu(getActivity(), infoTypeText, Gravity.RIGHT);

            ProfileValueType[] types = ProfileValueType.values();
            for (ProfileValueType type : types) {
                MenuItem item = typeMenu.getMenu().add(type.nameRes);
                // Each listener captures its own loop's type, so a selection shows the layout for
                // exactly the item tapped.
                item.setOnMenuItemClickListener(item1 -> {
                    enableSubmitButton(submitButton);

                    infoTypeText.setText(type.nameRes);
                    showInfoType(type);
                    return true;
                });
            }

            infoTypeText.setOnClickListener(v -> {
                setPopup(typeMenu);
                typeMenu.show();
            });
        }
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }
}

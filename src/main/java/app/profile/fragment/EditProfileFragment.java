/*
 * Edits a profile passed in as JSON in the arguments: first and last name, a day-and-month
 * birthday, and an avatar. The avatar flow goes from showAvatarOptions to the camera
 * (ID_SLOT_1400) or the image picker (ID_SLOT_1401). Both results are routed through a square
 * uCrop step (ID_SLOT_1402), whose output becomes photoUri and the displayed avatar.
 * pendingPhotoPath holds the camera's target file across the camera launch and is kept in saved
 * instance state. saveProfile copies the names, uploads the cropped file if there is one to get an
 * image id, then sends the profile update and returns the saved profile as JSON in the activity
 * result.
 */
package app.profile.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import app.analytics.Analytics;
import app.common.util.ActivityLauncher;
import app.common.util.AppLogger;
import app.common.util.DialogFactory;
import app.common.util.DrawableHelper;
import app.common.util.FormatUtils;
import app.common.util.ImageLoader;
import app.common.util.LoadingController;
import app.common.util.ToastUtils;
import app.common.util.YearHidableDatePickerDialog;
import app.constants.Constants;
import app.common.utils.ApiLocator;
import app.network.locator.CameraFiles;
import app.network.locator.FileHelper;
import app.ui.base.BaseActivity;
import app.ui.base2.BaseFragment;

import com.squareup.picasso.RequestCreator;
import com.yalantis.ucrop.UCrop;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.misc.DialogAction;
import com.mirotra.customer.core.common.network.ApiHelper;
import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.mirotra.customer.core.profile.network.model.Profile;
import com.mirotra.customer.core.store.network.model.Image;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import rx.Single;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;

public class EditProfileFragment extends BaseFragment {

    private static final String TAG = "EditProfileFragment";

    private ImageView avatarView;
    private EditText firstNameEdit;
    private EditText lastNameEdit;
    private EditText birthdayEdit;
    /**
     * A "file:" URI string for the file the camera writes into. Set in takePhoto and consumed once
     * in onActivityResult.
     */
    private String pendingPhotoPath;
    /**
     * The cropped avatar file not yet uploaded. A non-null value makes saveProfile upload it.
     */
    private Uri photoUri;
    private LoadingController loadingController;
    /**
     * Parsed from the "profile" argument in onCreate. If that argument is absent it stays null,
     * and the views are left empty and saving is skipped.
     */
    private Profile profile;

    public static EditProfileFragment newInstance(String profileJson) {
        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.profile_f_edit);
        args.putString("profile", profileJson);

        EditProfileFragment fragment = new EditProfileFragment();
        fragment.setArguments(args);

        return fragment;
    }

    private void showDatePicker(Date value) {
        Calendar calendar = Calendar.getInstance();
        // UTC is used both here and in setBirthday, so the date the picker reports and the one
        // stored agree.
        calendar.setTimeZone(TimeZone.getTimeZone("UTC"));

        if (value != null) {
            calendar.setTime(value);
        }

        DatePickerDialog dialog = new YearHidableDatePickerDialog(ApiLocator.wrapWithFormatFix(requireContext()), (datePicker, year, month, day) -> {
            calendar.set(year, month, day);
            setBirthday(calendar.getTime());
        }, 1904, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), true);

        dialog.setTitle("");
        // Dates after the current moment cannot be picked.
        dialog.getDatePicker().setMaxDate(new Date().getTime());

        setDialog(dialog);
        dialog.show();
    }

    private void resetAvatar() {
        // Clears both the server image and any local crop, so the next save sends the profile
        // without an image.
        profile.image = null;
        photoUri = null;

        Drawable placeholder = DrawableHelper.tintDrawableResource(R.drawable.ic_user_avatar, R.color.icon_color_primary);
        avatarView.setImageDrawable(placeholder);
    }

    private void saveProfile() {
        // Stops a second save while one is in flight (two buttons trigger it). Also does nothing
        // when no profile was parsed.
        if (loadingController.isLoading() || profile == null) {
            return;
        }

        loadingController.showLoading();
        // Names are copied from the fields only at save time. birthDate is already kept current by
        // setBirthday.
        profile.firstName = firstNameEdit.getText().toString();
        profile.lastName = lastNameEdit.getText().toString();

        // Default path: emit the current image id, or null. After a crop, onActivityResult has
        // already set profile.image to null, so this emits null in that case.
        Single<String> imageIdSource = Single.just(profile.image != null ? profile.image.imageId : null);

        if (photoUri != null) {
            String filename = FileHelper.getPath(getActivity(), photoUri);
            File file = new File(filename);

            // The upload replaces the default source only if the cropped file still exists on
            // disk. Otherwise the default from above is used.
            if (file.exists()) {
                imageIdSource = Application.getComponent().getProfileApi().uploadAvatar(file)
                        .map(imageApiResponse -> imageApiResponse.result.imageId)
                        .doOnSuccess(imageId -> {
                            // The uploaded image's id becomes the profile image. For example, a
                            // response id of "abc" gives Image("abc"), while an empty id leaves
                            // the profile with no image.
                            profile.image = TextUtils.isEmpty(imageId) ? null : new Image(imageId);
                        });
            }
        }

        // The emitted id itself is ignored. updateProfile sends the profile object, whose image
        // field was already set by the upload step or left as it was.
        imageIdSource
                .flatMap((Func1<String, Single<Profile>>) s -> Application.getComponent()
                        .getProfileApi()
                        .updateProfile(profile))
                .subscribe(savedProfile -> {
                    // On success loading is not hidden, because the activity finishes. The saved
                    // profile goes back as JSON under "profile".
                    Activity activity = getActivity();

                    if (activity != null) {
                        Intent intent = new Intent();
                        intent.putExtra("profile", JsonUtils.toJson(savedProfile));
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    }
                }, throwable  -> {
                    loadingController.hideLoading();
                    setDialog(ApiHelper.showErrorDialogForFragment(throwable, this));
                });
    }

    private void showAvatarOptions() {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return; //fragment is detached from activity, nothing to do here
        }

        List<DialogAction> actions = new ArrayList<>();
        // Remove is offered only when there is a server image id or a local crop to remove.
        if ((profile.image != null && !TextUtils.isEmpty(profile.image.imageId)) || (photoUri != null)) {
            actions.add(new DialogAction(getString(R.string.all_button_remove), action -> resetAvatar()));
        }
        // Take photo is offered only when some app can handle the camera intent. Choose photo is
        // always offered.
        if (getCameraIntent(activity) != null) {
            actions.add(new DialogAction(getString(R.string.all_button_takePhoto), action -> takePhoto(activity)));
        }
        actions.add(new DialogAction(getString(R.string.all_button_choosePhoto), action -> pickPhoto(activity)));

        setDialog(DialogFactory.createChoiceDialog(actions, activity));
    }

    private void takePhoto(FragmentActivity activity) {
        Intent cameraIntent = getCameraIntent(activity);
        if (cameraIntent == null) {
            setDialog(DialogFactory.createErrorDialogForFragment(this, getString(R.string.camera_not_found)));
        } else {

            // Takes only the first permission value, on the main thread, as a single result.
            Application.getInstance().getApi().checkPermissions(Manifest.permission.CAMERA).observeOn(AndroidSchedulers.mainThread()).limit(1).toSingle().subscribe(isGranted -> {
                if (isGranted) {
                    File photoFile = CameraFiles.createImageFile();
                    if (photoFile != null) {
                        // The "file:" prefix lets onActivityResult rebuild a file URI for uCrop.
                        // The camera itself receives the FileProvider URI below. This local
                        // photoUri shadows the field, which is not touched here.
                        pendingPhotoPath = "file:" + photoFile.getAbsolutePath();

                        Uri photoUri = FileProvider.getUriForFile(activity, "com.yumasoft.ypos.pizzeriyka.customer.provider", photoFile);
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                        activity.startActivityForResult(cameraIntent, Constants.ID_SLOT_1400);
                    } else {
                        setDialog(DialogFactory.createErrorDialogForFragment(this, getString(R.string.unexpected_error_occurred)));
                    }
                } else {
                    final Throwable throwable = new Throwable(getString(R.string.camera_permission_is_not_granted));
                    ApiHelper.showError(throwable);
                }

            }, throwable -> {
                AppLogger.logException(throwable);
                ApiHelper.showError(throwable);
            });
        }
    }

    /**
     * Returns null when no installed activity resolves ACTION_IMAGE_CAPTURE. Callers use that both
     * to hide the option and to show an error.
     */
    private Intent getCameraIntent(Context context) {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        ComponentName cameraActivity = cameraIntent.resolveActivity(context.getPackageManager());
        if (cameraActivity != null) {
            return cameraIntent;
        } else {
            return null;
        }
    }

    private void setBirthday(Date value) {
        // The date callback can arrive after the view is gone. In that case even profile.birthDate
        // is left unchanged.
        if (!hasView()) return;

        profile.birthDate = value;

        if (value != null) {
            // only day and month are shown; the year is fixed
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
            calendar.setTime(value);
            calendar.set(Calendar.YEAR, 1904);
            // The changed calendar is used only for display. For example, 15 March 1990 is shown
            // from 15 March 1904, while profile.birthDate keeps the 1990 value.
            Date savedDate = calendar.getTime();

            birthdayEdit.setText(FormatUtils.formatDayMonth(savedDate));
        }
    }

    private void pickPhoto(FragmentActivity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // When the permission is missing, it is requested with ID_SLOT_1416.
            // onRequestPermissionsResult then opens the picker if the permission is granted.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, Constants.ID_SLOT_1416);
        } else {
            ActivityLauncher.pickImage(activity);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            // Restores the camera target path when the fragment is recreated while the camera
            // activity is open.
            pendingPhotoPath = savedInstanceState.getString("pending_photo_path");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results, and results arriving while the fragment is detached, are
        // ignored.
        if (resultCode != Activity.RESULT_OK || getActivity() == null) {
            return;
        }

        if (requestCode == Constants.ID_SLOT_1401 || requestCode == Constants.ID_SLOT_1400) {
            Uri sourceUri;

            if (requestCode == Constants.ID_SLOT_1400) {
                // Without the saved path the camera's output file cannot be found, so the user
                // gets a toast and the case is logged.
                if (TextUtils.isEmpty(pendingPhotoPath)) {
                    ToastUtils.showLongToast(getActivity(), R.string.error);
                    AppLogger.logException(new RuntimeException(" pendingPhotoPath is empty"));
                    return;
                }
                sourceUri = Uri.parse(pendingPhotoPath);
                // Cleared so a later result cannot reuse the same file.
                pendingPhotoPath = null;
            } else {
                sourceUri = data.getData();
            }

            File cropFile = CameraFiles.createImageFile();
            // The crop needs both a new destination file and a source. A picker result without
            // data URI ends up here.
            if (cropFile == null || sourceUri == null) {
                setDialog(DialogFactory.createErrorDialogForFragment(this, getString(R.string.error)));
                return;
            }

            Uri destinationUri = Uri.fromFile(cropFile);
            // The crop is JPEG at quality 90, square (1:1), and at most 1024×1024, with uCrop's
            // bottom controls hidden.
            UCrop.Options options = new UCrop.Options();
            options.setHideBottomControls(true);
            options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
            options.setCompressionQuality(90);

            UCrop ucrop = UCrop.of(sourceUri, destinationUri)
                    .withOptions(options)
                    .withAspectRatio(1, 1)
                    .withMaxResultSize(1024, 1024);

            Intent cropIntent = ucrop.getIntent(getActivity());
            getActivity().startActivityForResult(cropIntent, Constants.ID_SLOT_1402);
        } else if (requestCode == Constants.ID_SLOT_1402) {
            // The server image is cleared so that saveProfile uploads this crop instead. If uCrop
            // returns no output, photoUri is null, the placeholder is shown, and the save sends no
            // image.
            photoUri = UCrop.getOutput(data);
            profile.image = null;

            if (photoUri != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // Decodes the cropped file from its path straight into the avatar view.
                Bitmap bitmap = BitmapFactory.decodeFile(photoUri.getPath(), options);
                avatarView.setImageBitmap(bitmap);
            } else {
                Drawable avatar = DrawableHelper.tintDrawableResource(R.drawable.ic_user_avatar, R.color.icon_color_primary);
                avatarView.setImageDrawable(avatar);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            String profileJson = arguments.getString("profile", null);
            if (profileJson != null) {
                profile = JsonUtils.fromJson(profileJson, Profile.class);
            }
        }

        Analytics.logPageStart("mirotra.customer.profile.edit");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != Constants.ID_SLOT_1416) {
            return;
        }

        // Only one permission was requested, so only the first result is checked.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            ActivityLauncher.pickImage(requireActivity());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only a non-empty path is saved. onActivityCreated restores it.
        if (!TextUtils.isEmpty(pendingPhotoPath)) {
            outState.putString("pending_photo_path", pendingPhotoPath);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // requireNonNull throws if getErrorHandler returns null, since the toolbar button needs a
        // BaseActivity.
        BaseActivity activity = Objects.requireNonNull(getErrorHandler());
        ImageView submitButton = (ImageView) LayoutInflater.from(activity).inflate(R.layout.common_ui_submit_button, null);
        submitButton.setOnClickListener(view1 -> saveProfile());

        // The submit icon inside the inflated layout is replaced with a tinted checkmark.
        ImageView submitIcon = submitButton.findViewById(R.id.submit);
        Drawable iconDrawable = DrawableHelper.tintDrawableResource(R.drawable.ic_checkmark_big, R.color.icon_color_primary);
        submitIcon.setImageDrawable(iconDrawable);

        activity.addToolbarButton(submitButton);

        // A second save trigger. saveProfile's isLoading guard keeps the two buttons from starting
        // overlapping saves.
        Button floatingSubmitButton = (Button) view.findViewById(R.id.profile_save);
        floatingSubmitButton.setOnClickListener(view12 -> saveProfile());

        avatarView = (ImageView) view.findViewById(R.id.profile_avatarHolder);
        firstNameEdit = (EditText) view.findViewById(R.id.firstName_edit);
        lastNameEdit = (EditText) view.findViewById(R.id.lastName_edit);
        birthdayEdit = (EditText) view.findViewById(R.id.birthday_edit);

        Drawable spinnerArrow = DrawableHelper.tintDrawableResource(R.drawable.ic_arrow_spinner, R.color.icon_color_primary);
        birthdayEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, spinnerArrow, null);
        // With no key listener the field cannot be typed into. Gaining focus opens the picker and
        // adds a click listener, so later taps while focused reopen it. Losing focus removes that
        // listener.
        birthdayEdit.setKeyListener(null);
        birthdayEdit.setOnFocusChangeListener((view1, isVisible) -> {
            if (isVisible) {
                showDatePicker(FormatUtils.parseDate(birthdayEdit.getText().toString(), true));
                view1.setOnClickListener(v -> showDatePicker(FormatUtils.parseDate(birthdayEdit.getText().toString(), true)));
            } else {
                view1.setOnClickListener(null);
            }
        });

        loadingController = new LoadingController.StateLayoutBuilder()
                .setLoadingView(view.findViewById(R.id.loading_ui))
                .setContentView(view.findViewById(R.id.content_ui))
                .setInAnimation(R.anim.new_fade_in)
                .setOutAnimation(R.anim.new_fade_out)
                .build();

        // Fields are filled and the avatar becomes clickable only when a profile was parsed.
        if (profile != null) {
            avatarView.setOnClickListener(__ -> showAvatarOptions());
            firstNameEdit.setText(profile.firstName);
            lastNameEdit.setText(profile.lastName);

            birthdayEdit.setText(FormatUtils.formatDayMonth(profile.birthDate));
            Drawable placeholderAvatar = DrawableHelper.tintDrawableResource(R.drawable.ic_user_avatar, R.color.icon_color_primary);

            if (profile.image != null && profile.image.imageId != null) {
                // The stored image is requested by id, with the tinted placeholder shown until it
                // loads.
                RequestCreator creator = ImageLoader.loadCropped(profile.image.imageId, 256, true);
                creator.placeholder(placeholderAvatar);
                creator.into(avatarView);
            } else {
                avatarView.setImageDrawable(placeholderAvatar);
            }
        }
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

}

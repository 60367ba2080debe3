/*
 * Shows a full-screen dialog that loads the user's profile. It lets the user request a
 * confirmation code for the profile's login contact, then sends the typed code to confirm that
 * contact. onViewCreated wires the buttons and starts the profile load. A successful load either
 * requests a code at once, when built with codeOnStart, or starts a countdown on the request
 * button. A busy flag per call feeds showStatus, which recomputes the button states. On dismiss,
 * pending calls and the countdown are ended, and the parent fragment or host activity is told
 * whether the code was confirmed.
 */
package app.order.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.constants.Constants;
import app.analytics.Analytics;
import app.common.helpers.CollectionUtils;
import app.common.util.AppLogger;
import app.rx.util.CompositeSubscription;
import app.ui.base2.BaseDialogFragment;

import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.network.ApiHelper;
import com.mirotra.customer.core.profile.network.model.Contact;
import com.mirotra.customer.core.profile.network.model.Profile;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class VerifyContactFragment extends BaseDialogFragment {
    /**
     * Returned as the log tag by getLogTag.
     */
    private static final String TITLE = "VerifyContactFragment";
    
    /**
     * Length of the request-button countdown; see startPinCountdown for how the label counts down
     * from it.
     */
    private static final Long PIN_COOLDOWN_SECONDS = 15L;

    /**
     * Argument keys written by newInstance and read in onCreate; with no arguments both flags stay
     * false, so the dialog is mandatory and waits for a manual code request.
     */
    private static final String ARG_OPTIONAL = "is_optional";
    private static final String ARG_ACTION = "action_on_create";

    private boolean isOptional = false;
    private boolean actionOnCreate = false;

    private EditText confirmationInput;
    private TextView subtitleView;

    private Button verifyButton;
    private Button skipButton;
    private Button requestPinButton;

    /**
     * Stays null until the profile load succeeds; requestCode and the submit paths do nothing
     * while it is null.
     */
    private Profile profileData;

    /**
     * The running countdown; it is replaced on each start and cleared when the countdown
     * terminates or the dialog is dismissed.
     */
    private Subscription countdownSubscription;

    /**
     * Profile, code request and code check calls; ended on dismiss so no answer reaches a dismissed
     * dialog.
     */
    private final CompositeSubscription requests = new CompositeSubscription();

    /**
     * Set only after the server accepts the typed code, and passed to the listener as the success
     * flag.
     */
    private boolean codeSent = false;

    /**
     * Each busy flag is true while its call is in flight; it blocks a repeat of that call, and
     * showStatus reads it to disable buttons.
     */
    private boolean codeSending = false;
    private boolean codeRequesting = false;
    private boolean profileRequesting = false;

    /**
     * True while the countdown runs, which keeps the request button disabled in showStatus.
     */
    private boolean pinCooldown = false;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        Analytics.logPageStart("mirotra.customer.profile.contact.confirm");

        Bundle args = getArguments();
        if(args!=null) {
            isOptional=args.getBoolean(ARG_OPTIONAL, false);
            actionOnCreate=args.getBoolean(ARG_ACTION, false);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        Dialog dialog = super.onCreateDialog(bundle);
        Window window = dialog.getWindow();
        if(window!=null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // requestFeature has to run before the dialog's content is set, so it is done here,
            // where the dialog is first created.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.order_f_contact_verify, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window!=null) {
                // Transparent background, full-size window and zero dim let the layout cover the
                // whole screen; these are set after super.onStart so they apply to the shown
                // dialog's window.
                window.setBackgroundDrawableResource(R.color.transparent);
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.MATCH_PARENT;
                params.dimAmount = 0;
                window.setAttributes(params);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        {
            TextView title=view.findViewById(R.id.confirm_title);
            title.setText(isOptional ? R.string.contactVerify_label_verifySkippable : R.string.contactVerify_label_verifyMandatory);
        }

        subtitleView = (TextView) view.findViewById(R.id.confirm_subtitle);

        confirmationInput = (EditText) view.findViewById(R.id.confirm_confirmation);
        // The keyboard's Go action submits the same way as the verify button, except that the
        // keyboard is not hidden first.
        confirmationInput.setOnEditorActionListener((v,action, event) -> {
            if (action == EditorInfo.IME_ACTION_GO) {
                Contact contact=profileData!=null ? profileData.getLoginContact() : null;
                submitCode(contact, confirmationInput.getText());
                return true;
            }
            return false;
        });

        skipButton = (Button) view.findViewById(R.id.confirm_skip);
        // Skip only dismisses, so onDismiss reports success as false.
        skipButton.setOnClickListener(v -> dismiss());

        requestPinButton = (Button) view.findViewById(R.id.confirm_requestPINButton);
        requestPinButton.setOnClickListener(v-> {
            // The button is disabled at once and re-enabled by a posted callback after
            // Constants.ONE_MINUTE_MS; showStatus may change its enabled state in between,
            // independently of this callback.
            requestPinButton.setEnabled(false);
            hideKeyboard();
            requestCode();
            requestPinButton.postDelayed(()-> requestPinButton.setEnabled(true), Constants.ONE_MINUTE_MS);
        });

        verifyButton = (Button) view.findViewById(R.id.verify_button);
        verifyButton.setOnClickListener(v -> {
            hideKeyboard();
            Contact contact=profileData!=null ? profileData.getLoginContact() : null;
            submitCode(contact, confirmationInput.getText());
        });

        // Called last because requestProfile calls showStatus at once, and that uses the button
        // and subtitle fields assigned above.
        requestProfile();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);

        // The countdown is not part of requests, so it is ended separately; together these keep
        // callbacks from touching a dismissed dialog.
        if(countdownSubscription!=null) {
            countdownSubscription.unsubscribe();
            countdownSubscription=null;
        }
        requests.unsubscribe();

        // The parent fragment takes priority over the host activity; if neither implements
        // ResultListener, the absence is logged as an exception instead of thrown.
        Fragment parent = getParentFragment();
        Activity activity = getActivity();

        ResultListener listener = null;
        if(parent instanceof ResultListener) {
            listener = (ResultListener) parent;
        }
        else if(activity instanceof ResultListener) {
            listener = (ResultListener) activity;
        }

        if(listener!=null) {
            listener.onVerifyDismissed(this, codeSent);
        }
        else {
            AppLogger.logException(new IllegalArgumentException("No listener found"));
        }
    }

    @Override
    protected String getLogTag() {
        return TITLE;
    }

    private void showStatus(String status) {
        // Returns early once the view is gone, because the buttons and subtitle belong to it.
        if(getView()==null) return;

        // Example: contact known, no calls running and cooldown over leaves both buttons enabled;
        // while a code check runs, verify turns off but request stays on.
        boolean hasContact=profileData!=null && profileData.getLoginContact()!=null;
        requestPinButton.setEnabled(hasContact && !codeRequesting && !profileRequesting && !pinCooldown);
        verifyButton.setEnabled(!hasContact || codeSending || profileRequesting ? false : true);
        if(!CollectionUtils.isEmpty(status)) {
            subtitleView.setText(status);
        }

    }

    private void submitCode(@Nullable Contact contact, @Nullable Editable editable) {
        // A null editable is treated like empty text, so nothing is sent.
        String code = editable!=null ? editable.toString() : null;

        // A tap is silently ignored while a check is in flight, when the text is empty, or when no
        // login contact is known.
        if (!codeSending && !TextUtils.isEmpty(code) && contact!=null ) {
            codeSending=true;
            showStatus(getString(R.string.contactVerify_label_codeSending));

            // Handlers run on the main thread so they can touch views, and the subscription joins
            // requests so that dismissal cancels it.
            requests.add(Application.getComponent()
                    .getProfileApi()
                    .confirmContact(contact.contactValue, code, contact.contactType)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            (v) -> {
                                codeSending=false;
                                // Set before dismiss so that onDismiss reports success as true.
                                codeSent =true;
                                showStatus(getString(R.string.contactVerify_label_codeSent));
                                // DialogFragment.dismiss can throw IllegalStateException once the
                                // fragment's state is saved; that is logged instead of crashing.
                                try {
                                    dismiss();
                                }
                                catch (Exception e) {
                                    AppLogger.logException(e);
                                }
                            },
                            (e) -> {
                                codeSending =false;
                                AppLogger.logException(e);
                                showStatus(getString(R.string.contactVerify_label_codeSendingFailed));
                                setDialog(ApiHelper.showErrorDialog(e, getContext()));
                            }
                    ));
        }
    }

    private void requestProfile() {
        // A load already in flight makes a second call a no-op.
        if(profileRequesting) return;

        // The action buttons stay hidden until a profile with a login contact arrives; after a
        // failed load or a missing contact they remain hidden, skip included.
        skipButton.setVisibility(View.GONE);
        requestPinButton.setVisibility(View.GONE);
        verifyButton.setVisibility(View.GONE);

        profileRequesting = true;
        showStatus(getString(R.string.contactVerify_label_profileRequested));

        requests.add(Application.getComponent()
                .getProfileModel()
                .getProfile(false)
                .doOnSuccess( this::handleProfile )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        (v) -> {
                            profileRequesting = false;

                            if(v !=null && v.getLoginContact()!=null) {
                                skipButton.setVisibility(isOptional ? View.VISIBLE : View.GONE);
                                requestPinButton.setVisibility(View.VISIBLE);
                                verifyButton.setVisibility(View.VISIBLE);

                                // The flag is cleared so a later load does not request another
                                // code; requestCode starts the countdown itself once the request
                                // succeeds.
                                if (actionOnCreate) {
                                    actionOnCreate = false;
                                    requestCode();
                                } else {
                                    startPinCountdown();

                                    // The subtitle names the first PHONE contact among the first
                                    // two entries, so contacts [EMAIL, PHONE x] show x. If neither
                                    // entry is PHONE, no status is set and the loading text stays.
                                    // An empty list fills in an empty string.
                                    List<Contact> contacts = v.contacts;
                                    if (contacts != null && contacts.size() > 0) {
                                        if (v.contacts.get(0).contactType != null && v.contacts.get(0).contactType.infoType.name().equals(Contact.ContactType.PHONE.name())){
                                            showStatus(getString(R.string.contactVerify_label_codeRequested, v.contacts.get(0).contactValue));
                                        }
                                        else if(v.contacts.size()>1 && v.contacts.get(1).contactType != null && v.contacts.get(1).contactType.infoType.name().equals(Contact.ContactType.PHONE.name())){
                                            showStatus(getString(R.string.contactVerify_label_codeRequested, v.contacts.get(1).contactValue));
                                        }
                                    } else {
                                        showStatus(getString(R.string.contactVerify_label_codeRequested, ""));
                                    }
                                }

                                showKeyboard(confirmationInput, getContext());
                            }
                            else {
                                showStatus(getString(R.string.default_contact_not_found));
                            }
                        },
                        (e)->{
                            profileRequesting = false;
                            AppLogger.logException(e);
                            showStatus(getString(R.string.all_error_title_canGetProfile));
                            setDialog(ApiHelper.showErrorDialog(e, getContext()));
                        }
                ));
    }

    private void hideKeyboard() {
        Activity activity = getActivity();
        if(activity==null) return;

        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Hide the keyboard from the focused view, if any
        View focus = activity.getCurrentFocus();
        if (focus != null && inputManager!=null) {
            focus.clearFocus();
            inputManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * Returns its input unchanged so it fits doOnSuccess; this is the only place profileData is
     * assigned.
     */
    private Profile handleProfile(Profile input) {
        profileData = input;
        return input;
    }

    /**
     * canSkip selects the skippable title and shows the skip button; codeOnStart requests a code
     * as soon as the profile loads instead of starting the countdown.
     */
    public static VerifyContactFragment newInstance(boolean canSkip, boolean codeOnStart) {
        Bundle args = new Bundle();
        args.putBoolean(ARG_OPTIONAL, canSkip);
        args.putBoolean(ARG_ACTION, codeOnStart);

        VerifyContactFragment fragment = new VerifyContactFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void requestCode() {
        // Ignored while a request is in flight or before the profile has loaded.
        if(!codeRequesting && profileData!=null) {
            codeRequesting = true;
            showStatus(getString(R.string.contactVerify_label_codeRequesting));

            requests.add(Application.getComponent()
                    .getProfileModel()
                    .requestContactCode(profileData.getLoginContact())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            (v) -> {
                                codeRequesting = false;
                                startPinCountdown();

                                // Unlike the profile-load text, this always names the first
                                // contact whatever its type; an empty or null list fills in an
                                // empty string.
                                List<Contact> contacts = profileData.contacts;
                                if (contacts != null && contacts.size() > 0) {
                                    showStatus(getString(R.string.contactVerify_label_codeRequested, profileData.contacts.get(0).contactValue));
                                } else {
                                    showStatus(getString(R.string.contactVerify_label_codeRequested, ""));
                                }
                            },
                            (e) -> {
                                codeRequesting = false;
                                AppLogger.logException(e);

                                showStatus(getString(R.string.contactVerify_label_codeRequestingFailed));
                                setDialog(ApiHelper.showErrorDialog(e, getContext()));
                            }));
        }
    }

    private static void showKeyboard(EditText field, Context context)
    {
        field.requestFocus();
        // The keyboard is asked for 200 ms after the focus request, through a callback that keeps
        // the given context.
        field.postDelayed(()-> {
            InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if(inputManager!=null) {
                inputManager.showSoftInput(field, 0);
            }
        }, 200);
    }

    private void startPinCountdown() {
        // Unsubscribing does not run doOnTerminate, so stopping the old countdown leaves
        // pinCooldown true for the new one and only one timer writes the label.
        if(countdownSubscription!=null) {
            countdownSubscription.unsubscribe();
        }

        pinCooldown = true;

        final String label = getString(R.string.contactVerify_button_requestNewPIN);
        // interval emits 0, 1, 2 and so on each second, and takeUntil passes 16 and then
        // completes. The label therefore reads "(15)" down to "(0)" and then the plain text, about
        // 16 seconds in all.
        countdownSubscription = Observable
                .interval(0L, 1L, TimeUnit.SECONDS )
                .takeUntil((value)-> value>PIN_COOLDOWN_SECONDS )
                .map((value)-> {
                    Long remains = PIN_COOLDOWN_SECONDS-value;
                    return remains<0L ?  label : label+" ("+remains+")";
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(()->{
                    pinCooldown=false;
                    countdownSubscription=null;
                    requestPinButton.setText( R.string.contactVerify_button_requestNewPIN);
                    showStatus("");
                })
                .subscribe(
                        (v)-> requestPinButton.setText( v ),
                        (e)-> AppLogger.logException(e)
                );
    }

    /**
     * success is true only if the typed code was confirmed before the dialog closed.
     */
    public interface ResultListener {
        void onVerifyDismissed(VerifyContactFragment fragment, boolean success);
    }
}

/*
 * Builds the profile screen as a column of rows that renderProfile clears and rebuilds whenever
 * one of its inputs changes. onViewCreated sets up the toolbar and state controller, then starts
 * four independent sources: card state, the profile, the points balance and personal promos. Each
 * source stores its result in a field (showQrCard, profile, pointsBalance, bonuses) and calls
 * renderProfile, so the screen shows whatever has arrived so far, in any order. Contact rows copy
 * or edit on tap and offer remove or set-as-login on long press. Those actions, and OK results
 * from child screens, reload the profile.
 */
package app.profile.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import app.analytics.Analytics;
import app.common.utils.ApiLocator;
import app.common.helpers.DimenUtils;
import app.common.util.ActivityLauncher;
import app.common.util.AppLogger;
import app.common.util.DialogFactory;
import app.common.util.DrawableHelper;
import app.common.util.FormatUtils;
import app.common.util.ImageLoader;
import app.common.util.LoadingController;
import app.common.util.Preferences;
import app.common.util.ToastUtils;
import app.model.NavDrawerItem;
import profile.storage.ProfileDraft;
import app.promo.list.PromoListContainerFragment;
import app.ui.base.BaseActivity;
import app.ui.base.DrawerActivity;
import app.ui.base2.BaseFragment;

import com.squareup.picasso.RequestCreator;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.misc.DialogAction;
import com.mirotra.customer.core.common.network.ApiHelper;
import app.network.response.ApiResponse;
import com.mirotra.customer.core.auth.network.model.ValueWrapper;
import com.mirotra.customer.core.profile.network.model.Contact;
import com.mirotra.customer.core.profile.network.model.Profile;
import com.mirotra.customer.core.promo.network.model.PromoAward;
import com.mirotra.customer.core.store.network.model.Image;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import app.constants.Constants;

import rx.Observable;
import rx.Single;
import rx.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import rx.schedulers.Schedulers;

public class ProfileFragment extends BaseFragment {

	private static final String TAG = "ProfileFragment";
	/**
	 * Switches only between loading, content and error; this screen has no empty view.
	 */
	private LoadingController loadingHelper;

	/**
	 * Null until promos load and left null while promos are disabled. Each response replaces it as
	 * a whole.
	 */
	@Nullable
	private List<PromoAward> bonuses;

	@Nullable
	private Integer pointsBalance;

	private TextView errorLabel;
	/**
	 * True at once when a card id is stored; otherwise it follows the observed card-enabled flag.
	 */
	private boolean showQrCard;

	/**
	 * The last successfully loaded profile. While it is null, renderProfile draws at most the QR
	 * card.
	 */
	@Nullable
	private Profile profile;

    /**
     * Assigned in observeCardState before showQrCard can become true. renderProfile reads it only
     * when showQrCard is set.
     */
    SharedPreferences prefs;

	public static ProfileFragment newInstance() {
		Bundle args = new Bundle();
		args.putInt("layoutIdArg", R.layout.profile_f);
		ProfileFragment fragment = new ProfileFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * The login contact (loginUse true) is copied to the clipboard with an empty label and
	 * announced in a toast, and is not editable here. Any other contact opens the editor with a
	 * draft built from it.
	 */
	private void onContactClicked(Contact contact) {
		if (contact.loginUse != null && contact.loginUse == true) {

			ClipboardManager clipboard = (ClipboardManager) requireActivity().getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("", contact.contactValue);
			clipboard.setPrimaryClip(clip);

			ToastUtils.showLongToastText(requireContext(), getString(R.string.contact_copy_to_clipboard, contact.contactValue));
            return;
        }

		ActivityLauncher.openEditProfileInfo((BaseActivity)getActivity(), new ProfileDraft(contact));
	}

	/**
	 * Always returns true, so the long press is consumed even when no dialog appears. The login
	 * contact gets no actions and therefore no dialog. Other contacts get remove, plus
	 * set-as-login only when confirmed. The adapter titles are added in the same order as actions,
	 * so which indexes both.
	 */
	private boolean showContactMenu(final Contact contact) {
		if (contact == null) {
			return true;
		}

		final AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
		final ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), androidx.appcompat.R.layout.select_dialog_item_material);
		final List<DialogAction> actions = new ArrayList<>();

		// Disable menu for default contact
		if (contact.loginUse == null || contact.loginUse == false) {
			actions.add(new DialogAction(getString(R.string.remove_contact), d -> confirmRemoveContact(contact)));
			if (contact.confirmed) {
				actions.add(new DialogAction(getString(R.string.set_as_login), d -> setContactAsLogin(contact)));
			}
		}

		Observable.from(actions).forEach(action -> adapter.add(action.getTitle()));
		builder.setAdapter(adapter, (d, which) -> {
			actions.get(which).getAction().call(d);
			d.dismiss();
		});

		if (!actions.isEmpty()) {
			builder.create().show();
		}

		return true;
	}

    private void openDeleteAccount() {
        DialogFactory.showDeleteAccountDialog(getChildFragmentManager());
    }

	/**
	 * The request runs on the io scheduler and results arrive on the main thread, where views are
	 * touched.
	 */
	@SuppressWarnings("PointlessBooleanExpression")
	private void loadProfile() {
		loadingHelper.showLoading();
		Application.getComponent().getProfileModel().getProfile(false)
			.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
			.subscribe(profile -> {
				this.profile = profile;
				renderProfile();
				loadingHelper.showContent();
			}, error -> {

                // With a stored card id, the screen still renders: the QR card, plus the previous
                // profile if one was loaded. It then shows an error dialog over the content.
                // Without a stored card id, the full error state replaces everything.
                if (Preferences.prefs().contains("card_id")) {
                    renderProfile();
                    setDialog(ApiHelper.showErrorDialogForFragment(error, this));
                    loadingHelper.showContent();
                } else {
                    loadingHelper.showError();
                    errorLabel.setText(ApiHelper.toErrorMessageForFragment(error, this).getMessage());
                }
			});
	}

	/**
	 * Same pattern as setContactAsLogin: null is ignored, success toasts and reloads the profile
	 * if the view exists, and failure restores the content with an error dialog.
	 */
	private void deleteContact(Contact contact) {
		if (contact == null) {
			return;
		}

		loadingHelper.showLoading();
		Application.getComponent().getProfileApi().deleteContact(contact).subscribe(response -> {
			ToastUtils.showLongToast(this, R.string.done);
			if (hasView()) {
				loadProfile();
			}

		}, error -> {
			if (hasView()) {
				loadingHelper.showContent();
				setDialog(ApiHelper.showErrorDialogForFragment(error, this));
			}
		});
	}

	private void setContactAsLogin(Contact contact) {
		if (contact == null) {
			return;
		}

		loadingHelper.showLoading();
		Application.getComponent().getProfileApi().changeContactForLogin(contact).subscribe(response -> {
			ToastUtils.showLongToast(this, R.string.done);
			if (hasView()) {
				loadProfile();
			}

		}, error -> {
			if (hasView()) {
				loadingHelper.showContent();
				setDialog(ApiHelper.showErrorDialogForFragment(error, this));
			}
		});
	}

	private void addDivider(LinearLayout container) {
		View divider = new View(getActivity());
		divider.setBackgroundColor(getResources().getColor(R.color.bg_grey_light));

		container.addView(divider, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
			(int)ApiLocator.dipToPx(getActivity(), 1)));
	}

	/**
	 * Only the OK button deletes; cancel just closes the dialog.
	 */
	private void confirmRemoveContact(final Contact contact) {

		final String title = getString(R.string.remove_contact);

		AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
		builder.setTitle(title);
		builder.setMessage(R.string.are_you_sure);
		builder.setNegativeButton(android.R.string.cancel, (d, whichButton) -> {});
		builder.setPositiveButton(android.R.string.ok, (dialog, whichButton) -> deleteContact(contact));

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * A stored card id settles the flag at once. Otherwise the flag subscription is passed to
	 * transform and re-renders only when the value actually changes, so repeated equal emissions
	 * cost nothing.
	 */
	private void observeCardState() {
		prefs = Preferences.prefs();

		if (prefs.contains("card_id")) {
			showQrCard = true;
			renderProfile();

		} else {
			transform(Application.getComponent().getAppState().observeCardEnabled()
				.subscribe(value -> {
					if (showQrCard == value) {
						return;
					}

					showQrCard = value;
					renderProfile();

				}, AppLogger::logException));
		}
	}

	@SuppressWarnings("PointlessBooleanExpression")
	private void loadBonuses() {
		if (Application.getComponent().getAppState().isPromoDisabled() == true) {
			return;
		}

		Application.getComponent().getPromoApi().getPersonalPromos().subscribe(response -> {

			// A re-render is skipped only when both the old and new lists are empty. Any other
			// response replaces bonuses, with null when result is missing. For example, going from
			// two awards to an empty list re-renders and removes the bonus row.
			boolean wasEmpty = bonuses == null || bonuses.isEmpty();
			boolean isEmpty = response.result == null || response.result.results == null || response.result.results.isEmpty();
			if (wasEmpty && isEmpty) {
				return;
			}

			bonuses = (response.result != null ? response.result.results : null);
			renderProfile();

		}, AppLogger::logException);
	}

	@SuppressWarnings("PointlessBooleanExpression")
	private void loadPoints() {
		if (ApiLocator.isLimitedMode() || Application.getComponent().getAuthService().isGuest()) {
			return;
		}

		Application.getComponent().getTenantProvider().getTenant()
			.flatMap(userInfo -> {
				// A missing tenant yields null points instead of a request.
				if (userInfo != null) {
					return Application.getComponent().getProfileApi().getPoints(userInfo.tenantId)
						.map(ProfileFragment::extractPoints);

				} else {
					return Single.just(null);
				}
			}).subscribe(points -> {
			// Objects.equals handles null on either side. Going from null to 0 re-renders, but the
			// points row still stays hidden because zero is skipped.
			if (!Objects.equals(pointsBalance, points)) {
				pointsBalance = points;
				renderProfile();
			}

		}, AppLogger::logException);
	}

	/**
	 * Unwraps the integer from the response envelope.
	 */
	private static Integer extractPoints(ApiResponse<ValueWrapper<Integer>> r) {
		return r.result.value;
	}

	/**
	 * An empty or null title or subtitle hides that text view. An iconResId of 0 leaves the
	 * layout's icon alone, which lets the name row set the avatar itself.
	 */
	private View createMenuRow(LayoutInflater inflater, LinearLayout container,
							   String title, String subtitle, @DrawableRes int iconResId) {

		View content = inflater.inflate(R.layout.common_li_icon_title_subtitle, container, false);

		TextView titleView = content.findViewById(android.R.id.title);
		titleView.setText(title);
		titleView.setTextColor(getResources().getColor(R.color.text_color));

		if (titleView.getText().length() == 0) {
			titleView.setVisibility(View.GONE);
		}

		TextView subtitleView = content.findViewById(android.R.id.text1);
		subtitleView.setText(subtitle);
		subtitleView.setTextColor(getResources().getColor(R.color.text_color));

		if (subtitleView.getText().length() == 0) {
			subtitleView.setVisibility(View.GONE);
		}

		if (iconResId != 0) {
			ImageView icon = content.findViewById(android.R.id.icon);
			icon.setImageDrawable(DrawableHelper.tintDrawableResource(iconResId, R.color.icon_color_primary));
		}

		return content;
	}

	/**
	 * Does nothing without both an activity and a view. Otherwise it removes every row and adds
	 * them back in a fixed order: QR card, points, bonuses, name, birthday, contacts, passcode,
	 * addresses, delete account.
	 */
	private void renderProfile() {
		FragmentActivity activity = getActivity();
		View root = getView();
		if (activity == null || root == null) {
			return;
		}

		// The field is read once, so the whole pass draws a single profile.
		Profile profile = this.profile;
		LayoutInflater inflater = activity.getLayoutInflater();
		LinearLayout container = root.findViewById(R.id.container);
		container.removeAllViews();

		// The card number comes from the stored card_id when present. Otherwise it is taken from
		// the loaded profile and stored, so later renders and loadProfile's error path find it.
		// With neither source, rendering stops here.
		if (showQrCard) {
			String cardNumber;
			if (prefs.contains("card_id")) {
				cardNumber = prefs.getString("card_id", "");
			} else {
				if (profile == null) return;
				cardNumber = profile.cardNo;
				Preferences.putString("card_id", cardNumber);
			}

			// The QR bitmap encodes this string built from the card number.
			String url = "ypos://c/" + cardNumber;
			View content = inflater.inflate(R.layout.profile_li_qr, container, false);

			TextView titleView = content.findViewById(R.id.profile_cardNumber);
			titleView.setText(getString(R.string.profile_label_cardNumber, cardNumber));

			ImageView qrImageView = content.findViewById(R.id.profile_barcode);
			qrImageView.setImageBitmap(DimenUtils.encodeToBitmap(url));
			container.addView(content);
		}

		// Everything below depends on the profile.
		if (profile == null) return;

		if (pointsBalance != null && pointsBalance != 0) {
			View pointsBonus = inflater.inflate(R.layout.common_li_simple, container, false);

			TextView titleView = pointsBonus.findViewById(android.R.id.title);
			int count = pointsBalance;
			// The plural form is chosen by the balance, and the balance is also the formatted
			// number; for example, 3 picks the form for three.
			titleView.setText(getResources().getQuantityString(R.plurals.point_with_digit, count, count));

			container.addView(pointsBonus);
			addDivider(container);
		}

		// UI: Bonuses
		if (bonuses != null && !bonuses.isEmpty()) {

			// Counts awards whose condition is met after updateProgress. For example, five awards
			// with two met show the badge "2" and an enabled icon. With none met, the badge is
			// hidden and the icon disabled.
			int unused = 0;
			for (PromoAward bonus : bonuses) {
				bonus.updateProgress();
				if (bonus.isConditionMet()) {
					unused++;
				}
			}

			View bonusView = inflater.inflate(R.layout.profile_li_bonuses, container, false);
			bonusView.findViewById(android.R.id.icon).setEnabled(unused > 0);

			// number of unused
			TextView statusView = bonusView.findViewById(android.R.id.text1);
			if (unused > 0) {
				statusView.setText(String.valueOf(unused));
				statusView.setVisibility(View.VISIBLE);
			} else {
				statusView.setVisibility(View.GONE);
			}

			// Replaces the current fragment with the promo list under the PROMO tag, passing true
			// to both calls.
			bonusView.setOnClickListener(v -> getCallbacks()
				.replaceFragment(PromoListContainerFragment.newInstance(true),
					NavDrawerItem.PROMO.tag, true));

			container.addView(bonusView);
			addDivider(container);
		}

		// UI: Name + Avatar
		View content = createMenuRow(inflater, container, profile.getFullName(), getString(R.string.all_hint_userName), 0);
		ImageView avatarView = content.findViewById(android.R.id.icon);

		Image image = profile.image;
		// Loads a 44-sized cropped avatar with the user icon as placeholder; with no image, the
		// tinted user icon is used directly.
		if (image != null) {
			RequestCreator request = ImageLoader.loadCropped(image.imageId, 44, true);
			request.placeholder(R.drawable.ic_user);
			request.into(avatarView);

		} else {
			avatarView.setImageDrawable(DrawableHelper.tintDrawableResource(R.drawable.ic_user, R.color.icon_color_primary));
		}

		container.addView(content);
		addDivider(container);

		// UI: Birthday
		String title2 = FormatUtils.formatDayMonth(profile.birthDate);
		String subtitle2 = getString(R.string.all_hint_birthday);
		View content2 = createMenuRow(inflater, container, title2, subtitle2, R.drawable.ic_gift);
		container.addView(content2);
		addDivider(container);

		// UI: Contacts
		List<Contact> contacts = profile.getSortedContacts();
		// Each contact gets its own row and divider. Phone numbers are formatted internationally,
		// and the login contact shows the default marker.
		if (contacts != null) {
			for (final Contact contact : contacts) {
				View contactView = inflater.inflate(R.layout.profile_li_contact, container, false);
				contactView.setOnClickListener(v -> onContactClicked(contact));
				contactView.setOnLongClickListener(v -> showContactMenu(contact));

				TextView titleView = contactView.findViewById(android.R.id.title);
				titleView.setTextColor(getResources().getColor(R.color.text_color));

				if (contact.contactType == Contact.ContactType.PHONE) {
					titleView.setText(FormatUtils.formatPhoneInternational(contact.contactValue));
				} else {
					titleView.setText(contact.contactValue);
				}

				ImageView typeView = contactView.findViewById(android.R.id.icon);
				typeView.setImageDrawable(DrawableHelper.tintDrawableResource(contact.contactType.iconRes, R.color.icon_color_primary));

				if (contact.loginUse != null && contact.loginUse) {
					View loginMarker = contactView.findViewById(R.id.defaultMarker);
					loginMarker.setVisibility(View.VISIBLE);
				}
				container.addView(contactView);

				addDivider(container);
			}
		}

		// UI: Passcode
		View content3 = createMenuRow(inflater, container, getString(R.string.configure_passcode), null, R.drawable.ic_lock);
		content3.setOnClickListener(v -> ActivityLauncher.openPasscode(activity));
		container.addView(content3);
		addDivider(container);

		// UI: Addresses
		View content4 = createMenuRow(inflater, container, getString(R.string.my_addresses),
			getString(R.string.all_hint_editAddresses), R.drawable.ic_svg_addresses);
		content4.setOnClickListener(v -> ActivityLauncher.openProfileAddresses(activity));
		container.addView(content4);
		addDivider(container);

        // Opens the delete-account dialog through the child fragment manager.
        View content5 = createMenuRow(inflater, container, getString(R.string.remove_account), null, R.drawable.ic_delete_account);
        content5.setOnClickListener(v -> openDeleteAccount());
        container.addView(content5);
        addDivider(container);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != android.app.Activity.RESULT_OK) {
			return;
		}

		// Only these three request codes reload the profile.
		if (requestCode == Constants.ID_SLOT_1404
            || requestCode == Constants.ID_SLOT_1407
            || requestCode == Constants.ID_SLOT_1408) {
			loadProfile();
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Analytics.logScreen("mirotra.customer.profile");
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Fails immediately if the host callbacks are missing, since the toolbar setup below
		// depends on them.
		DrawerActivity act = Objects.requireNonNull(getCallbacks());
		errorLabel = view.findViewById(R.id.error_label);

		view.findViewById(R.id.try_again_button).setOnClickListener(v -> loadProfile());

		// Toolbar
		Toolbar toolbar = view.findViewById(R.id.app_toolbar);
		act.setupToolbar(toolbar);
		act.setTitle(R.string.profileActivityTitle);

		View editButton = LayoutInflater.from(getContext()).inflate(R.layout.common_ui_edit_button, null);
		// Tapping edit does nothing until a profile has loaded.
		editButton.setOnClickListener(v -> {
			if (profile != null) {
				ActivityLauncher.openEditProfile(getActivity(), profile);
			}
		});

		ImageView editView = editButton.findViewById(R.id.edit);
		editView.setImageDrawable(DrawableHelper.tintDrawableResource(R.drawable.ic_notes, R.color.icon_color_primary));
		act.addToolbarButton(editButton);

		loadingHelper = new LoadingController.StateLayoutBuilder()
			.setLoadingView(view.findViewById(R.id.loading_ui))
			.setContentView(view.findViewById(R.id.content_ui))
			.setErrorView(view.findViewById(R.id.error_ui))
			.setInAnimation(R.anim.new_fade_in).setOutAnimation(R.anim.new_fade_out)
			.build();

		// observeCardState runs first so prefs is assigned before any render that reads it. The
		// other three loads finish in any order, and each triggers its own render.
		observeCardState();
		loadProfile();
		loadPoints();
		loadBonuses();
	}

	@Override
	protected String getLogTag() {
		return TAG;
	}
}

/*
 * Shows a bottom sheet with the details of one modifier: image, name, weight, nutrition values,
 * price and description, plus either a single selection indicator or a quantity stepper, depending
 * on the plural flag. newInstance writes the modifier and store as JSON into the arguments,
 * onCreate turns them back into a RelatedModifier and StoreDetails, and onViewCreated binds them
 * to the views. Taps change no counts here: notifySelection hands the add or remove flag to the
 * opener's callback, which answers through a reply with the new count, whether more can be added
 * and whether to close. Tapping the image opens the shared PhotoViewer, which asks back through
 * getPlaceForPhoto where the thumbnail sits on screen.
 */
package app.fragments;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import app.common.util.FormatUtils;
import app.common.util.ImageLoader;
import app.analytics.Analytics;
import app.menu.model.RelatedModifier;
import app.ui.order.ModifierListItem;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.squareup.picasso.RequestCreator;
import com.mirotra.customer.core.common.misc.PlaceholderTarget;
import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.mirotra.customer.core.common.views.ImageReceiver;
import com.mirotra.customer.core.common.views.PhotoViewer;
import com.mirotra.customer.core.store.network.model.Image;
import com.mirotra.customer.core.store.network.model.MenuItem3;
import com.mirotra.customer.core.store.network.model.Modifier;
import com.mirotra.customer.core.store.network.model.StoreDetails;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import rx.functions.Action2;
import rx.functions.Action3;

import java.util.ArrayList;
import java.util.List;

public class ModifierItemFragment extends BottomSheetDialogFragment implements PhotoViewer.PhotoPlaceProvider {

    public static final String TAG = "ModifierItemFragment";

    private static final String ARG_MENU_MODIFIER = "menuModifier";
    /**
     * The flag stored under this key decides whether onCreate parses the modifier JSON as
     * MenuItem3 or as Modifier.
     */
    private static final String ARG_IS_RELATED_MODIFIER = "is_related_modifier";
    private static final String ARG_IS_PLURAL = "is_plural";
    private static final String ARG_STORE = "store_dto";

    private ImageView itemImage;
    private View imageLayout;
    private TextView nameView;
    private TextView weightView;
    private LinearLayout energyBlock;
    private TextView caloriesView;
    private TextView proteinView;
    private TextView fatView;
    private TextView carbsView;
    private TextView placeholderView;
    private TextView priceView;
    private TextView descriptionView;

    private View selectedIndicator;            //только для не plural
    private LinearLayout quantityBlock;        //только для plural
    private TextView countView;                //только для plural
    private AppCompatButton removeButton;      //только для plural
    private AppCompatButton addButton;         //только для plural

    private RelatedModifier modifier;
    /**
     * Supplied by the opener: the Boolean is true for add and false for remove, and the fragment
     * reads the Action3 reply as the resulting count, whether another can be added, and whether
     * the sheet should close.
     */
    private Action2<Boolean, Action3<Integer, Boolean, Boolean>> onSelectionChanged;

    private StoreDetails store;

    //region Photo view

    private List<Image> relatedModifiers;
    /**
     * Built anew on every openPhotoViewer call and handed out by getPlaceForPhoto for index 0
     * only.
     */
    private PhotoViewer.PhotoPlace photoPlace;
    /**
     * Index passed to openPhoto; it starts at 0 and is set, when the viewer closes, to the
     * position of the image that was showing, falling back to 0 when that image is not in the
     * list.
     */
    private int photoIndex;

    //endregion

    private boolean isPlural = false; //по умолчанию не плюрал

    /**
     * The related modifier wins when both are set, and the flag stored beside it records which one
     * was written so onCreate can parse the JSON back into the matching class.
     */
    public static ModifierItemFragment newInstance(ModifierListItem modifier,
                                                   Action2<Boolean, Action3<Integer, Boolean, Boolean>> onSelectionChanged,
                                                   StoreDetails store,
                                                   boolean isPlural) {
        ModifierItemFragment fragment = new ModifierItemFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MENU_MODIFIER, JsonUtils.getGson().toJson(modifier.relatedModifier != null ? modifier.relatedModifier : modifier.commonModifier));
        args.putBoolean(ARG_IS_RELATED_MODIFIER, modifier.relatedModifier != null);
        args.putBoolean(ARG_IS_PLURAL, isPlural);
        args.putString(ARG_STORE, JsonUtils.getGson().toJson(store));

        fragment.setArguments(args);
        fragment.onSelectionChanged = onSelectionChanged;
        return fragment;
    }

    /**
     * Describes where the thumbnail sits in the window, then opens the viewer on a one-image list;
     * it casts the drawable to BitmapDrawable, so callers must ensure the image view holds one, as
     * the click listener in onViewCreated does.
     */
    private void openPhotoViewer() {
        View v = getView();
        if (v == null) {
            return;
        }
        // The list is built once and reused; it holds only the modifier's own image, so index 0 is
        // its only position, and it stays null when the modifier has no image.
        if (relatedModifiers == null) {
            if(modifier.image != null){
                relatedModifiers = new ArrayList<>();
                relatedModifiers.add(0, modifier.image);
            }
        }

        photoPlace = new PhotoViewer.PhotoPlace();

        // Window coordinates of the image view tell the viewer where the thumbnail starts and
        // where to return on close.
        final int[] coords = new int[2];
        itemImage.getLocationInWindow(coords);
        photoPlace.viewX = coords[0];
        photoPlace.viewY = coords[1];

        photoPlace.parentView = imageLayout;
        photoPlace.imageReceiver = new ImageReceiver(itemImage, false);

        photoPlace.thumb = ((BitmapDrawable) itemImage.getDrawable()).getBitmap();
        photoPlace.radius = 0;

        // widen the draw region so that the image keeps its aspect ratio
        Rect drawRegion = new Rect();
        itemImage.getDrawingRect(drawRegion);
        Drawable drawable = itemImage.getDrawable();
        // Ratios are height over width, comparing the loaded image with the view's visible area to
        // find which axis must grow.
        float imageRatio = drawable.getBounds().height() / (float) drawable.getBounds().width();
        float viewRatio = drawRegion.height() / (float) drawRegion.width();
        int diff;
        int clipHorizontal = 0;
        int clipVertical = 0;
        // Example: a 300x200 view (ratio 0.67) showing a square image (ratio 1) takes this branch:
        // diff = (300 * 1 - 200) / 2 = 50, so the region grows 50 px at top and bottom to 300x300,
        // matching the image.
        if (imageRatio > viewRatio) {
            diff = ((int) (drawRegion.width() * imageRatio - drawRegion.height())) / 2;
            clipVertical = Math.max(diff, 0);
        } else {
            // Example: the same 300x200 view with a 200x100 image (ratio 0.5) lands here: diff =
            // (200 / 0.5 - 300) / 2 = 50, so the region grows 50 px left and right to 400x200.
            diff = ((int) (drawRegion.height() / imageRatio - drawRegion.width())) / 2;
            clipHorizontal = Math.max(diff, 0);
        }

        drawRegion.set(drawRegion.left - clipHorizontal, drawRegion.top - clipVertical, drawRegion.right + clipHorizontal, drawRegion.bottom + clipVertical);
        photoPlace.setDrawRegion(drawRegion);

        // The same amounts go out as clip additions, so the viewer knows how far the region
        // reaches past the visible view on each side.
        photoPlace.clipTopAddition = clipVertical;
        photoPlace.clipBottomAddition = clipVertical;
        photoPlace.clipLeftAddition = clipHorizontal;
        photoPlace.clipRightAddition = clipHorizontal;
        photoPlace.scaleX = itemImage.getScaleX();
        photoPlace.scaleY = itemImage.getScaleY();

        // On close, the image the viewer ended on is loaded back into the thumbnail without a fade
        // and made visible, undoing the hide scheduled below.
        photoPlace.onCloseAction = image -> {
            photoIndex = relatedModifiers.indexOf(image);
            if (photoIndex < 0) {
                photoIndex = 0;
            }

            RequestCreator photoRequestCreator = ImageLoader.loadCropped(image.imageId, 223, true);
            photoRequestCreator.placeholder(R.color.transparent);
            photoRequestCreator.error(R.color.transparent);
            photoRequestCreator.noFade();
            photoRequestCreator.into(itemImage, new PlaceholderTarget(placeholderView));
            itemImage.setVisibility(View.VISIBLE);
        };

        // After 140 ms the thumbnail is hidden and the placeholder shown, and they stay that way
        // until onCloseAction runs.
        itemImage.postDelayed(() -> {
            placeholderView.setVisibility(View.VISIBLE);
            itemImage.setVisibility(View.INVISIBLE);
        }, 140);

        // Loads the full image into the receiver at the width of the fragment's view before the
        // viewer opens.
        photoPlace.imageReceiver.setImage(modifier.image.imageId, false, v.getWidth(), false);
        PhotoViewer.getInstance().setParentActivity(getActivity());
        String nameMenuItem = modifier.name;
        PhotoViewer.getInstance().setTitle(nameMenuItem);
        // Passing this fragment as the provider is what makes the viewer call getPlaceForPhoto.
        PhotoViewer.getInstance().openPhoto(this, photoIndex, relatedModifiers, false);
    }

    /**
     * Only index 0 has a place, and only when the modifier has an image; any other index, negative
     * ones included, gets null. Example: with an image the offset is 1, so index 0 returns
     * photoPlace and index 1 returns null.
     */
    @Override
    public PhotoViewer.PhotoPlace getPlaceForPhoto(int index) {
        int offset = 0;

        if (modifier.image != null) {
            offset = 1;
        }

        if (index < offset && index > -1) {
            return photoPlace;
        }

        return null;
    }

    /**
     * Both JSON shapes end up wrapped in RelatedModifier, so the rest of the fragment reads one
     * type. If the arguments are missing, or the JSON is empty or parses to null, modifier stays
     * null and onViewCreated binds no content.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            String modDTO = args.getString(ARG_MENU_MODIFIER);
            boolean isRelated = args.getBoolean(ARG_IS_RELATED_MODIFIER);
            isPlural = args.getBoolean(ARG_IS_PLURAL);
            String storeStr = args.getString(ARG_STORE);

            if (!TextUtils.isEmpty(modDTO)) {
                if (isRelated) {
                    MenuItem3 dto = JsonUtils.getGson().fromJson(modDTO, MenuItem3.class);
                    if (dto != null) {
                        modifier = new RelatedModifier(dto);
                    }
                } else {
                    Modifier dto = JsonUtils.getGson().fromJson(modDTO, Modifier.class);
                    if (dto != null) {
                        modifier = new RelatedModifier(dto);
                    }
                }
            }

            if (!TextUtils.isEmpty(storeStr)) {
                store = JsonUtils.getGson().fromJson(storeStr, StoreDetails.class);
            }
        }
    }

    /**
     * Sheet setup runs in the show listener: the peek height becomes the full display height and a
     * ModifierSheetCallback is attached, so dragging the sheet dismisses the fragment.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(dialogInterface -> {

            FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
            ModifierSheetCallback callback = new ModifierSheetCallback(ModifierItemFragment.this);

            if (bottomSheet != null) {
                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.setState(4);
                // System display metrics, not this window's, so the peek covers the whole screen
                // height in pixels.
                int modifierPeekHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
                behavior.setPeekHeight(modifierPeekHeight);
                behavior.addBottomSheetCallback(callback);
            }

        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.restaurant_f_modifier_item, container, false);
    }

    /**
     * Listeners are wired before the null check on modifier, so the controls respond even when
     * there is no content to bind.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        Analytics.logPageStart("mirotra.customer.menuItem.details");

        itemImage = (ImageView) view.findViewById(R.id.itemImage);
        imageLayout = view.findViewById(R.id.imageLayout);
        nameView = (TextView) view.findViewById(R.id.itemName);
        weightView = (TextView) view.findViewById(R.id.item_weight);
        energyBlock = (LinearLayout) view.findViewById(R.id.energy_value_block);
        caloriesView = (TextView) view.findViewById(R.id.kilocalories);
        proteinView = (TextView) view.findViewById(R.id.protein);
        fatView = (TextView) view.findViewById(R.id.fat);
        carbsView = (TextView) view.findViewById(R.id.carbohydrate);
        placeholderView = (TextView) view.findViewById(R.id.item_placeholderText);
        priceView = (TextView) view.findViewById(R.id.item_price);
        descriptionView = (TextView) view.findViewById(R.id.item_description);

        selectedIndicator = view.findViewById(R.id.modifier_selectedIndicator);
        // A tap on the indicator always sends add = true, even when it is already selected; the
        // count in the reply alone decides whether it shows as selected.
        selectedIndicator.setOnClickListener(
                v -> notifySelection(true,
                        (isSelectedCount, canAdd, close) -> {
                            selectedIndicator.setSelected(isSelectedCount > 0);
                            if (close) {
                                dismiss();
                            }
                        }
                )
        );

        quantityBlock = (LinearLayout) view.findViewById(R.id.quantityBlock);
        countView = (TextView) view.findViewById(R.id.menuItemCount);

        removeButton = (AppCompatButton) view.findViewById(R.id.menuItemRemove);
        // Remove sends add = false; the reply re-enables or disables both buttons, so the stepper
        // reflects the opener's count rather than a local one.
        removeButton.setOnClickListener(
                v -> notifySelection(false,
                        (count, canAdd, close) -> {
                            removeButton.setEnabled(count != 0);
                            countView.setText(String.valueOf(count));
                            addButton.setEnabled(canAdd);

                            if (close) {
                                dismiss();
                            }
                        })
        );

        addButton = (AppCompatButton) view.findViewById(R.id.menuItemAdd);
        // canAdd from the reply disables this button when the opener reports that no more can be
        // added.
        addButton.setOnClickListener(
                v -> notifySelection(true,
                        (count, canAdd, close) -> {
                            removeButton.setEnabled(count != 0);
                            addButton.setEnabled(canAdd);
                            countView.setText(String.valueOf(count));

                            if (close) {
                                dismiss();
                            }
                        })
        );

        if (modifier != null) {

            if (modifier.image != null && modifier.image.imageId != null) {
                RequestCreator photoRequestCreator = ImageLoader.loadCropped(modifier.image.imageId, 223, true);
                photoRequestCreator.placeholder(R.color.transparent);
                photoRequestCreator.error(R.color.transparent);
                photoRequestCreator.into(itemImage, new PlaceholderTarget(placeholderView));

                itemImage.setOnClickListener(v -> {
                    // openPhotoViewer casts the drawable to BitmapDrawable, so taps are ignored
                    // while any other drawable, or none, is shown.
                    if (itemImage.getDrawable() != null && itemImage.getDrawable() instanceof BitmapDrawable) {
                        openPhotoViewer();
                    }
                });
            } else {
                itemImage.setImageDrawable(null);
            }

            nameView.setText(modifier.name);

            // An empty string means there is no weight to show, and the view is removed from the
            // layout rather than left blank.
            String weightText = modifier.getWeightText(requireContext());
            if (!weightText.equals("")) {
                weightView.setText(weightText);
            } else {
                weightView.setVisibility(View.GONE);
            }

            // The nutrition block is hidden as a whole when there is no nutrition data, instead of
            // showing empty values.
            if (modifier.hasNutrition()) {
                caloriesView.setText(FormatUtils.formatIntegerPlain(modifier.multipliedKiloCalories));
                proteinView.setText(FormatUtils.formatIntegerPlain(modifier.multipliedProtein));
                fatView.setText(FormatUtils.formatIntegerPlain(modifier.multipliedFat));
                carbsView.setText(FormatUtils.formatIntegerPlain(modifier.multipliedCarbohydrate));
            } else {
                energyBlock.setVisibility(View.GONE);
            }

            // The placeholder shows the name's first character; PlaceholderTarget receives this
            // view when the image request is set up.
            placeholderView.setText(modifier.name.substring(0, 1));

            // The price uses the store tenant's currency, so this reads the store parsed in
            // onCreate.
            String priceText = FormatUtils.formatPriceWithOptions(modifier.price, store.tenant.currency, null, true);
            priceView.setText(priceText);

            descriptionView.setText(modifier.description);

            // The initial state mirrors modifier.quantity: with 0, remove is disabled and the
            // indicator unselected; add stays enabled until a reply says otherwise.
            removeButton.setEnabled(modifier.quantity != 0);
            countView.setText(String.valueOf(modifier.quantity));
            selectedIndicator.setSelected(modifier.quantity > 0);

            // Exactly one control is shown: the stepper in plural mode, the selection indicator
            // otherwise.
            quantityBlock.setVisibility(isPlural ? View.VISIBLE : View.GONE);

            selectedIndicator.setVisibility(isPlural ? View.GONE : View.VISIBLE);
        }
    }

    // The callback is not restored after recreation, so the sheet closes instead of calling it.
    private void notifySelection(boolean add, Action3<Integer, Boolean, Boolean> reply) {
        if (onSelectionChanged == null) {
            dismiss();
            return;
        }
        // The opener works out the new state and reports it through reply; this fragment only
        // applies what it is told.
        onSelectionChanged.call(add, reply);
    }


}

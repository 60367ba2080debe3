/*
 * Inflates the nutrition layout and fills it from either a cart entry or a menu item. Each public
 * entry point checks which kinds of data its source has, picks a NutritionHidePart mode and passes
 * the layout to bindNutrition. bindNutrition sets LinearLayout parameters, formats the eight
 * values into their text views, then hides rows according to the mode. The cart path also shows
 * weight and description, taken from the modifier when one is set and from the menu item
 * otherwise.
 */
package com.mirotra.customer.core.common.misc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.util.FormatUtils;
import app.common.helpers.CollectionUtils;
import app.menu.model.CartItem;
import app.menu.model.MenuItem2;

import com.yumasoft.ypos.pizzeriyka.customer.R;

/**
 * Class that provide simple methods to create nutrition view (kcal, proteins, carbohydrates,...) for modifier or item
 */
public class NutritionViewBinder {

    /**
     * Method to create nutrition info view that is built using modifier/menu item info
     *
     * @param cartItem - modifier or menuItem info
     * @return nutrition view
     */
    public static View createNutritionView(Context context, CartItem cartItem) {
        // Inflated without a parent, so the caller attaches the returned view; bindNutrition later
        // replaces its layout parameters.
        LayoutInflater inflater = (LayoutInflater) LayoutInflater
                .from(context);
        View layout = inflater.inflate(R.layout.nutrition_layout,
                null, false);

        TextView modifierWeight = (TextView) layout.findViewById(R.id.modifier_weight);
        TextView modifierDescription = (TextView) layout.findViewById(R.id.modifier_description);

        // Modifier data wins when both modifier and menuItem are set. When both are null nothing
        // is bound, and the bare inflated layout is returned.
        if (cartItem.modifier != null) {

            // Item weight
            if (cartItem.hasWeight()) {
                modifierWeight.setVisibility(View.VISIBLE);
                String fullWeightWithUnit = FormatUtils.formatWeight(
                       context,
                        cartItem.modifier.weight,
                        cartItem.modifier.weightUnit
                );
                modifierWeight.setText(fullWeightWithUnit);
            }
            // Description
            if (!CollectionUtils.isNullOrEmpty(cartItem.modifier.description)) {
                modifierDescription.setVisibility(View.VISIBLE);
                modifierDescription.setText(cartItem.modifier.description);
            }
            // Nutrition
            if (cartItem.hasEnergy() && cartItem.hasNutrition()) {
                bindNutrition(NutritionHidePart.DO_NOT_HIDE, layout, null, cartItem);
            } else if (cartItem.hasEnergy()) {
                bindNutrition(NutritionHidePart.HIDE_NUTRITION_PART, layout, null, cartItem);
            } else if (cartItem.hasNutrition()) {
                bindNutrition(NutritionHidePart.HIDE_NUTRITION_PART, layout, null, cartItem);
            } else if (!cartItem.hasEnergy() && !cartItem.hasNutrition()) {
                bindNutrition(NutritionHidePart.HIDE_ENERGY_AND_NUTRITION_PART, layout, null, cartItem);
            }

        } else if (cartItem.menuItem != null) {

            // Item weight
            if (cartItem.hasWeight()) {
                modifierWeight.setVisibility(View.VISIBLE);
                String fullWeightWithUnit = FormatUtils.formatWeight(
                        context,
                        cartItem.menuItem.weight,
                        cartItem.menuItem.weightUnit
                );
                modifierWeight.setText(fullWeightWithUnit);
            }
            // Description
            if (!CollectionUtils.isNullOrEmpty(cartItem.menuItem.description)) {
                modifierDescription.setVisibility(View.VISIBLE);
                modifierDescription.setText(cartItem.menuItem.description);
            }
            // Nutrition
            if (cartItem.hasEnergy() && cartItem.hasNutrition()) {
                bindNutrition(NutritionHidePart.DO_NOT_HIDE, layout, null, cartItem);
            } else if (cartItem.hasEnergy()) {
                bindNutrition(NutritionHidePart.HIDE_NUTRITION_PART, layout, null, cartItem);
            } else if (cartItem.hasNutrition()) {
                bindNutrition(NutritionHidePart.HIDE_NUTRITION_PART, layout, null, cartItem);
            } else if (!cartItem.hasEnergy() && !cartItem.hasNutrition()) {
                bindNutrition(NutritionHidePart.HIDE_ENERGY_AND_NUTRITION_PART, layout, null, cartItem);
            }

        }

        return layout;
    }


    /**
     * Method to create nutrition info view that is built using menuItem info
     *
     * @return nutrition view
     */
    public static View createNutritionViewFromItem(Context context, MenuItem2 menuItem) {
        // Unlike the cart path, no weight or description is shown here.
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.nutrition_layout,
                null, false);

        // When only extended nutrition is present the energy rows are hidden, and when only
        // nutrition info is present the extra rows are hidden. With neither flag no branch runs,
        // so bindNutrition is never called and the layout keeps its inflated texts and parameters.
        if (menuItem.hasExtendedNutrition() && menuItem.hasNutritionInfo()) {
            bindNutrition(NutritionHidePart.DO_NOT_HIDE, layout, menuItem, null);
        } else if (menuItem.hasExtendedNutrition()) {
            bindNutrition(NutritionHidePart.HIDE_ENERGY_PART, layout, menuItem, null);
        } else if (menuItem.hasNutritionInfo()) {
            bindNutrition(NutritionHidePart.HIDE_NUTRITION_PART, layout, menuItem, null);
        }

        return layout;
    }


    /**
     * item and modifier are alternatives, and item takes priority when both are non-null.
     */
    private static void bindNutrition(NutritionHidePart hidePart, View view, MenuItem2 item, CartItem modifier) {

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // Margins are raw pixels, 12 px on each side, not scaled by density.
        layoutParams.setMargins(12, 12, 12, 12);
        // Replaces any layout params the view had, so the view spans its parent's width and wraps
        // its height.
        view.setLayoutParams(layoutParams);

        GridLayout energyValueLayout = (GridLayout) view.findViewById(R.id.energy_value_layout);
        TextView kilocaloriesQty = (TextView) view.findViewById(R.id.kilocalories_qty);
        TextView kilocaloriesName = (TextView) view.findViewById(R.id.kilocalories_name);
        TextView proteinWeight = (TextView) view.findViewById(R.id.protein_weight);
        TextView proteinName = (TextView) view.findViewById(R.id.protein_name);
        TextView carbohydrateWeight = (TextView) view.findViewById(R.id.carbohydrate_weight);
        TextView carbohydrateName = (TextView) view.findViewById(R.id.carbohydrate_name);
        TextView fatWeight = (TextView) view.findViewById(R.id.fat_weight);
        TextView fatName = (TextView) view.findViewById(R.id.fat_name);
        TextView sugarWeight = (TextView) view.findViewById(R.id.sugar_weight);
        TextView sugarName = (TextView) view.findViewById(R.id.sugar_name);
        TextView sodiumWeight = (TextView) view.findViewById(R.id.sodium_weight);
        TextView sodiumName = (TextView) view.findViewById(R.id.sodium_name);
        TextView fiberWeight = (TextView) view.findViewById(R.id.fiber_weight);
        TextView fiberName = (TextView) view.findViewById(R.id.fiber_name);
        TextView saturatedFatWeight = (TextView) view.findViewById(R.id.saturated_fat_weight);
        TextView saturatedFatName = (TextView) view.findViewById(R.id.saturated_fat_name);


        // The texts start empty, so with no usable source every value view is cleared.
        String kilocaloriesQtyText = "";
        String proteinWeightText = "";
        String fatWeightText = "";
        String carbohydrateWeightText = "";
        String sugarWeightText = "";
        String sodiumWeightText = "";
        String fiberWeightText = "";
        String saturatedFatWeightText = "";

        // Energy values (kcal, protein, fat, carbohydrate) are formatted with true and the extra
        // values with false. A MenuItem2 supplies the multiplied energy fields here, while the
        // other two sources use the plain fields.
        if (item != null) {
             kilocaloriesQtyText = FormatUtils.formatDecimalTrimmed(item.multipliedKiloCalories, true);
             proteinWeightText = FormatUtils.formatDecimalTrimmed(item.multipliedProtein, true);
             fatWeightText = FormatUtils.formatDecimalTrimmed(item.multipliedFat, true);
             carbohydrateWeightText = FormatUtils.formatDecimalTrimmed(item.multipliedCarbohydrate, true);
             sugarWeightText = FormatUtils.formatDecimalTrimmed(item.sugar, false);
             sodiumWeightText = FormatUtils.formatDecimalTrimmed(item.sodium, false);
             fiberWeightText = FormatUtils.formatDecimalTrimmed(item.fiber, false);
             saturatedFatWeightText = FormatUtils.formatDecimalTrimmed(item.saturatedFat, false);
        } else if (modifier != null && modifier.modifier != null) {
            kilocaloriesQtyText = FormatUtils.formatDecimalTrimmed(modifier.modifier.kiloCalories, true);
            proteinWeightText = FormatUtils.formatDecimalTrimmed(modifier.modifier.protein, true);
            carbohydrateWeightText = FormatUtils.formatDecimalTrimmed(modifier.modifier.carbohydrate, true);
            fatWeightText = FormatUtils.formatDecimalTrimmed(modifier.modifier.fat, true);
            sugarWeightText = FormatUtils.formatDecimalTrimmed(modifier.modifier.sugar, false);
            sodiumWeightText = FormatUtils.formatDecimalTrimmed(modifier.modifier.sodium, false);
            fiberWeightText = FormatUtils.formatDecimalTrimmed(modifier.modifier.fiber, false);
            saturatedFatWeightText = FormatUtils.formatDecimalTrimmed(modifier.modifier.saturatedFat, false);
        } else if (modifier != null && modifier.menuItem != null) {
             kilocaloriesQtyText = FormatUtils.formatDecimalTrimmed(modifier.menuItem.kiloCalories, true);
             proteinWeightText = FormatUtils.formatDecimalTrimmed(modifier.menuItem.protein, true);
             carbohydrateWeightText = FormatUtils.formatDecimalTrimmed(modifier.menuItem.carbohydrate, true);
             fatWeightText = FormatUtils.formatDecimalTrimmed(modifier.menuItem.fat, true);
             sugarWeightText = FormatUtils.formatDecimalTrimmed(modifier.menuItem.sugar, false);
             sodiumWeightText = FormatUtils.formatDecimalTrimmed(modifier.menuItem.sodium, false);
             fiberWeightText = FormatUtils.formatDecimalTrimmed(modifier.menuItem.fiber, false);
             saturatedFatWeightText = FormatUtils.formatDecimalTrimmed(modifier.menuItem.saturatedFat, false);
        }
        // All eight texts are set before any row is hidden. Hiding only changes visibility, so
        // hidden rows still hold their values.
        kilocaloriesQty.setText(kilocaloriesQtyText);
        proteinWeight.setText(proteinWeightText);
        fatWeight.setText(fatWeightText);
        carbohydrateWeight.setText(carbohydrateWeightText);

        sugarWeight.setText(sugarWeightText);
        sodiumWeight.setText(sodiumWeightText);
        fiberWeight.setText(fiberWeightText);
        saturatedFatWeight.setText(saturatedFatWeightText);
        // hidePart must be non-null, since switching on null throws NullPointerException.
        switch (hidePart) {
            case HIDE_ENERGY_PART:
                // Both the value and the label of each of the four energy rows are hidden.
                kilocaloriesQty.setVisibility(View.GONE);
                proteinWeight.setVisibility(View.GONE);
                fatWeight.setVisibility(View.GONE);
                carbohydrateWeight.setVisibility(View.GONE);
                kilocaloriesName.setVisibility(View.GONE);
                proteinName.setVisibility(View.GONE);
                fatName.setVisibility(View.GONE);
                carbohydrateName.setVisibility(View.GONE);
                break;
            case HIDE_NUTRITION_PART:
                sugarWeight.setVisibility(View.GONE);
                sodiumWeight.setVisibility(View.GONE);
                fiberWeight.setVisibility(View.GONE);
                saturatedFatWeight.setVisibility(View.GONE);
                sugarName.setVisibility(View.GONE);
                sodiumName.setVisibility(View.GONE);
                fiberName.setVisibility(View.GONE);
                saturatedFatName.setVisibility(View.GONE);
                break;
            case HIDE_ENERGY_AND_NUTRITION_PART:
                // Hides the whole energy_value_layout grid in one call, leaving the individual
                // rows' visibility as it is.
                energyValueLayout.setVisibility(View.GONE);
                break;
            // Leaves every row with the visibility it had after inflation.
            case DO_NOT_HIDE:
            default:
                // Do nothing
                break;
        }
    }

    /**
     * Which groups of rows bindNutrition hides. The energy part is kcal, protein, fat and
     * carbohydrate; the nutrition part is sugar, sodium, fiber and saturated fat.
     */
    enum NutritionHidePart {
        DO_NOT_HIDE,
        HIDE_ENERGY_PART,
        HIDE_NUTRITION_PART,
        HIDE_ENERGY_AND_NUTRITION_PART
    }

}

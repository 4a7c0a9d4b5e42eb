/*
 * Shows three subscription offers (one month, six months, one year) built from the billing
 * inventory, tracks which one the user picked, and starts a purchase or a plan change.
 * setupPriceOptions fills each offer row with the store price and a savings line, wires row taps
 * to selectOption, and sets the first selection from saved state or from current purchases. The
 * subscribe button checks that a choice exists and asks for the accounts permission; the granted
 * callback then calls subscribe. The three check boxes are the only record of the choice:
 * selectedOption reads them back, and onSaveInstanceState stores that number so a recreated
 * fragment can restore it.
 */
package com.sytanor.radio.hotmixradio.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sytanor.radio.hotmixradio.PurchaseActivity;
import com.sytanor.radio.hotmixradio.R;
import com.sytanor.radio.hotmixradio.permission.PermissionRequest;
import com.sytanor.radio.hotmixradio.annotation.PermissionGranted;
import com.sytanor.radio.hotmixradio.annotation.PermissionDenied;
import com.sytanor.radio.hotmixradio.annotation.PermissionDisabled;
import com.sytanor.radio.hotmixradio.dialog.DialogButtonListener;
import com.sytanor.radio.hotmixradio.dialog.MessageDialog;
import com.sytanor.radio.hotmixradio.util.AppUtils;
import com.sytanor.radio.hotmixradio.util.LogUtils;
import com.sytanor.radio.hotmixradio.billing.BillingHelper;
import com.sytanor.radio.hotmixradio.billing.Purchase;
import com.sytanor.radio.hotmixradio.util.billing.SkuDetails;
import com.sytanor.radio.hotmixradio.billing.SubscriptionManager;

import java.util.Locale;

public class PremiumFragment extends BaseFragment {

    /**
     * Check boxes of the three offer rows, assigned in setupPriceOptions during onCreateView;
     * selectOption and selectedOption both rely on them being set.
     */
    private CheckBox oneMonthCheckBox;
    private CheckBox sixMonthsCheckBox;
    private CheckBox oneYearCheckBox;
    private Button subscribeButton;
    /**
     * Billing helper taken from the host activity in onActivityCreated. It stays null when the
     * host is not a PurchaseActivity, and is passed on unchanged to every SubscriptionManager
     * call.
     */
    private BillingHelper billing;

    /**
     * Keeps the three check boxes mutually exclusive. Option 1, 2 or 3 checks exactly that box and
     * clears the other two; 0 or any other number clears all three, so an unexpected saved value
     * shows no selection rather than failing.
     */
    private void selectOption(int option) {
        LogUtils.logDebug("PremiumFragment", "setting option: " + option);

        switch (option) {
            case 1: // One month
                oneMonthCheckBox.setChecked(true);
                sixMonthsCheckBox.setChecked(false);
                oneYearCheckBox.setChecked(false);
                break;

            case 2: // Six months
                oneMonthCheckBox.setChecked(false);
                sixMonthsCheckBox.setChecked(true);
                oneYearCheckBox.setChecked(false);
                break;

            case 3: // One year
                oneMonthCheckBox.setChecked(false);
                sixMonthsCheckBox.setChecked(false);
                oneYearCheckBox.setChecked(true);
                break;

            case 0: // None of them
            default:
                oneMonthCheckBox.setChecked(false);
                sixMonthsCheckBox.setChecked(false);
                oneYearCheckBox.setChecked(false);
                break;
        }
    }

    /**
     * Tests the boxes in month, six-month, year order, so the first checked box wins. Returns 0
     * when none is checked, which callers treat as no choice.
     */
    private int selectedOption() {
        if (oneMonthCheckBox.isChecked()) {
            return 1;
        } else if (sixMonthsCheckBox.isChecked()) {
            return 2;
        } else if (oneYearCheckBox.isChecked()) {
            return 3;
        }

        return 0;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getBaseActivity().showSingleTextResource(R.string.hotmixradio_premium);

        // The billing helper is only available from a PurchaseActivity host. This runs after
        // onCreateView, so billing is still null while the click listener is being attached.
        if (getActivity() instanceof PurchaseActivity) {
            billing = ((PurchaseActivity) getActivity()).getBillingHelper();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_premium, container, false);

        subscribeButton = rootView.findViewById(R.id.button_premium_subscribe);

        setupPriceOptions(rootView, savedInstanceState);

        subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The inventory is refreshed on every tap, even when nothing is selected, before
                // the selection is checked.
                SubscriptionManager.getInstance().queryInventory(billing);

                // A zero means no box is checked, so the user gets the selection error dialog
                // instead of the permission request.
                if (selectedOption() > 0) {
                    // Makes button disabled for a short time(to avoid multiple click)
                    AppUtils.disableViewFor(v, 200);

                    // Buying only continues through the permission flow. Granting GET_ACCOUNTS
                    // leads to the method annotated @PermissionGranted for that permission, which
                    // calls subscribe. A denied or disabled permission reaches the empty handlers,
                    // so nothing is bought.
                    PermissionRequest permissionRequest = PermissionRequest.with(PremiumFragment.this);
                    permissionRequest.permission("android.permission.GET_ACCOUNTS");
                    permissionRequest.rationale(
                            getActivity().getResources().getString(R.string.permissions_accounts_rationale));
                    permissionRequest.request();
                } else {
                    showSelectionError();
                }

            }
        });

        return rootView;
    }

    @PermissionGranted("android.permission.GET_ACCOUNTS")
    public void accountsAccessGranted() {
        // The inventory is queried again just before subscribe, which reads hasPurchases from it
        // to choose between a replacement and a new purchase.
        SubscriptionManager.getInstance().queryInventory(billing);
        subscribe();
    }

    @PermissionDenied("android.permission.GET_ACCOUNTS")
    public void accountsAccessDenied() {
    }

    @PermissionDisabled("android.permission.GET_ACCOUNTS")
    public void accountsAccessDisabled() {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ads are hidden while paused; on resume, showAdIfFree decides whether they return.
        getBaseActivity().hideAdOver();
    }

    @Override
    public void onResume() {
        super.onResume();
        getBaseActivity().showAdIfFree();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under "selected_option" and read back at the end of setupPriceOptions, where a
        // present bundle takes priority over the purchase-based default.
        outState.putInt("selected_option", selectedOption());
    }

    /**
     * Builds three offer rows from one row layout included three times, so each row's widgets are
     * looked up under that row view rather than the root. Each SKU lookup and price read assumes
     * the inventory already holds details for that product id.
     */
    private void setupPriceOptions(View rootView, Bundle savedInstanceState) {
        final SubscriptionManager manager = SubscriptionManager.getInstance();

        SkuDetails oneMonthSku = manager.getInventory()
                .getSkuDetails("hotmixradio_premium_one_month");

        final double oneMonthPrice = oneMonthSku.getPriceValue();

        View view = rootView.findViewById(R.id.layout_price_option_1);

        oneMonthCheckBox = view.findViewById(R.id.checkbox_premium);

        view.setVisibility(View.VISIBLE);

        TextView durationText = view.findViewById(R.id.textview_premium_duration);
        durationText.setText("1");

        TextView durationUnitText = view.findViewById(R.id.textview_premium_duration_unit);
        durationUnitText.setText(R.string.month);

        TextView priceText = view.findViewById(R.id.textview_premium_price);
        priceText.setText(oneMonthSku.getPrice());

        String savePercent;

        // The one-month row shows the yearly cost of paying monthly. With a monthly price of 2.00,
        // the format receives 24.0, and the literal "_currency_" in the result is then replaced
        // with the SKU's currency.
        savePercent = String.format(Locale.getDefault(), getString(R.string.premium_price_save_1), oneMonthPrice * 12);
        savePercent = savePercent.replace("_currency_", oneMonthSku.getCurrency());

        TextView pricePercentText = view.findViewById(R.id.textview_premium_price_save);
        pricePercentText.setText(savePercent);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectOption(1);
            }
        });

        // setup six months price
        SkuDetails sixMonthsSku = manager.getInventory()
                .getSkuDetails("hotmixradio_premium_six_months_9.95");

        final double sixMonthsPrice = sixMonthsSku.getPriceValue();

        view = rootView.findViewById(R.id.layout_price_option_2);
        sixMonthsCheckBox = view.findViewById(R.id.checkbox_premium);
        view.setVisibility(View.VISIBLE);

        durationText = view.findViewById(R.id.textview_premium_duration);
        durationText.setText("6");

        durationUnitText = view.findViewById(R.id.textview_premium_duration_unit);
        durationUnitText.setText(R.string.months);

        priceText = view.findViewById(R.id.textview_premium_price);
        priceText.setText(sixMonthsSku.getPrice());

        // The savings are rounded to a whole number and a percent sign is appended before
        // formatting. With a monthly price of 2.00 and a six-month price of 9.00, this prints
        // "63%".
        savePercent = String.format(Locale.getDefault(), getString(R.string.premium_price_save_2), Math.round(savingsPercent(sixMonthsPrice, oneMonthPrice)) + "%");

        pricePercentText = view.findViewById(R.id.textview_premium_price_save);
        pricePercentText.setText(savePercent);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectOption(2);
            }
        });

        // Setup one year price
        SkuDetails yearSku = manager.getInventory()
                .getSkuDetails("hotmixradio_premium_one_year_17.90");

        final double yearPrice = yearSku.getPriceValue();

        view = rootView.findViewById(R.id.layout_price_option_3);
        oneYearCheckBox = view.findViewById(R.id.checkbox_premium);
        view.setVisibility(View.VISIBLE);
        durationText = view.findViewById(R.id.textview_premium_duration);
        durationText.setText("1");

        durationUnitText = view.findViewById(R.id.textview_premium_duration_unit);
        durationUnitText.setText(R.string.year);

        priceText = view.findViewById(R.id.textview_premium_price);
        priceText.setText(yearSku.getPrice());

        // Uses the same savings computation as the six-month row, still measured against twelve
        // monthly payments.
        savePercent = String.format(Locale.getDefault(), getString(R.string.premium_price_save_2), Math.round(savingsPercent(yearPrice, oneMonthPrice)) + "%");
        pricePercentText = view.findViewById(R.id.textview_premium_price_save);
        pricePercentText.setText(savePercent);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectOption(3);
            }
        });

        // The expiry line is filled only when the manager returns text; otherwise the view keeps
        // its layout-defined content.
        String expireText = manager.getExpireDateText(getResources());

        if (expireText != null) {
            TextView expireTextView = rootView.findViewById(R.id.textview_sub_expire_date);
            expireTextView.setText(expireText);
        }

        // Automatically select active subscription type on start
        if (savedInstanceState == null) {
            // When subscribed, the preselected offer mirrors existing purchases through
            // pickActiveOption; when not subscribed, nothing is selected.
            if (manager.isSubscribed()) {
                Purchase oneMonthPurchase = manager.getInventory()
                        .getPurchase("hotmixradio_premium_one_month");

                Purchase sixMonthsPurchase = manager.getInventory()
                        .getPurchase("hotmixradio_premium_six_months_9.95");

                Purchase yearPurchase = manager.getInventory()
                        .getPurchase("hotmixradio_premium_one_year_17.90");

                int option = pickActiveOption(oneMonthPurchase, sixMonthsPurchase, yearPurchase);

                selectOption(option);
            } else {
                selectOption(0);
            }
        } else {
            // After recreation the saved number wins over the purchases, even if they changed in
            // the meantime.
            selectOption(savedInstanceState.getInt("selected_option"));
        }
    }

    /**
     * Chooses between changing an existing subscription and buying a new one, based on whether the
     * inventory holds any purchase. When replacement is supported, the list from
     * SubscriptionManager.getSkus is indexed by option minus one, so option 1 maps to index 0 and
     * the list must follow the month, six-month, year order. Otherwise the user must confirm a
     * warning before a plain purchase by option number. Any exception is printed and the flow
     * stops.
     */
    private void subscribe() {
        // Checking for if there is active subscription.
        if (SubscriptionManager.getInstance().getInventory().hasPurchases()) {
            try {
                if (SubscriptionManager.getInstance().isSupported()) {
                    String newSubSKU = (String) SubscriptionManager.getSkus().get(selectedOption() - 1);

                    SubscriptionManager.getInstance().replaceSubscription(getBaseActivity(), billing, newSubSKU);
                } else {
                    showSwitchWarning(new DialogButtonListener() {
                        @Override
                        public void onPositiveClicked() {
                            SubscriptionManager.getInstance().purchase(getBaseActivity(), billing, selectedOption());
                        }

                        @Override
                        public void onNegativeClicked() {

                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            SubscriptionManager.getInstance().purchase(getBaseActivity(), billing, selectedOption());
        }
    }

    /**
     * Maps existing purchases to an option. A one-month purchase counts only while it auto-renews,
     * but any six-month or year purchase counts as it is. The checks run in month, six-month, year
     * order, so the first match wins; the result is 0 when none applies.
     */
    private int pickActiveOption(Purchase oneMonth, Purchase sixMonths, Purchase year) {
        if (oneMonth != null && oneMonth.isAutoRenewing()) {
            return 1;
        }

        if (sixMonths != null) {
            return 2;
        }

        if (year != null) {
            return 3;
        }

        return 0;

    }

    /**
     * Shows a one-button message that nothing was chosen; its listener does nothing, so dismissing
     * it simply returns to the offers.
     */
    private void showSelectionError() {
        // Show no selection error dialog
        MessageDialog.openDialog(getFragmentManager(),
                -1,
                R.string.premium_no_subscription_selection,
                R.string.ok,
                -1,
                new DialogButtonListener() {
                    @Override
                    public void onPositiveClicked() {

                    }

                    @Override
                    public void onNegativeClicked() {

                    }
                },
                true,
                "selection_error_dialog");
    }

    /**
     * Asks the user to confirm a plan switch. The caller's listener decides what OK and Cancel do.
     */
    private void showSwitchWarning(DialogButtonListener listener) {
        // Show warning
        MessageDialog.openDialog(getFragmentManager(),
                R.string.subscription,
                R.string.sub_switch_warning,
                R.string.ok,
                R.string.cancel,
                listener,
                true,
                "switch_sub_dialog");
    }

    /**
     * Returns the percentage saved compared with twelve monthly payments. Example: a price of 9.00
     * with a monthly price of 2.00 gives 100 - 900/24 = 62.5. A price above twelve monthly
     * payments gives a negative value.
     */
    public static double savingsPercent(double price, double oneMonthPrice) {
        // Save percentage formula:
        // (1 - (price / (oneMonthPrice * 12))) * 100.
        return 100 - ((price * 100) / (oneMonthPrice * 12));
    }
}

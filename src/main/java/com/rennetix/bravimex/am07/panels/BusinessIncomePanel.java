/*
 * Runs the business income simulator screen, where personal orders, client sales and per-leg PV
 * are entered and the resulting retail profit, bonuses and income are shown. The constructor
 * inflates the layout, reads the saved country locale, sets translated labels, then calls setup
 * and updateView. setup first prices a plan with every input at its maximum to get the graph's
 * scale ceiling, then creates the working plan, registers this panel as its observer and wires the
 * input panes' delegates back to this panel. Input callbacks write into the plan, and update()
 * redraws every pane only when the notification comes from that plan.
 */
package com.rennetix.bravimex.am07.panels;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravimex.eia.incomesimulator.R;
import com.rennetix.bravimex.am07.helpers.MessageHelper;
import com.rennetix.bravimex.am07.model.Category;
import com.rennetix.bravimex.am07.model.ChangingTranslations;
import com.rennetix.bravimex.am07.model.PlanBusiness;
import com.rennetix.bravimex.am07.widgets.BusinessBonusPane;
import com.rennetix.bravimex.am07.widgets.BusinessLegPane;
import com.rennetix.bravimex.am07.widgets.ClientSalesIOPane;
import com.rennetix.bravimex.am07.widgets.GraphPane;
import com.rennetix.bravimex.am07.widgets.HelpButton;
import com.rennetix.bravimex.am07.widgets.LegSlider;
import com.rennetix.bravimex.am07.widgets.PeriodicIncomePane;
import com.rennetix.bravimex.am07.widgets.PersonalOrdersPane;
import com.rennetix.bravimex.am07.widgets.RetailOutputPane;

import java.util.Observable;

public class BusinessIncomePanel extends Panel implements
        ClientSalesIOPane.ClientSalesIOPaneDelegate,
        PersonalOrdersPane.PersonalOrdersPaneDelegate,
        LegSlider.LegSliderDelegate {//Delegates for the input panes and leg sliders
    @SuppressWarnings("unused")
    private final String LOG_TAG = "PersonalIncomePanel";
    /**
     * Working model edited through the delegate callbacks and read by updateView; it is created in
     * setup, so it is null before setup runs.
     */
    private PlanBusiness incomePlan;
    /**
     * Monthly income of a plan with personal orders, clients, sales per client and every leg's PV
     * at their maximums; updateView passes it, truncated to int, as the graph scale.
     */
    private double maxMonthlyIncome;

    private GraphPane graphPanel;
    private RetailOutputPane retailOutput;
    private BusinessBonusPane bonuses;
    private PeriodicIncomePane finalIncomeOutput;

    public PersonalOrdersPane personalOrdersControl;
    public ClientSalesIOPane clientSalesControl;
    public BusinessLegPane businessLegsControl;
    /**
     * Saved "CountryLocale" preference, or the empty string when none is saved; both plans are
     * built from it, and setText checks it for "gb".
     */
    String countryLocale;


    @SuppressWarnings("ConstantConditions")
    public BusinessIncomePanel(final Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating into this panel attaches the layout's views as children, so every findViewById
        // call below depends on this step having run.
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.panel_business_income, this);
        // Grab the saved countryLocale and instantiate the income plan based on
        // what locale was last saved
        countryLocale = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("CountryLocale", "");

        // Must follow the preference read, because setText tests countryLocale for the disclaimer.
        setText();

        // setup must precede updateView, since updateView dereferences incomePlan and the panes
        // that setup assigns.
        setup();
        updateView();
    }

    private void setText() {
        // The home, next-stage and disclaimer views are looked up only when the layout has no
        // tablet marker view.
        if (!onTablet()) {
            Button home = (Button) findViewById(R.id.home_button_home);
            HelpButton nextStage = (HelpButton) findViewById(R.id.home_button_next_stage);

            nextStage.setText(ChangingTranslations.App_012);
            nextStage.setAltText(ChangingTranslations.App_042);
            home.setText(ChangingTranslations.App_013);
            nextStage.setTitle(ChangingTranslations.App_012);

            LinearLayout disclaimer = (LinearLayout) findViewById(R.id.disclaimer_text);
            TextView disclaimerLabel1 = (TextView) findViewById(R.id.disclaimer_text_label1);
            TextView disclaimerLabel2 = (TextView) findViewById(R.id.disclaimer_text_label2);

            // equalsIgnoreCase means "GB" also matches; for any other locale the disclaimer keeps
            // the visibility set in the layout.
            if (countryLocale.equalsIgnoreCase("gb")) {
                disclaimer.setVisibility(VISIBLE);
                disclaimerLabel1.setText(ChangingTranslations.App_073);
            }
        }
        // Looked up outside the tablet check, so both layouts need this help button.
        HelpButton monthlyOrderHelp = (HelpButton) findViewById(R.id.monthly_order_help);
        monthlyOrderHelp.setAltText(ChangingTranslations.App_037);
    }


    /**
     * Detects the tablet layout by whether a view with id tabTest exists among this panel's
     * inflated children.
     */
    public boolean onTablet() {
        return (findViewById(R.id.tabTest) != null);
    }

    @Override
    protected void setup() { // Everything that needs setting up for the panel is done here.
        // Throwaway plan with no observer registered, so filling it with maximum values never
        // triggers updateView on this panel.
        PlanBusiness maxIncomePlan = new PlanBusiness(getContext(), countryLocale);
        maxIncomePlan.setPersonalOrders(maxIncomePlan.getMaxPersonalOrders());
        maxIncomePlan.setNumberOfClients(maxIncomePlan.getMaxNumberOfClients());
        maxIncomePlan.setSalesPerClient(maxIncomePlan.getMaxSalesPerClient());
        // set ALL legs to the max PV and figure out the maxIncome
        for (int i = 0; i < maxIncomePlan.getLegs().size(); i++) {
            maxIncomePlan.setLegPV(i, maxIncomePlan.getMaxPVPerLeg());
        }

        maxMonthlyIncome = maxIncomePlan.getMonthlyIncome();

        // Separate from the max plan, so it starts from the plan's own initial inputs; addObserver
        // makes the plan's notifications reach update().
        incomePlan = new PlanBusiness(this.getContext(), countryLocale);
        incomePlan.addObserver(this);
        personalOrdersControl = (PersonalOrdersPane) findViewById(R.id.personal_orders_input);
        personalOrdersControl.setDelegate(this);
        // set the personal orders slider max and step from the plan
        personalOrdersControl.setMaxValue(incomePlan.getMaxPersonalOrders());
        personalOrdersControl.setStepValue(incomePlan.getPersonalOrdersSliderStep());

        clientSalesControl = (ClientSalesIOPane) findViewById(R.id.client_sales_input);
        clientSalesControl.setSalesMax(incomePlan.getMaxSalesPerClient());
        clientSalesControl.setSalesStep(incomePlan.getSalesPerClientSliderStep());
        clientSalesControl.setClientMax(incomePlan.getMaxNumberOfClients());
        clientSalesControl.setClientStep(incomePlan.getNumberOfClientsSliderStep());
        clientSalesControl.setDelegate(this);

        businessLegsControl = (BusinessLegPane) findViewById(R.id.business_legs);
        // set "All legs" Pane param
        businessLegsControl.setAllLegsMax(incomePlan.getMaxPVPerLeg());
        businessLegsControl.setAllLegsStep(incomePlan.getLegSliderStep());
        // Set the Delegate for all the pane legs at once
        businessLegsControl.setAllDelegates(this);

        graphPanel = (GraphPane) findViewById(R.id.graph_pane);
        retailOutput = (RetailOutputPane) findViewById(R.id.retail_output);
        bonuses = (BusinessBonusPane) findViewById(R.id.bonus_pane);
        finalIncomeOutput = (PeriodicIncomePane) findViewById(R.id.periodic_income);
        // Cleared on every setup, so the max-PV flag starts fresh for each new plan.
        alreadyAlerted = false;
    }

    /**
     * Becomes true the first time any leg's PV reaches the plan's max PV per leg and stays true
     * until setup runs again.
     */
    boolean alreadyAlerted;

    @Override
    public void updateView() { // The model has changed so update the view.
        // Every output is read fresh from incomePlan, so this method can run any number of times
        // and always reflects the plan's current state.
        graphPanel.setIncomeAmount(incomePlan.getMonthlyIncome());
        // The value and colour arrays are matched by index: retail profit is blue_retail, personal
        // performance bonus blue_bonus, passup bonus green, ruby bonus red and leadership bonus
        // yellow. The scale cast drops fractions, so 1234.9 becomes 1234.
        graphPanel.setPieData(new double[]{
                incomePlan.getTotalRetailProfit(),
                incomePlan.getPersonalPerformanceBonus(),
                incomePlan.getPassupPerformanceBonus(),
                incomePlan.getRubyBonus(),
                incomePlan.getLeadershipBonus()},
                new int[]{
                        R.color.blue_retail,
                        R.color.blue_bonus,
                        R.color.green_bonus,
                        R.color.red_bonus,
                        R.color.yellow_bonus
                }, (int) maxMonthlyIncome);

        retailOutput.setRetailMargin(incomePlan.getRetailMargin());
        retailOutput.setRetailProfit(incomePlan.getTotalRetailProfit());
        retailOutput.setRetailSales(incomePlan.getTotalRetailSales());

        //Setting personal Order information.
        personalOrdersControl.setPv(incomePlan.getPersonalOrdersPV());
        // Personal orders are rounded to the nearest whole number for display, so 12.5 shows as 13
        // and 12.4 as 12.
        personalOrdersControl.setValueWithTaxValue((int) Math.round(incomePlan.getPersonalOrders()), incomePlan.getPctTax());

        //Client sales and clients outputs
        clientSalesControl.setSalesWithTaxValue(incomePlan.getSalesPerClient(),
                incomePlan.getPctTax());
        clientSalesControl.setClients(incomePlan.getNumberOfClients());
        clientSalesControl.setClientsPV(incomePlan.getSalesPerClientPV());

        bonuses.setPersonalPerformanceBonus(incomePlan.getPersonalPerformanceBonus(), incomePlan.getPersonalPerformanceBonusPercent());
        bonuses.setFastTrackIncentive(incomePlan.getFastTrackIncentives());
        bonuses.setDifferentialBonus(incomePlan.getPassupPerformanceBonus());
        bonuses.setLeadershipBonus(incomePlan.getLeadershipBonus());
        bonuses.setRubyBonus(incomePlan.getRubyBonus());

        finalIncomeOutput.setMonthlyIncome(incomePlan.getMonthlyIncome());
        finalIncomeOutput.setYearlyIncome(incomePlan.getAnnualIncome());

        // set Leg param; isRetail blends retail sales and distributor cost
        double isRetail = incomePlan.isRetailMarket();
        // The loop is bounded by the pane's leg count, so incomePlan must have a leg at every
        // index the pane has.
        for (int i = 0; i < businessLegsControl.getLegs().size(); i++) {
            businessLegsControl.setLegSalesWithTaxValue(i, incomePlan.getLeg(i).getSales() * isRetail
                    + (1 - isRetail) * incomePlan.getLeg(i).getDistCost(),
            incomePlan.getPctTax());
            businessLegsControl.setLegPv(i, incomePlan.getLeg(i).getPV());
            businessLegsControl.setLegPercent(i, incomePlan.getLeg(i).getPerformancePercent());
        }
        // update the view
        invalidate();
    }

    @Override
    public PlanBusiness getIncomePlan() {
        return incomePlan;
    }


    /**
     * Categories are compared by reference, and the plan's setter is skipped when the same object
     * is passed again.
     */
    public void categoryDidChange(Category category) {
        if (incomePlan.getCategory() != category) {
            incomePlan.setCategory(category);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Notifications from any other Observable are ignored.
        if (observable == incomePlan)
            updateView();
    }

    // PersonalOrdersPaneDelegate Methods Start Here -----------------------------
    @Override
    public void personalOrdersDidChange(double newValue) {
        // Writes only when the slider value differs from the plan's current value, compared
        // exactly as doubles; repeated identical values leave the plan untouched.
        if (incomePlan.getPersonalOrders() != newValue) {
            incomePlan.setPersonalOrders(newValue);
        }
    }

    @Override
    public void salesPerClientDidChange(double newValue) {
        // Same guard as the personal orders case, applied to sales per client.
        if (incomePlan.getSalesPerClient() != newValue) {
            incomePlan.setSalesPerClient(newValue);
        }
    }

    @Override
    public void numberOfClientsDidChange(double newValue) {
        // Same guard, applied to the number of clients.
        if (incomePlan.getNumberOfClients() != newValue) {
            incomePlan.setNumberOfClients(newValue);
        }
    }

    @Override
    public void legPVDidChange(LegSlider legSlider, int value, int sliderNumber) {
        // sliderNumber is used directly as the plan's leg index, so the slider numbering must
        // match the plan's legs.
        if (incomePlan.getLeg(sliderNumber).getPV() != Math.round(value)) {
            incomePlan.setLegPV(sliderNumber, value);
        }

        // Flag the first time a leg reaches the max PV per leg
        if (!alreadyAlerted) {
            // Reads the PV back from the plan after the setter, and uses >=, so a leg set exactly
            // to the maximum sets the flag.
            if (incomePlan.getLeg(sliderNumber).getPV() >= incomePlan.getMaxPVPerLeg()) {
                alreadyAlerted = true;
            }
        }
    }

    /**
     * Builds a cancelable dialog whose body is a WebView showing the leg help string, formatted as
     * HTML by MessageHelper; the continue button only dismisses it.
     */
    public void alertLegText() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setCancelable(true);
        builder.setTitle(getResources().getString(R.string.disclaimer_title_016));
        builder.setPositiveButton(getResources().getString(R.string.ui_continue_025),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        MessageHelper.HTMLMessage msg = new MessageHelper.HTMLMessage().add(getResources().getString(R.string.callback_business_leg_help_091), MessageHelper.HTMLStyle.Regular);
        String text = MessageHelper.buildMessageForWebView(getResources(), msg);

        WebView wv = new WebView(this.getContext());
        // Loads the HTML with no base URL or history URL and declares it as UTF-8 text/html.
        wv.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);
        wv.getSettings().setDefaultTextEncodingName("utf-8");
        builder.setView(wv);
        builder.create().show();

    }
}

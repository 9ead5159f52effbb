/*
 * Runs the personal income screen, where a product category and a desired monthly income are
 * chosen and the plan derives the sales per client, client count and retail results shown. The
 * constructor inflates the layout, sets phone-only labels, reads the saved country locale, builds
 * the plan in setup and draws it once with updateView. The category and desired-income panes call
 * back into this panel, which writes the new value into the plan. The plan then notifies this
 * panel, and update() redraws. The client sales pane is display-only here.
 */
package com.rennetix.bravimex.am07.panels;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;

import com.bravimex.eia.incomesimulator.R;
import com.rennetix.bravimex.am07.model.Category;
import com.rennetix.bravimex.am07.model.ChangingTranslations;
import com.rennetix.bravimex.am07.model.PlanPersonalIncome;
import com.rennetix.bravimex.am07.widgets.CategoryPane;
import com.rennetix.bravimex.am07.widgets.ClientSalesIOPane;
import com.rennetix.bravimex.am07.widgets.DesiredIncomeInputPane;
import com.rennetix.bravimex.am07.widgets.GraphPane;
import com.rennetix.bravimex.am07.widgets.HelpButton;
import com.rennetix.bravimex.am07.widgets.PeriodicIncomePane;
import com.rennetix.bravimex.am07.widgets.ProductTableRow;
import com.rennetix.bravimex.am07.widgets.RetailOutputPane;

import java.util.Observable;

public class PersonalIncomePanel extends Panel implements CategoryPane.CategoryPaneDelegate,
        DesiredIncomeInputPane.DesiredIncomeInputPaneDelegate {
    /**
     * Created in setup from countryLocale, so it is null until setup runs.
     */
    public PlanPersonalIncome incomePlan;

    public ClientSalesIOPane clientSalesControl;
    public CategoryPane categoryControl;
    public DesiredIncomeInputPane desiredIncomeControl;

    private GraphPane graphPanel;
    private RetailOutputPane retailOutput;
    private PeriodicIncomePane finalIncomeOutput;
    /**
     * Saved "CountryLocale" preference, or the empty string when none is saved.
     */
    String countryLocale;


    public PersonalIncomePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.panel_personal_income, this);

        // The labels do not use countryLocale, so they may be set before the preference is read;
        // setup needs the locale and so comes after.
        if (!onTablet())
            setText();
        // Grab the saved countryLocale and instantiate the income plan based on
        // what locale was last saved
        countryLocale = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("CountryLocale", "");
        setup();
        updateView();
    }

    public boolean onTablet() {
        return (findViewById(R.id.tabTest) != null);
    }

    private void setText() {
        Button home = (Button) findViewById(R.id.home_button_home);
        HelpButton nextStage = (HelpButton) findViewById(R.id.home_button_next_stage);

        nextStage.setText(ChangingTranslations.App_012);
        nextStage.setAltText(ChangingTranslations.App_019);
        nextStage.setTitle(ChangingTranslations.App_012);
        home.setText(ChangingTranslations.App_013);
    }

    @Override
    protected void setup() { // Everything that needs setting up for the panel is done
                                // here.
        incomePlan = new PlanPersonalIncome(this.getContext(), countryLocale);
        incomePlan.addObserver(this);

        categoryControl = (CategoryPane) findViewById(R.id.category_pane);
        categoryControl.setDelegate(this);
        // setModel must come before setCategory.
        categoryControl.setModel(ProductTableRow.INCOME);
        // The pane starts on the plan's current category, so the view and the model agree before
        // any user input.
        categoryControl.setCategory(incomePlan.getCategory());

        desiredIncomeControl = (DesiredIncomeInputPane) findViewById(R.id.desired_income_input);
        desiredIncomeControl.setDelegate(this);
        // Slider range and step come from the plan, so the user cannot pick a desired income above
        // the plan's maximum monthly income.
        desiredIncomeControl.setMaxValue(incomePlan.getMaxMonthlyIncome());
        desiredIncomeControl.setStepValue(incomePlan.getMonthlyIncomeSliderStep());

        clientSalesControl = (ClientSalesIOPane) findViewById(R.id.client_sales_input);
        // No delegate is set on this pane, so this panel receives no sales or client callbacks; it
        // only displays the plan's derived values.
        clientSalesControl.setIsInput(false);

        graphPanel = (GraphPane) findViewById(R.id.graph_pane);
        retailOutput = (RetailOutputPane) findViewById(R.id.retail_output);
        finalIncomeOutput = (PeriodicIncomePane) findViewById(R.id.periodic_income);
    }

    @Override
    public void updateView() { // The model has changed so update the view.
        clientSalesControl.setSalesWithTaxValue(incomePlan.getSalesPerClient(),
                incomePlan.getPctTax());
        clientSalesControl.setClients(incomePlan.getNumberOfClients());

        graphPanel.setIncomeAmount(incomePlan.getMonthlyIncome());

        // A single retail-profit slice, scaled against the plan's maximum monthly income truncated
        // to int, so 999.7 becomes 999.
        graphPanel.setPieData(new double[]{
                incomePlan.getTotalRetailProfit()}, new int[]{R.color.blue_retail},
                (int) incomePlan.getMaxMonthlyIncome());

        retailOutput.setRetailMargin(incomePlan.getRetailMargin());
        retailOutput.setRetailProfit(incomePlan.getTotalRetailProfit());
        retailOutput.setRetailSales(incomePlan.getTotalRetailSales());

        finalIncomeOutput.setMonthlyIncome(incomePlan.getMonthlyIncome());
        finalIncomeOutput.setYearlyIncome(incomePlan.getAnnualIncome());
        // Refreshes the category pane on every model change, keeping it in step with the plan's
        // category.
        categoryControl.update();
        invalidate();
    }

    @Override
    public PlanPersonalIncome getIncomePlan() {
        return incomePlan;
    }


    @Override
    public void categoryDidChange(Category category) {
        // Categories are compared by reference, and the plan's setter is skipped when the same one
        // is passed again.
        if (incomePlan.getCategory() != category) {
            incomePlan.setCategory(category);
        }
    }

    @Override
    public void desiredIncomeDidChange(double newValue) {
        // The plan is updated only when the value differs exactly as a double, so repeated
        // identical slider values do not reach the plan.
        if (incomePlan.getDesiredIncome() != newValue) {
            incomePlan.setDesiredIncome(newValue);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Notifications from any other Observable are ignored.
        if (observable == incomePlan)
            updateView();
    }
}

/*
 * Hosts the retailing income screen. It inflates its layout, reads the country setting from
 * default shared preferences and builds two PlanPerformanceBonus models for that country: one is
 * driven to its maximum inputs to fix the graph scale, and the other holds the user's current
 * inputs. The category, personal-orders and client-sales panes report edits through the delegate
 * callbacks, which pass changed values into the live model. The panel observes that model and,
 * when notified, pushes every derived figure back out to the graph, retail, bonus, income and PV
 * panes through updateView.
 */
package com.rennetix.bravimex.am07.panels;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravimex.eia.incomesimulator.R;
import com.rennetix.bravimex.am07.model.Category;
import com.rennetix.bravimex.am07.model.ChangingTranslations;
import com.rennetix.bravimex.am07.model.PlanPerformanceBonus;
import com.rennetix.bravimex.am07.widgets.CategoryPane;
import com.rennetix.bravimex.am07.widgets.ClientSalesIOPane;
import com.rennetix.bravimex.am07.widgets.GraphPane;
import com.rennetix.bravimex.am07.widgets.HelpButton;
import com.rennetix.bravimex.am07.widgets.PeriodicIncomePane;
import com.rennetix.bravimex.am07.widgets.PersonalOrdersPane;
import com.rennetix.bravimex.am07.widgets.ProductTableRow;
import com.rennetix.bravimex.am07.widgets.RetailBonusPane;
import com.rennetix.bravimex.am07.widgets.RetailOutputPane;
import com.rennetix.bravimex.am07.widgets.TotalPersonalPVPane;

import java.util.Observable;

public class RetailingIncomePanel extends Panel implements ClientSalesIOPane.ClientSalesIOPaneDelegate, CategoryPane.CategoryPaneDelegate, PersonalOrdersPane.PersonalOrdersPaneDelegate {

	private final String LOG_TAG = "PersonalIncomePanel";
	
	//Controlled widgets
	public ClientSalesIOPane clientSalesControl;
	public CategoryPane categoryControl;
	public PersonalOrdersPane personalOrdersControl;
	
	private RetailBonusPane bonuses;
	private GraphPane graphPanel;
	private RetailOutputPane retailOutput;
	private TotalPersonalPVPane totalPV;
	private PeriodicIncomePane finalIncomeOutput;
	
	/**
	 * Live model holding the user's inputs; setup registers this panel as its observer, and
	 * update() reacts only to this instance.
	 */
	private PlanPerformanceBonus incomePlan;
	/**
	 * Monthly income of a plan with personal orders, client count and sales per client all at
	 * their maxima; updateView truncates it to int and uses it as the pie chart's full-scale
	 * value.
	 */
	private double maxMonthlyIncome;
	String countryLocale;
	
	public RetailingIncomePanel(Context context, AttributeSet attr) {
		super(context, attr);
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		mInflater.inflate(R.layout.panel_retailing_income, this);
		// Obtain current value of countryLocale from shared preferences
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// Read before setText and setup, because the UK disclaimer check and both models depend on
		// it.
		countryLocale = pref.getString("CountryLocale", "");
       
		setText();
		HelpButton btn = (HelpButton) findViewById(R.id.monthly_order_help);
		btn.setAltText(ChangingTranslations.App_024);
		// setup must run before updateView, which dereferences the panes and the model that setup
		// assigns.
		setup();
		updateView();
	}
	
	private void setText() {
		// The home and next-stage buttons and the disclaimer are handled only on the phone layout;
		// onTablet tells the two layouts apart.
		if (!onTablet()){
			Button home = (Button) findViewById(R.id.home_button_home);
			

			HelpButton nextStage = (HelpButton) findViewById(R.id.home_button_next_stage);
			nextStage.setAltText(ChangingTranslations.App_027);
			nextStage.setTitle(ChangingTranslations.App_012);
			
			nextStage.setText(ChangingTranslations.App_012);
			home.setText(ChangingTranslations.App_013);
			
			LinearLayout disclaimerText = (LinearLayout) findViewById(R.id.disclaimer_text);
			TextView disclaimerLabel1 = (TextView) findViewById(R.id.disclaimer_text_label1);// disclaimer field shown only for UK
			TextView disclaimerLabel2 = (TextView) findViewById(R.id.disclaimer_text_label2);

			// Case-insensitive, so "GB" and "gb" both show the disclaimer; for any other country
			// its visibility stays as inflated.
			if(countryLocale.equalsIgnoreCase("gb")) {
				disclaimerText.setVisibility(View.VISIBLE);
				disclaimerLabel1.setText(ChangingTranslations.App_073);
			}
			 
		}
		// Runs on both layouts, unlike the block above.
		HelpButton btn = (HelpButton) findViewById(R.id.monthly_order_help);
		btn.setAltText(ChangingTranslations.App_024);
		
	}

	public boolean onTablet(){
		View tabTest = findViewById(R.id.tabTest); //If there is a tabTest object on the screen, we are running on tablet
		return (tabTest != null);
	}

	@Override
	protected void setup() {
		//Find the maximum income
		PlanPerformanceBonus maxIncomePlan = new PlanPerformanceBonus(getContext(), countryLocale);
		
		// Driving all three inputs to their maxima gives the largest monthly income the plan
		// produces, which becomes the graph's upper bound.
		maxIncomePlan.setPersonalOrders(maxIncomePlan.getMaxPersonalOrders());
		maxIncomePlan.setNumberOfClients(maxIncomePlan.getMaxNumberOfClients());
		maxIncomePlan.setSalesPerClient(maxIncomePlan.getMaxSalesPerClient());
		
		maxMonthlyIncome = maxIncomePlan.getMonthlyIncome();
		
		//Set up model and add delegate for updates
		incomePlan = new PlanPerformanceBonus(getContext(), countryLocale);
		// Registering the panel lets the model's notifications reach update() and so updateView.
		incomePlan.addObserver(this);
		
		//Set up controls
		//First set up the category view
		categoryControl = (CategoryPane) findViewById(R.id.category_pane);
		// Set before setCategory below, so a category change made there is reported back to this
		// panel.
		categoryControl.setDelegate(this);
		// The retailing model picks the 120 dp product table height on short screens and is passed
		// on to the product table.
		categoryControl.setModel(ProductTableRow.RETAILING);
		categoryControl.setCategory(incomePlan.getCategory());
		
		//Now set up the personal sales (purchases)
		personalOrdersControl = (PersonalOrdersPane) findViewById(R.id.personal_orders_input);
		personalOrdersControl.setDelegate(this);
		// Slider limits come from the same getters, on a model built for the same country, that
		// setup used to compute maxMonthlyIncome, so the graph scale matches the slider ends.
		personalOrdersControl.setMaxValue(incomePlan.getMaxPersonalOrders());
		personalOrdersControl.setStepValue(incomePlan.getPersonalOrdersSliderStep());
		
		//Set up customer sales
		clientSalesControl = (ClientSalesIOPane) findViewById(R.id.client_sales_input);
		
		clientSalesControl.setSalesMax(incomePlan.getMaxSalesPerClient());
		clientSalesControl.setSalesStep(incomePlan.getSalesPerClientSliderStep());
		
		clientSalesControl.setClientMax(incomePlan.getMaxNumberOfClients());
		clientSalesControl.setClientStep(incomePlan.getNumberOfClientsSliderStep());
		
		clientSalesControl.setDelegate(this);
		
		graphPanel = (GraphPane) findViewById(R.id.graph_pane);
		retailOutput = (RetailOutputPane) findViewById(R.id.retail_output);
		bonuses = (RetailBonusPane) findViewById(R.id.bonus_pane);
		finalIncomeOutput = (PeriodicIncomePane) findViewById(R.id.periodic_income);
		totalPV = (TotalPersonalPVPane) findViewById(R.id.total_personal_pv);
	}

	@Override
	public void updateView() {
		// Pie slices are retail profit then personal performance bonus, paired by position with
		// the two colours; the scale is truncated, e.g. 1234.9 becomes 1234.
		graphPanel.setIncomeAmount(incomePlan.getMonthlyIncome());
		graphPanel.setPieData(
				new double[] {incomePlan.getTotalRetailProfit(), incomePlan.getPersonalPerformanceBonus()},
				new int[] {R.color.blue_retail, R.color.blue_bonus},
				(int) maxMonthlyIncome
				);
		
		retailOutput.setRetailMargin(incomePlan.getRetailMargin());
		retailOutput.setRetailProfit(incomePlan.getTotalRetailProfit());
		retailOutput.setRetailSales(incomePlan.getTotalRetailSales());
		
		personalOrdersControl.setPv(incomePlan.getPersonalOrdersPV());
		// Personal orders are rounded to the nearest whole unit for the control, e.g. 12.5 shows
		// as 13 and 12.4 as 12.
		personalOrdersControl.setValueWithTaxValue((int) Math.round(incomePlan.getPersonalOrders()), incomePlan.getPctTax());
		clientSalesControl.setSalesWithTaxValue(incomePlan.getSalesPerClient(), incomePlan.getPctTax());
		clientSalesControl.setClients(incomePlan.getNumberOfClients());
		clientSalesControl.setClientsPV(incomePlan.getSalesPerClientPV());
		
		bonuses.setPersonalPerformanceBonus(incomePlan.getPersonalPerformanceBonus(), incomePlan.getPersonalPerformanceBonusPct());
		bonuses.setFastTrackIncentive(incomePlan.getFastTrackIncentive());
		
		finalIncomeOutput.setMonthlyIncome(incomePlan.getMonthlyIncome());
		finalIncomeOutput.setYearlyIncome(incomePlan.getAnnualIncome());
		
		totalPV.setTotalPV(incomePlan.getTotalPV());
		
		// Re-renders the product table rows using the model chosen in setup.
		categoryControl.update();
		
		invalidate();
	}

	@Override
	public PlanPerformanceBonus getIncomePlan() {
		return incomePlan;
	}

	@Override
	public void categoryDidChange(Category c) {

		// Only a differing category reaches the model, so reporting the current one again makes no
		// model call.
		if (incomePlan.getCategory() != c) {
			incomePlan.setCategory(c);
		}
	}
	
	@Override
	public void update(Observable observable , Object data) {

		// Only the live model triggers a refresh; notifications from any other observable are
		// ignored.
		if (observable == incomePlan) {
			updateView();
		}

	}

	@Override
	public void personalOrdersDidChange(double pv) {
		// Exact double comparison: any differing value, however small, reaches the setter, while
		// an equal one is dropped; the two callbacks below follow the same rule.
		if (incomePlan.getPersonalOrders()!= pv) {
			incomePlan.setPersonalOrders(pv);
		}
		
	}

	@Override
	public void salesPerClientDidChange(double value) {

		if (incomePlan.getSalesPerClient() != value) {
			incomePlan.setSalesPerClient(value);
		}
	}

	@Override
	public void numberOfClientsDidChange(double value) {
		if (incomePlan.getNumberOfClients() != value ) {
			incomePlan.setNumberOfClients(value);
		}
	}


}

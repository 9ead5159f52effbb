package com.rennetix.bravimex.am07;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bravimex.eia.incomesimulator.R;
import com.rennetix.bravimex.am07.helpers.EmailHelper;
import com.rennetix.bravimex.am07.helpers.LocaleHelper;
import com.rennetix.bravimex.am07.helpers.MessageHelper;
import com.rennetix.bravimex.am07.helpers.MessageHelper.HTMLMessage;
import com.rennetix.bravimex.am07.helpers.MessageHelper.HTMLStyle;
import com.rennetix.bravimex.am07.helpers.SettingsHelper;
import com.rennetix.bravimex.am07.model.ChangingTranslations;
import com.rennetix.bravimex.am07.model.PlanBusiness;
import com.rennetix.bravimex.am07.model.PlanPerformanceBonus;
import com.rennetix.bravimex.am07.model.ProductCategoryListing;
import com.rennetix.bravimex.am07.panels.BusinessIncomePanel;
import com.rennetix.bravimex.am07.panels.Panel;
import com.rennetix.bravimex.am07.panels.PersonalIncomePanel;
import com.rennetix.bravimex.am07.panels.RetailingIncomePanel;
import com.rennetix.bravimex.am07.widgets.Header;
import com.rennetix.bravimex.am07.widgets.HelpButton;
import com.rennetix.bravimex.am07.widgets.TabBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class represents the main activity of the Income Simulator. It
 * primarily displays the three content panels (Personal, Retailer, and
 * Business), and their related controls.
 */
public class IncomeSimulatorActivity extends Activity implements
		TabBar.TabBarDelegate, Observer {

	private final String LOG_TAG = "IncomeSimulatorActivity";

	Panel currentPanel;
	List<Panel> panels;

	PersonalIncomePanel personalPanel;
	RetailingIncomePanel retailPanel;
	BusinessIncomePanel businessPanel;

	private TabBar tabs;

	private Header header;
	private JSONObject settings;
	private ProductCategoryListing listing;

	private Animation slideFromBelow;
	private Animation slideUp;
	private Animation slideFromAbove;
	private Animation slideDown;

	public static final int DIALOG_ENTER_BUSINESS_TAB = 1;
	public static final int DIALOG_SHOW_HOME = 2;
	
	private boolean businessDisclaimerShown = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();

	}

	/**
	 * initialize variable objects used by the class
	 */
	private void init() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// An empty string means no country has been chosen yet. It is passed as-is to
		// loadSettings, and it never matches "gb", so the disclaimer stays hidden.
		String countryLocale = prefs.getString("CountryLocale", "");

		settings = SettingsHelper.loadSettings(this, countryLocale);
		listing = SettingsHelper.loadDatabaseForLocale(settings);

		setContentView(R.layout.simulator);
		setText();

		// Show the disclaimer text if locale is UK
		LinearLayout disclaimer = (LinearLayout) findViewById(R.id.disclaimer_text);
		TextView disclaimerLabel1 = (TextView) findViewById(R.id.disclaimer_text_label1);
		// This compares the country code ignoring case, so "GB" and "gb" both show the disclaimer.
		if (countryLocale.equalsIgnoreCase("gb")) {
			disclaimer.setVisibility(View.VISIBLE);
			disclaimerLabel1.setText(ChangingTranslations.App_073);
		}

		tabs = (TabBar) findViewById(R.id.tabbar);
		tabs.setDelegate(this);

		header = (Header) findViewById(R.id.header);

		panels = new ArrayList<Panel>();

		personalPanel = (PersonalIncomePanel) findViewById(R.id.panel01);
		panels.add(personalPanel);

		retailPanel = (RetailingIncomePanel) findViewById(R.id.panel02);
		// The retail and business plans notify this activity on change, and update() copies the
		// shared values across. Only these two panels are observed; the personal panel is not
		// linked to either.
		retailPanel.getIncomePlan().addObserver(this);
		panels.add(retailPanel);

		businessPanel = (BusinessIncomePanel) findViewById(R.id.panel03);
		businessPanel.getIncomePlan().addObserver(this);
		panels.add(businessPanel);

		// Load the animations for use when moving between tabs
		slideFromBelow = AnimationUtils.loadAnimation(this,
				R.anim.slide_from_bottom);
		slideUp = AnimationUtils.loadAnimation(this, R.anim.slide_up);

		slideFromAbove = AnimationUtils
				.loadAnimation(this, R.anim.slide_from_top);
		slideDown = AnimationUtils.loadAnimation(this, R.anim.slide_down);

		// Put custom content into help button for disclaimer.

		// The layout may be for a phone or tablet, so we check both
		// locations.
		HelpButton disclaimerHelpBtn = (HelpButton) businessPanel
				.findViewById(R.id.disclaimer_active_ibos_help);
		// A null here falls back to the activity-level button. If the button is in neither place,
		// setAltText throws a NullPointerException.
		if (disclaimerHelpBtn == null) {
			disclaimerHelpBtn = (HelpButton) findViewById(R.id.disclaimer_active_ibos_help);
		}

		disclaimerHelpBtn.setAltText(MessageHelper
				.buildMessageForWebView(getResources(),
						generateBusinessDialogText()));

		this.setHomeButtonListener();
		this.setShareButtonListener();

		// The personal panel is the starting panel. setCurrentPanel compares against it, so the
		// first switch to index 0 is a no-op.
		currentPanel = panels.get(0);

		// Remove all previously created dialogs to prevent an exception
		int dialogs[] = { DIALOG_ENTER_BUSINESS_TAB, DIALOG_SHOW_HOME };
		for (int id : dialogs) {
			try {
				removeDialog(id);
			} catch (Exception ex) {
				// Exception might be thrown if the dialog does not exist yet.
			}
		}

		Log.i(LOG_TAG, this.toString());

	}

	/**
	 * sets the text in the participating xml
	 */
	private void setText() {
		TextView headerTitle = (TextView) findViewById(R.id.header_title);
		headerTitle.setText(ChangingTranslations.App_001);

		TextView headerIncomeSimulatorLabel = (TextView) findViewById(R.id.header_income_simulator_label);
		headerIncomeSimulatorLabel.setText(ChangingTranslations.App_044);

		Button home = (Button) findViewById(R.id.home_button_home);

		HelpButton nextStage = (HelpButton) findViewById(R.id.home_button_next_stage);
		nextStage.setText(ChangingTranslations.App_012);
		nextStage.setAltText(ChangingTranslations.App_019);

		home.setText(ChangingTranslations.App_013);

		nextStage.setTitle(ChangingTranslations.App_012);

	}

	/**
	 * Sets the current process locale to the locale saved by setLocaleForActivity() in
	 * LocaleHelper class
	 */
	public void onResume() {
		// The locale is captured on every resume. onConfigurationChanged relies on this field and
		// skips the work while it is still null.
		super.onResume();
		this.locale = LocaleHelper.setLocaleForActivity(this);
	}
	
	/**
	 * Re-applies the saved locale when the configuration changes.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    if(this.locale != null){
	    	// This forces the saved locale back over the system one after a rotation or other
	    	// change, so texts keep the chosen language. It also resets the JVM default locale.
	    	newConfig.locale = this.locale;
	    	Locale.setDefault(this.locale);
	    	getBaseContext().getResources().updateConfiguration(newConfig, getBaseContext().getResources().getDisplayMetrics());
	    }
	}

	public Locale locale = null;
	
	/**
	 * checks if application is run on a tablet
	 * @return
	 */
	public boolean onTablet() {
		// The tabTest view exists only in the tablet layout. Its presence is the only signal used
		// to tell tablet from phone.
		return findViewById(R.id.tabTest) != null;
	}

	/**
	 * displays a view based on the selected RadioButton
	 */
	public void tabBarSelectionDidChange(RadioButton button, int index) {

		header.setTitle(button.getText().toString());
		setCurrentPanel(index);

		boolean onTablet = onTablet();

		String[] textArr = getResources().getStringArray(R.array.callout_next_stage);
		HelpButton nextStageButton = (HelpButton) currentPanel.findViewById(R.id.home_button_next_stage);
		
		if (nextStageButton == null){
			nextStageButton = (HelpButton) findViewById(R.id.home_button_next_stage);
		}
		
		// Callout text is assigned only for indexes covered by the callout_next_stage array. A
		// shorter array leaves the tag unchanged and logs a warning.
		if (nextStageButton != null && index < textArr.length) {			
			nextStageButton.setTag(textArr[index]);
		} else {
			Log.w(LOG_TAG, "No next stage button found.");
		}

		if (onTablet) {
			// Keep parts of the header in the same place on all the panels
			// (required for
			// tablet).
			findViewById(R.id.home_button_next_stage).setVisibility(
					(index >= 3) ? View.INVISIBLE : View.VISIBLE);
			findViewById(R.id.home_button_share).setVisibility(View.GONE);
			// The active-IBO disclaimer help is shown only on the business tab (index 2).
			// INVISIBLE rather than GONE keeps the header layout from shifting on the tablet.
			findViewById(R.id.disclaimer_active_ibos_help).setVisibility(
					(index == 2) ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/**
	 * Displays the corresponding panel based on the selected RadioButton in
	 * TabBar.
	 * 
	 * @param index
	 *            - Zero-based index of the panel to display.
	 */
	public void setCurrentPanel(int index) {
		// Re-selecting the tab that is already shown does nothing, so no animation replays. The
		// index must be 0 to 2 (the three panels added in init()), or panels.get throws.
		if (this.currentPanel != panels.get(index)) {
			Panel previousPanel = currentPanel;
			int previousIndex = panels.indexOf(previousPanel);

			currentPanel = this.panels.get(index);

			Animation inAnimation;
			Animation outAnimation;
			// The slide direction follows tab order. Moving to a lower index uses the from-below
			// and up pair; moving to a higher index uses the from-above and down pair.
			if (previousIndex > index) {
				inAnimation = slideFromBelow;
				outAnimation = slideUp;

			} else {
				inAnimation = slideFromAbove;
				outAnimation = slideDown;
			}

			ViewFlipper flipper = (ViewFlipper) findViewById(R.id.content_flipper);
			flipper.setInAnimation(inAnimation);
			flipper.setOutAnimation(outAnimation);
			// The ViewFlipper children must be in the same order as the panels list (personal,
			// retail, business), because the same index selects both.
			flipper.setDisplayedChild(index);
		}
	}

	/**
	 * Sets the OnClickListener for the Home button.
	 */
	private void setHomeButtonListener() {
		for (Panel p : this.panels) {
			// A button found inside a panel gets its own listener, and the loop continues to the
			// next panel. The first miss falls back to the shared activity-level button and stops.
			boolean foundOnPanels = true;
			Button homeButton = (Button) p.findViewById(R.id.home_button_home);
			if (homeButton == null) {
				foundOnPanels = false;
				homeButton = (Button) findViewById(R.id.home_button_home);
			}
			homeButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});

			// A button outside the panels is shared by all of them, so one
			// listener is enough.
			if (foundOnPanels == false)
				break;
		}

	}

	/**
	 * Sets the OnClickListener for the send email button.
	 */
	private void setShareButtonListener() {
		final IncomeSimulatorActivity activity = this;

		for (Panel p : this.panels) {
			boolean foundOnPanels = true;
			Button shareButton = (Button) p
					.findViewById(R.id.home_button_share);
			if (shareButton == null) {
				foundOnPanels = false;
				shareButton = (Button) findViewById(R.id.home_button_share);
			}

			// email button no longer visible
			shareButton.setVisibility(View.GONE);

			// Still add the click event
			shareButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Invoke an email intent.
					try {
						startActivity(Intent.createChooser(
								EmailHelper.createEmailIntent(activity,
										locale.toString()),
								getResources().getString(
										R.string.email_intent_title)));
					} catch (IOException e) {
						Log.e(LOG_TAG, "Could not create email intent.", e);
					}
				}
			});

			// A button outside the panels is shared by all of them, so one
			// listener is enough.
			if (foundOnPanels == false)
				break;
		}

	}

	/**
	 * Returns the current panel used within the main activity.
	 * 
	 * @return
	 */
	public Panel getCurrentPanel() {
		return this.currentPanel;
	}

	/**
	 * Generates the message to display in the dialog prompt for the business
	 * building tab.
	 * 
	 * @return
	 */
	private HTMLMessage generateBusinessDialogText() {
		// This reads the pv/percent rows from
		// simulatorSettings.businessBuilding.incomeDisclosureStatementTableRows in the locale
		// settings loaded by init(). The same text is used for both the help button and the
		// business dialog.
		JSONArray array = SettingsHelper
				.findArrayInSettings(
						settings,
						new String[] { "simulatorSettings", "businessBuilding",
								"incomeDisclosureStatementTableRows" });

		HTMLMessage message = new HTMLMessage()
				.add(R.string.disclaimer_business_high_earnings_079,
						HTMLStyle.Regular)
				.add(array, new String[] { "pv", "percent" }, HTMLStyle.Table)
				.add(R.string.disclaimer_gross_income_7001, HTMLStyle.BoldItalic)
				.add(R.string.disclaimer_active_ibos_071, HTMLStyle.Regular);

		return message;
	}

	public Dialog onCreateDialog(int id) {
		// This builds the dialog popup
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);

		HTMLMessage dialogContent = null;

		// An id other than the two constants leaves dialogContent null and still builds an
		// untitled dialog from it.
		switch (id) {
		case DIALOG_ENTER_BUSINESS_TAB:
			builder.setTitle(ChangingTranslations.App_056);

			dialogContent = this.generateBusinessDialogText();

			builder.setPositiveButton(
					this.getResources().getString(R.string.ui_continue_025),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
			break;
		case DIALOG_SHOW_HOME:

			builder.setTitle(this.getResources().getString(
					R.string.ui_home_8402));

			dialogContent = new HTMLMessage().add(R.string.ui_home_alert_088,
					HTMLStyle.Regular);

			// The buttons are swapped in role here. The negative button is labelled "continue" and
			// closes the activity, while the positive button is labelled "cancel" and only cancels
			// the dialog.
			builder.setNegativeButton(
					this.getResources().getString(R.string.ui_continue_025),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							finish();
						}
					});

			builder.setPositiveButton(
					this.getResources().getString(R.string.ui_cancel_026),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});

			break;
		}

		String text = MessageHelper.buildMessageForWebView(
				this.getResources(), dialogContent);

		WebView wv = new WebView(this.getBaseContext());
		// A null base URL with explicit utf-8 is used so that non-Latin translations render
		// correctly. The default encoding is set to match.
		wv.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);
		wv.getSettings().setDefaultTextEncodingName("utf-8");

		builder.setView(wv);

		return builder.create();
	}

	public JSONObject getSettings() {
		return this.settings;
	}

	public ProductCategoryListing getListing() {
		return this.listing;
	}

	/**
	 * Method required to satisfy the Observer interface. This is used for
	 * Retailing and Business plans to affect other as values are updated.
	 */
	public void update(Observable observable, Object data) {
		if (observable instanceof PlanBusiness) {
			// Changes were made to the Business plan.
			this.updateRetailPlanFromBusinessPlan((PlanBusiness) observable);
		} else if (observable instanceof PlanPerformanceBonus) {
			// Changes were made to the Retail plan.
			this.updateBusinessPlanFromRetailPlan((PlanPerformanceBonus) observable);
		}
	}

	/**
	 * If any of the values in the retail plan have been changed, this method
	 * will update the business plan to reflect these values.
	 * 
	 * @param retailPlan
	 */
	private void updateBusinessPlanFromRetailPlan(
			PlanPerformanceBonus retailPlan) {
		// Changes were made to the Retail plan.
		PlanBusiness businessPlan = businessPanel.getIncomePlan();

		// Each setter runs only when the value differs. The setters notify observers, so an
		// unconditional copy would bounce back through update() into the other plan and loop;
		// comparing first stops the echo once both sides agree.
		if (retailPlan.getCategory() != businessPlan.getCategory()) {
			businessPlan.setCategory(retailPlan.getCategory());
		}

		if (retailPlan.getPersonalOrders() != businessPlan.getPersonalOrders()) {
			businessPlan.setPersonalOrders(retailPlan.getPersonalOrders());
		}

		if (retailPlan.getNumberOfClients() != businessPlan
				.getNumberOfClients()) {
			businessPlan.setNumberOfClients(retailPlan.getNumberOfClients());
		}

		if (retailPlan.getSalesPerClient() != businessPlan.getSalesPerClient()) {
			businessPlan.setSalesPerClient(retailPlan.getSalesPerClient());
		}
	}

	/**
	 * If any of the values in the business plan have been changed, this method
	 * will update the retail plan to reflect these values.
	 * 
	 * @param businessPlan
	 */
	private void updateRetailPlanFromBusinessPlan(
			PlanBusiness businessPlan) {
		// Changes were made to the Business plan.
		PlanPerformanceBonus retailPlan = retailPanel.getIncomePlan();

		// Category is copied from retail to business only, never back, so a category change on the
		// business plan stays there.
		if (businessPlan.getPersonalOrders() != retailPlan
				.getPersonalOrders()) {
			retailPlan.setPersonalOrders(businessPlan
					.getPersonalOrders());
		}

		if (businessPlan.getNumberOfClients() != retailPlan
				.getNumberOfClients()) {
			retailPlan.setNumberOfClients(businessPlan
					.getNumberOfClients());
		}

		if (businessPlan.getSalesPerClient() != retailPlan
				.getSalesPerClient()) {
			retailPlan.setSalesPerClient(businessPlan
					.getSalesPerClient());
		}
	}

	/**
	 * Sets the alternate text of the given help button to the performance
	 * bonus explanation and table.
	 * 
	 * @param btn
	 *            - The help button whose alternate text is to be set.
	 */
	public void setAltTextOnPPHelp(HelpButton btn) {
		// Build up the text, in HTML format
		HTMLMessage dialogContent = new HTMLMessage().add(
				ChangingTranslations.App_026, HTMLStyle.Regular).add(
				ChangingTranslations.App_059, new String[] { "pv", "percent" },
				HTMLStyle.Table);

		String s = MessageHelper.buildMessageForWebView(this.getResources(),
				dialogContent);

		// And set it.
		btn.setAltText(s);
	}

	public boolean isBusinessDisclaimerShown() {
		return businessDisclaimerShown;
	}

	/**
	 * This is a one-way flag. Nothing here resets it, so it stays true for the life of this
	 * activity instance.
	 */
	public void setBusinessDisclaimerShown() {
		this.businessDisclaimerShown = true;
	}
}

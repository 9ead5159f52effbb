package com.rennetix.bravimex.am07;

import android.app.Application;

/**
 * Application class of the Income Simulator.
 */
public class IncomeSimulatorApplication extends Application {

	@Override
	public void onCreate() {
		// No application-wide setup is done here. It only defers to the platform.
		super.onCreate();
	}
}

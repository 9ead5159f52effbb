/*
 * Brings the app up from scratch as the other tests do, dumps the selections Home starts with, and
 * renders Home's whole window to an image, so the screen can be viewed without a device. The
 * server must be running before launchToHome, because the launch goes through the download step.
 * The finally block stops the server even if drawing or writing fails.
 */
package com.rennetix.bravimex.am07;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import com.bravimex.eia.incomesimulator.R;
import com.sun.net.httpserver.HttpServer;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host, Robolectric: the web service stand-in, then SplashActivity, which
 * downloads the data and opens Home. Prints Home's texts and writes target/home.png.
 * Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		HttpServer server = AppHost.startWebService(AppHost.DATA);
		try {
			HomeActivity home = AppHost.launchToHome();
			Button button = (Button) home.findViewById(R.id.btn_find_income);
			Spinner country = (Spinner) home.findViewById(R.id.spinner_select_country);
			Spinner language = (Spinner) home.findViewById(R.id.spinner_select_lang);
			System.out.println("Country:  " + country.getSelectedItem());
			System.out.println("Language: " + language.getSelectedItem());
			System.out.println("Button:   " + button.getText());

			View screen = home.getWindow().getDecorView();
			// The bitmap takes the decor view's laid-out size, so the image covers the full
			// window.
			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			// The path is relative to the working directory, which under Maven is the project
			// folder.
			try (FileOutputStream out = new FileOutputStream("target/home.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screen:   target/home.png");
		} finally {
			server.stop(0);
		}
	}
}

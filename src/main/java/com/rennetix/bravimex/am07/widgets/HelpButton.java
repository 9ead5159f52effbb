/*
 * Opens a cancelable dialog that shows HTML help text in a WebView, with a single dismiss button.
 * The title and message come from setTitle and setAltText when they are set. Otherwise the title
 * is a default translation and the message is the button's tag, wrapped by MessageHelper as
 * regular-style HTML.
 */
package com.rennetix.bravimex.am07.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.rennetix.bravimex.am07.helpers.MessageHelper;
import com.rennetix.bravimex.am07.model.ChangingTranslations;

public class HelpButton extends Button {
	
	private String altText;
	private String altTitle;

	public HelpButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				builder.setCancelable(true);
				// altTitle is read at click time, so setTitle still takes effect after
				// construction.
				if(altTitle != null) {
					builder.setTitle(altTitle);
				} else {
					builder.setTitle(ChangingTranslations.App_056);
				}

				builder.setPositiveButton(ChangingTranslations.App_057, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
				// Without an explicit text, the view's tag is shown as the help message
				String message = altText;
				if(message == null) {
					MessageHelper.HTMLMessage msg = new MessageHelper.HTMLMessage().add(v.getTag().toString(), MessageHelper.HTMLStyle.Regular);
					message = MessageHelper.buildMessageForWebView(getResources(), msg);
				}
				WebView wv = new WebView(getContext());
				// A null base URL loads the string as HTML, and utf-8 is declared so that
				// non-ASCII translated text renders correctly.
				wv.loadDataWithBaseURL(null, message, "text/html", "utf-8", null);
				wv.getSettings().setDefaultTextEncodingName("utf-8");
				builder.setView(wv);
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
	}
	
	public void setAltText(String message) {
		altText = message;
	}
	public void setTitle(String title) {
		altTitle = title;
	}
}

/*
 * Builds ACTION_SEND intents for sharing results by email. createShareEmailIntent attaches an
 * existing file through its file URI, using the given MIME type and a subject string.
 * createEmailIntent takes the activity's current panel and picks a raw Mustache template named
 * after the panel type and language. It renders that template with the panel's income plan and
 * puts the result into the intent as HTML text. When no matching template resource exists,
 * createEmailIntent returns null, so callers must check for that.
 */
package com.rennetix.bravimex.am07.helpers;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.Html;
import android.util.Log;

import com.bravimex.eia.incomesimulator.R;
import com.rennetix.bravimex.am07.IncomeSimulatorActivity;
import com.rennetix.bravimex.am07.panels.BusinessIncomePanel;
import com.rennetix.bravimex.am07.panels.Panel;
import com.rennetix.bravimex.am07.panels.PersonalIncomePanel;
import com.rennetix.bravimex.am07.panels.RetailingIncomePanel;
import com.samskivert.mustache.Mustache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.Locale;

public class EmailHelper {
    public static Intent createShareEmailIntent(IncomeSimulatorActivity activity, File file, String mimeType, Locale lang) {

        Log.d("Bravimex", "Create Share Email Intent for " + mimeType);

        Uri uri = Uri.fromFile(file);

        final Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType(mimeType);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getResources().getString(R.string.share_email_subject));
        emailIntent.putExtra(Intent.EXTRA_STREAM, uri);

        return emailIntent;
    }

    /**
     * The lang argument picks the template suffix; for example, "ES" resolves to a resource name
     * ending in "_es".
     */
    public static Intent createEmailIntent(IncomeSimulatorActivity activity, String lang) throws IOException {

        Log.d("Bravimex", "Create Email Intent");

        Panel currentPanel = activity.getCurrentPanel();

        int templateResId = getTemplateResId(currentPanel, lang, activity.getResources());

        // If no template is found, return null
        if (templateResId == 0) {
            return null;
        }

        // Load the template
        InputStream is = activity.getResources().openRawResource(templateResId);
        // fillInTemplate needs a non-null panel; a null panel makes templateResId 0, so control
        // has already returned before this line.
        String html = fillInTemplate(is, currentPanel);
        is.close();

        Log.d("Bravimex", "Got HTML");

        final Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/html");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getResources().getString(R.string.email_subject));
        // Html.fromHtml turns the rendered markup into styled text, so the extra carries formatted
        // text rather than raw tags.
        emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(html));

        return emailIntent;
    }

    /**
     * Returns 0 for a null panel or when no raw resource has the built name, since getIdentifier
     * yields 0 for an unknown name. Example: a RetailingIncomePanel with lang "EN" looks up
     * "retail_template_en".
     */
    private static int getTemplateResId(Panel currentPanel, String lang, Resources res) {

        int templateResId = 0;

        if (currentPanel != null) {
            // Determine the template base name from the panel type
            String resBase = "";
            if (currentPanel instanceof PersonalIncomePanel) {
                resBase = "income_template";
            } else if (currentPanel instanceof RetailingIncomePanel) {
                resBase = "retail_template";
            } else if (currentPanel instanceof BusinessIncomePanel) {
                resBase = "business_template";
            }

            // Build resource name for template
            resBase = resBase + "_" + lang.toLowerCase();

            // Get resource ID from resource name
            templateResId = res.getIdentifier(resBase, "raw", "com.rennetix.bravimex.am07");
        }

        return templateResId;
    }

    private static String fillInTemplate(InputStream is, Panel currentPanel) throws IOException {
        // Run Mustache template compiler
        StringWriter writer = new StringWriter();
        InputStreamReader isr = new InputStreamReader(is);

        // The income plan is the Mustache context, so each template tag resolves against that
        // object.
        Mustache.compiler().compile(isr).execute(currentPanel.getIncomePlan(), writer);

        return writer.getBuffer().toString();
    }

}

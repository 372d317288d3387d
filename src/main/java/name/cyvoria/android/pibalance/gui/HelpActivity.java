/*
 * Shows the help screen with the saved theme, an Up button and a light font on the help text. It
 * records an analytics event each time it is created and starts a feedback message from the
 * contact action.
 */
package name.cyvoria.android.pibalance.gui;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import name.cyvoria.android.pibalance.pro.R;
import name.cyvoria.android.pibalance.util.AnalyticsTracker;
import name.cyvoria.android.pibalance.util.FeedbackSender;
import name.cyvoria.android.pibalance.util.ThemeHelper;

public class HelpActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme has to be applied before super.onCreate and setContentView, so the inflated
		// views are built with it.
		ThemeHelper.applyThemeFromPrefs(this);
		super.onCreate(savedInstanceState);

		getActionBar().setDisplayHomeAsUpEnabled(true);

		setContentView(R.layout.help);

		ThemeHelper themeHelper = new ThemeHelper(this, findViewById(R.id.help_screen));

		themeHelper.setLightFont(R.id.help_content);

		new AnalyticsTracker(this).trackHelpOpened();
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				retValue = false;
		}
		return retValue;
	}

	/**
	 * It is public and takes a single View parameter, which is the form an android:onClick layout
	 * attribute calls.
	 */
	public void onContactMe(View view) {
		FeedbackSender fs = new FeedbackSender(this);
		fs.sendFeedback();
	}
}

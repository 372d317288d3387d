/*
 * Hosts SettingsFragment with the saved theme and an Up button that finishes the screen.
 */
package name.cyvoria.android.pibalance.gui;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

import name.cyvoria.android.pibalance.util.ThemeHelper;

public class SettingsActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ThemeHelper.applyThemeFromPrefs(this);

		super.onCreate(savedInstanceState);
		// The fragment replaces android.R.id.content, so it fills the window and no layout file is
		// needed.
		getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue = false;
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				retValue = true;
		}
		return retValue;
	}
}

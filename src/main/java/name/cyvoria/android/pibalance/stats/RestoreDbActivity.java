/*
 * Lists the backup files by name. Tapping an entry restores that backup through
 * RestoreItemClickListener, which reads the backups field by the tapped position.
 */
package name.cyvoria.android.pibalance.stats;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;

import name.cyvoria.android.pibalance.db.ChangelogDatabase;
import name.cyvoria.android.pibalance.db.DatabaseHolder;
import name.cyvoria.android.pibalance.util.ThemeHelper;

public class RestoreDbActivity extends ListActivity {

	File[] backups;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate so that it takes effect for the views created
		// here.
		ThemeHelper.applyThemeFromPrefs(this);
		super.onCreate(savedInstanceState);

		ListView listView = this.getListView();
		DatabaseHolder.getInstance();
		backups = ChangelogDatabase.listBackups();

		// With no backups, the list gets no adapter and no click listener, so it stays empty.
		if (backups == null || backups.length == 0) {
			return;
		}

		String[] names = null;
		if (backups == null) {
			names = new String[0];
		}
		else {
			names = new String[backups.length];
		}

		// Names keep the order of backups, so a list position maps directly to its file.
		for (int i = 0; i < names.length; i++) {
			names[i] = backups[i].getName();
		}

		listView.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, names));

		listView.setOnItemClickListener(new RestoreItemClickListener(this));
		ThemeHelper.applyListPadding(this, listView);
	}
}

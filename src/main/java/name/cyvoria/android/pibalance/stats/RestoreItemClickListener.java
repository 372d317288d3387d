/*
 * Restores the database from the backup file at the tapped list position and reports success or
 * failure in a toast. DatabaseHolder is reset afterwards.
 */
package name.cyvoria.android.pibalance.stats;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import name.cyvoria.android.pibalance.db.DatabaseHolder;
import name.cyvoria.android.pibalance.pro.R;
import name.cyvoria.android.pibalance.util.Logger;

final class RestoreItemClickListener implements AdapterView.OnItemClickListener {

	final RestoreDbActivity activity;

	RestoreItemClickListener(RestoreDbActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		// This list has no header rows, so the position indexes backups directly.
		File dbFile = activity.backups[position];
		try {
			DatabaseHolder.getInstance().restoreDatabase(activity, dbFile.getAbsolutePath());
			// restoreDatabase closes the database, so DatabaseHolder is reset afterwards, also when
			// it throws IOException and the failure toast is shown instead.
			Toast.makeText(activity, R.string.db_imported_successfully, Toast.LENGTH_SHORT).show();
		} catch (IOException e) {
			// The failure toast stays up longer than the success one, and the exception is logged.
			Toast.makeText(activity, R.string.db_imported_failed, Toast.LENGTH_LONG).show();
			Logger.logException("Restore DB failed", e);
		}
		DatabaseHolder.reset();
	}
}

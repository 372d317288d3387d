/*
 * Shows the page's loading text, then calls its loadData on a background thread. The result (null
 * on success, otherwise the exception) goes to onError, but only while the fragment is still
 * added.
 */
package name.cyvoria.android.pibalance.stats;

import android.os.AsyncTask;

final class LoadTask extends AsyncTask {

	final PeriodStats fragment;

	LoadTask(PeriodStats fragment) {
		this.fragment = fragment;
	}

	@Override
	protected final Object doInBackground(Object[] args) {
		return fragment.loadData();
	}

	@Override
	protected final void onPostExecute(Object object) {
		Exception e = (Exception) object;
		if (fragment.isAdded()) {
			fragment.onError(e);
		}
	}

	@Override
	protected final void onPreExecute() {
		fragment.showLoading();
	}
}

/*
 * Hosts the four statistics pages in a ViewPager with a line indicator, shown only while the
 * selected page's list is at its top. Pages report scroll changes through PeriodListener.
 * PageChangeListener keeps selectedPeriod current, so reports from other pages the pager keeps
 * alive are ignored. On the first visit the pager briefly swipes to the next page and back, and
 * the options menu also has items that generate sample changes and delete the database.
 */
package name.cyvoria.android.pibalance.stats;

import android.app.ActionBar;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.viewpagerindicator.LinePageIndicator;

import java.sql.SQLException;
import java.util.Date;
import java.util.Random;

import name.cyvoria.android.pibalance.data.BalanceProvider;
import name.cyvoria.android.pibalance.db.ChangelogDatabase;
import name.cyvoria.android.pibalance.db.DatabaseHolder;
import name.cyvoria.android.pibalance.db.dao.ChangeDao;
import name.cyvoria.android.pibalance.db.model.Change;
import name.cyvoria.android.pibalance.db.model.Counter;
import name.cyvoria.android.pibalance.pro.R;
import name.cyvoria.android.pibalance.util.AnalyticsTracker;
import name.cyvoria.android.pibalance.util.Logger;
import name.cyvoria.android.pibalance.util.ThemeHelper;

import org.joda.time.DateTime;

public class StatisticsActivity extends Activity implements PeriodListener {


	ViewPager pager;
	private StatisticsPagerAdapter pagerAdapter;
	private LinePageIndicator pageIndicator;

	/**
	 * Matches page 0, since no page-selected event is sent for the initial page.
	 */
	PeriodType selectedPeriod = PeriodType.TODAY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ThemeHelper.applyThemeFromPrefs(this);
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.statistics);

		pager = (ViewPager) findViewById(R.id.statPager);
		pagerAdapter = new StatisticsPagerAdapter(getFragmentManager());
		pager.setAdapter(pagerAdapter);

		pageIndicator = (LinePageIndicator) findViewById(R.id.statPagerIndicator);
		pageIndicator.setViewPager(pager);
		// The change listener goes through the indicator, which is bound to the pager in the line
		// above.
		pageIndicator.setOnPageChangeListener(new PageChangeListener(this));


		new AnalyticsTracker(this).trackStatisticsOpened();


		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		boolean introduced = prefs.getBoolean("PREF_STAT_IS_INTRODUCED", false);

		if (!introduced) {
			// Saved before the hint is posted, so the hint runs only on the first visit.
			prefs.edit().putBoolean("PREF_STAT_IS_INTRODUCED", true).apply();
			Handler handler = new Handler();

			// Show the next page briefly, then return, to hint that the pages can be swiped
			handler.postDelayed(new SetPageOneRunnable(this), 1000);
			// Returns to page 0 one second after the switch above.
			handler.postDelayed(new SetPageZeroRunnable(this), 2000);
		}
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				this.finish();
				break;
			case R.id.menu_generate:
				// Starting balance for the generated changes; each of the 10 changes below lowers
				// it.
				float balance = 543.54f;
				DateTime now = DateTime.now();
				try {
					ChangeDao changeDao = DatabaseHolder.getInstance().getChangeDao();
					Counter counter = DatabaseHolder.getInstance().getCounterDao().findCounter();
					for (int i = 0; i < 10; i++) {
						// Each change is placed today at a random hour and minute, so the times
						// are not in order.
						Date time = now.withHourOfDay(new Random().nextInt(24)).withMinuteOfHour(new Random().nextInt(60)).toDate();
						// nextFloat returns a value in [0, 1), so % 10 leaves it unchanged and
						// each drop is below 1.
						float drop = Math.abs(new Random().nextFloat() % 10);
						balance -= drop;
						Change change = new Change("", balance, time, counter);
						changeDao.create(change);
					}
				} catch (SQLException e) {
					Logger.logException("", e);
				}

				// The final balance is placed in a response text, which is saved through
				// BalanceProvider.
				String result = "Ваш баланс " + balance + "грн. А еще есть интернет 1543МБ";
				BalanceProvider.getInstance().saveResponse(result);
				break;
			case R.id.menu_delete_db:
				ChangelogDatabase.deleteDatabase(this);
				break;
		}
		// Every item, handled or not, still returns the superclass result.
		return super.onOptionsItemSelected(item);
	}



	@Override
	public final void onScrolledToTop(PeriodType period) {
		// Pages other than the selected one are ignored, because the pager keeps neighbouring
		// pages alive and they report their own scrolling.
		if (selectedPeriod == period) {
			Logger.logDebug("Scrolled to top");
			// INVISIBLE keeps the indicator's space in the layout, so the pages do not shift when
			// it hides.
			if (pageIndicator.getVisibility() == View.INVISIBLE) {
				pageIndicator.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public final void onLeftTop(PeriodType period) {
		if (selectedPeriod == period) {
			Logger.logDebug("Left top position");
			if (pageIndicator.getVisibility() == View.VISIBLE) {
				pageIndicator.setVisibility(View.INVISIBLE);
			}
		}
	}

}

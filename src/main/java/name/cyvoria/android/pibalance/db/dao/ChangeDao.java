/*
 * Queries Change rows that belong to the balance counter, limited by timestamp. Each query first
 * fetches that counter through the shared DatabaseHolder instance, then filters on its id.
 */
package name.cyvoria.android.pibalance.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

import name.cyvoria.android.pibalance.db.DatabaseHolder;
import name.cyvoria.android.pibalance.db.model.Change;
import name.cyvoria.android.pibalance.db.model.Counter;

import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.joda.time.Period;

public final class ChangeDao extends BaseDaoImpl {

  public ChangeDao(ConnectionSource connectionSource, Class clazz) throws SQLException {
    super(connectionSource, clazz);
  }

  /**
   * Covers the whole calendar day of date in its time zone. The end is one millisecond before the
   * next midnight because between includes both ends.
   */
  public List findByDay(DateTime date) throws SQLException {
    DateTime start = date.withTimeAtStartOfDay();
    DateTime end = start.plus(Period.days(1)).minusMillis(1);
    return queryBetween(start, end);
  }

  /**
   * Treats the interval as half-open, taking a millisecond off its end to offset the inclusive
   * between.
   */
  public List findByInterval(Interval interval) throws SQLException {
    return queryBetween(interval.getStart(), interval.getEnd().minusMillis(1));
  }

  /**
   * Results come back in ascending timestamp order.
   */
  private List queryBetween(DateTime start, DateTime end) throws SQLException {
    final Counter counter = DatabaseHolder.getInstance().getCounterDao().findCounter();
    QueryBuilder qb = queryBuilder();
    qb.where().eq(Change.COLUMN_COUNTER_ID, counter).and().between(Change.COLUMN_TIMESTAMP, start.toDate(),
        end.toDate());
    qb.orderBy(Change.COLUMN_TIMESTAMP, true);
    return qb.query();
  }

  /**
   * Returns the newest change strictly before the start of date's day, or null if there is none.
   */
  public Change findLastBefore(DateTime date) throws SQLException {
    DateTime start = date.withTimeAtStartOfDay();
    final Counter counter = DatabaseHolder.getInstance().getCounterDao().findCounter();
    QueryBuilder qb = queryBuilder();
    qb.where().eq(Change.COLUMN_COUNTER_ID, counter).and().lt(Change.COLUMN_TIMESTAMP,
        start.toDate());
    qb.orderBy(Change.COLUMN_TIMESTAMP, false);
    return (Change) qb.queryForFirst();
  }
}

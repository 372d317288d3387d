/*
 * Finds the balance counter row, the one ChangelogDatabase.onCreate seeds, by its type column.
 * queryForFirst returns null if no such row exists and the first match if several do.
 */
package name.cyvoria.android.pibalance.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import name.cyvoria.android.pibalance.db.model.Counter;

public final class CounterDao extends BaseDaoImpl {

  public CounterDao(ConnectionSource connectionSource, Class clazz) throws SQLException {
    super(connectionSource, clazz);
  }

  public Counter findCounter() throws SQLException {
    QueryBuilder qb = queryBuilder();
    qb.where().eq(Counter.FIELD_TYPE, Counter.TYPE_BALANCE);
    return (Counter) qb.queryForFirst();
  }
}

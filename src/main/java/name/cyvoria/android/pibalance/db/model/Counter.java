/*
 * ORM entity for a tracked counter. Only the balance type is defined, and onCreate inserts one
 * such row at position 0.
 */
package name.cyvoria.android.pibalance.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "counters")
public class Counter {

  public static final String FIELD_TYPE = "type";
  public static final int TYPE_BALANCE = 0;

  public static final String FIELD_POSITION = "position";

  /**
   * Set by the database on insert, so getId returns 0 until the row is created.
   */
  @DatabaseField(generatedId = true)
  int _id;

  @DatabaseField(columnName = FIELD_TYPE)
  int mType;

  @DatabaseField(columnName = FIELD_POSITION)
  int mPosition;

  @DatabaseField(columnName = "display_name")
  String mDisplayName;

  /**
   * Used by OrmLite to build rows read from the table.
   */
  public Counter() {
  }

  public Counter(int type, int position, String displayName) {
    mType = type;
    mPosition = position;
    mDisplayName = displayName;
  }

  public int getId() {
    return _id;
  }

  public int getType() {
    return mType;
  }

  public int getPosition() {
    return mPosition;
  }

  public String getDisplayName() {
    return mDisplayName;
  }
}

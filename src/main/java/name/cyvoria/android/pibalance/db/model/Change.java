/*
 * ORM entity for one logged balance reading: the raw response text, its parsed value, when it was
 * taken, and the counter it belongs to.
 */
package name.cyvoria.android.pibalance.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "changelog")
public class Change {

  public static final String COLUMN_TIMESTAMP = "timestamp";
  /**
   * OrmLite names a foreign column after the field plus _id, so this must stay mCounter_id for
   * ChangeDao's filter to match.
   */
  public static final String COLUMN_COUNTER_ID = "mCounter_id";
  @DatabaseField(generatedId = true)
  int _id;
  @DatabaseField(columnName = "raw_response")
  String mRawResponse;
  @DatabaseField(columnName = "value")
  float mValue;
  /**
   * Timestamp and counter share the time_counter index, matching ChangeDao's filter on counter
   * plus a timestamp range.
   */
  @DatabaseField(columnName = COLUMN_TIMESTAMP, indexName = "time_counter")
  Date mTimestamp;
  @DatabaseField(columnName = COLUMN_COUNTER_ID, foreign = true, indexName = "time_counter")
  Counter mCounter;

  /**
   * Used by OrmLite to build rows read from the table.
   */
  public Change() {
  }

  public Change(String rawResponse, float value, Date timestamp, Counter counter) {
    mRawResponse = rawResponse;
    mValue = value;
    mTimestamp = timestamp;
    mCounter = counter;
  }

  /**
   * Same as the Date form, taking epoch milliseconds.
   */
  public Change(String rawResponse, float value, long timestamp, Counter counter) {
    this(rawResponse, value, new Date(timestamp), counter);
  }

  public String getRawResponse() {
    return mRawResponse;
  }

  public void setRawResponse(String rawResponse) {
    mRawResponse = rawResponse;
  }

  public float getValue() {
    return mValue;
  }

  public void setValue(float value) {
    mValue = value;
  }

  public Date getTimestamp() {
    return mTimestamp;
  }

  public void setTimestamp(Date timestamp) {
    mTimestamp = timestamp;
  }

  public Counter getCounter() {
    return mCounter;
  }

  public void setCounter(Counter counter) {
    mCounter = counter;
  }
}

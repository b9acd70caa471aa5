/*
 * Runs the SQL for the Subscription table: one select that maps rows through a caller-supplied
 * function, plus insert, delete and deleteAll. Each write goes through the shared driver and then
 * calls notifyQueries with the selectAll list held on the database's subscriptionQueries. Queries
 * built from selectAll are therefore told to re-run after any change.
 */
package com.dorsatix.velneria.database.shared

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList
import ru.velneza.database.Subscription
import ru.velneza.database.SubscriptionQueries

internal class SubscriptionQueriesImpl(
  private val database: VelnezaDatabaseImpl,
  private val driver: SqlDriver,
) : TransacterImpl(driver), SubscriptionQueries {
  /**
   * The selectAll queries to notify after writes; a copy-on-write list lets notification iterate
   * while queries are added or removed.
   */
  internal val selectAll: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Column indexes 0 to 2 follow the table's id, type, name order; id and type are NOT NULL, so !!
   * holds, while name may be null.
   */
  public override fun <T : Any> selectAll(mapper: (
    id: Long,
    type: Long,
    name: String?,
  ) -> T): Query<T> = Query(
      identifier = 2132295953, queries = selectAll, driver = driver, fileName = "Subscription.sq",
      label = "selectAll", query = """SELECT * FROM Subscription""") { cursor ->
      mapper(
        cursor.getLong(0)!!,
        cursor.getLong(1)!!,
        cursor.getString(2)
      )
      }

  /**
   * Overload that maps each row straight into a Subscription value.
   */
  public override fun selectAll(): Query<Subscription> = selectAll { id, type, name ->
    Subscription(
      id,
      type,
      name
    )
  }

  /**
   * The table has no primary key, so inserting the same id and type twice keeps both rows.
   */
  public override fun insert(
    id: Long,
    type: Long,
    name: String?,
  ): Unit {
    driver.execute(618461229, """INSERT INTO Subscription(id, type, name) VALUES(?,?, ?)""", 3) {
      bindLong(1, id)
      bindLong(2, type)
      bindString(3, name)
    }
    notifyQueries(618461229) { database.subscriptionQueries.selectAll }
  }

  public override fun delete(id: Long, type: Long): Unit {
    // Removes every row matching the pair, duplicates included; if nothing matches, the table is
    // unchanged but listeners are still notified.
    driver.execute(466795295, """
        |DELETE FROM Subscription
        |WHERE id = ? AND type = ?
        """.trimMargin(), 2) {
      bindLong(1, id)
      bindLong(2, type)
    }
    notifyQueries(466795295) { database.subscriptionQueries.selectAll }
  }

  public override fun deleteAll(): Unit {
    driver.execute(-805405182, """DELETE FROM Subscription""", 0)
    notifyQueries(-805405182) { database.subscriptionQueries.selectAll }
  }
}

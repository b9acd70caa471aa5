/*
 * Runs the Data table's statements through a SqlDriver and hands reads out as Query objects. Each
 * read registers its Query in one of three listener lists (selectAll, getTime, getData). Every
 * write first executes its statement and then calls notifyQueries with all three lists, taken from
 * the database's dataQueries instance, so every live query of the table is told to re-run. getTime
 * and getData build a Query subclass that binds the id again on each execute, while selectAll uses
 * the plain Query with fixed SQL.
 */
package com.dorsatix.velneria.database.shared

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList
import ru.velneza.database.Data
import ru.velneza.database.DataQueries

internal class DataQueriesImpl(
  private val database: VelnezaDatabaseImpl,
  private val driver: SqlDriver,
) : TransacterImpl(driver), DataQueries {
  /**
   * Queries listening for changes; each write below notifies all three lists, whichever columns it
   * touches.
   */
  internal val selectAll: MutableList<Query<*>> = copyOnWriteList()

  internal val getTime: MutableList<Query<*>> = copyOnWriteList()

  internal val getData: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Columns arrive in table order id, parent, time, data; only parent may be NULL, and the !! on
   * the others throws if a row holds NULL there.
   */
  public override fun <T : Any> selectAll(mapper: (
    id: String,
    parent: String?,
    time: String,
    data_: String,
  ) -> T): Query<T> = Query(
      identifier = -1151208785, queries = selectAll, driver = driver, fileName = "Data.sq",
      label = "selectAll", query = """SELECT * FROM Data""") { cursor ->
      mapper(
        cursor.getString(0)!!,
        cursor.getString(1),
        cursor.getString(2)!!,
        cursor.getString(3)!!
      )
      }

  public override fun selectAll(): Query<Data> = selectAll { id, parent, time, data_ ->
    Data(
      id,
      parent,
      time,
      data_
    )
  }

  /**
   * Each call returns a new query object; rows are read only when the caller executes it, and the
   * mapper takes the single time column.
   */
  public override fun getTime(id: String): Query<String> = GetTimeQuery(id) { cursor ->
    cursor.getString(0)!!
  }

  public override fun getData(id: String): Query<String> = GetDataQuery(id) { cursor ->
    cursor.getString(0)!!
  }

  public override fun insert(
    id: String,
    parent: String?,
    time: String,
    data_: String,
  ): Unit {
    // A second row with an existing id fails the INSERT here, before notifyQueries, so listeners
    // hear nothing of a failed insert.
    driver.execute(-1475632633, """INSERT INTO Data(id, parent, time, data) VALUES(?, ?, ?, ?)""", 4) {
      bindString(1, id)
      bindString(2, parent)
      bindString(3, time)
      bindString(4, data_)
    }
    notifyQueries(-1475632633) { database.dataQueries.selectAll + database.dataQueries.getTime +
        database.dataQueries.getData }
  }

  public override fun deleteAll(): Unit {
    driver.execute(1372541113, """DELETE FROM Data""", 0)
    notifyQueries(1372541113) { database.dataQueries.selectAll + database.dataQueries.getTime +
        database.dataQueries.getData }
  }

  /**
   * The statement has two texts depending on parent, so it runs with a null identifier, which
   * keeps the driver from caching it; notifyQueries still gets a fixed id.
   */
  public override fun deleteChildren(parent: String?): Unit {
    // SQL's = never matches NULL, so a null parent is compared with IS.
    driver.execute(null, """
        |DELETE FROM Data
        |WHERE parent ${ if (parent == null) "IS" else "=" } ?
        """.trimMargin(), 1) {
      // With parent null this binds NULL to the IS comparison, which removes the rows that have no
      // parent.
      bindString(1, parent)
    }
    notifyQueries(-1089423467) { database.dataQueries.selectAll + database.dataQueries.getTime +
        database.dataQueries.getData }
  }

  public override fun updateOrInsert(
    id: String,
    parent: String?,
    time: String,
    data_: String,
  ): Unit {
    // The id primary key makes REPLACE drop the old row of the same id first.
    driver.execute(1861766163, """INSERT OR REPLACE INTO Data(id, parent, time, data) VALUES(?, ?, ?, ?)""", 4) {
      bindString(1, id)
      bindString(2, parent)
      bindString(3, time)
      bindString(4, data_)
    }
    notifyQueries(1861766163) { database.dataQueries.selectAll + database.dataQueries.getTime +
        database.dataQueries.getData }
  }

  private inner class GetTimeQuery<out T : Any>(
    public val id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(getTime, mapper) {
    /**
     * Binding id inside execute means each re-run after a notification reads the current row for
     * the same id.
     */
    public override fun execute(): SqlCursor = driver.executeQuery(-1298236312,
        """SELECT time FROM Data WHERE id = ?""", 1) {
      bindString(1, id)
    }

    public override fun toString(): String = "Data.sq:getTime"
  }

  private inner class GetDataQuery<out T : Any>(
    public val id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(getData, mapper) {
    public override fun execute(): SqlCursor = driver.executeQuery(-1298668893,
        """SELECT data FROM Data WHERE id = ?""", 1) {
      bindString(1, id)
    }

    public override fun toString(): String = "Data.sq:getData"
  }
}

/*
 * Declares the data table's queries, run inside Transacter transactions; selectAll returns Data
 * rows or hands each row's four columns to a caller's mapper, while getTime and getData return a
 * single text column for a given id.
 */
package ru.velneza.database

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

public interface DataQueries : Transacter {
  public fun <T : Any> selectAll(mapper: (
    id: String,
    parent: String?,
    time: String,
    data_: String
  ) -> T): Query<T>

  public fun selectAll(): Query<Data>

  public fun getTime(id: String): Query<String>

  public fun getData(id: String): Query<String>

  public fun insert(
    id: String,
    parent: String?,
    time: String,
    data_: String
  )

  public fun deleteAll()

  public fun deleteChildren(parent: String?)

  public fun updateOrInsert(
    id: String,
    parent: String?,
    time: String,
    data_: String
  )
}

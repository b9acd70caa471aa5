/*
 * Queries on the subscription table within Transacter transactions; selectAll yields Subscription
 * rows or a caller's mapper result, and delete takes both id and type.
 */
package ru.velneza.database

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

public interface SubscriptionQueries : Transacter {
  public fun <T : Any> selectAll(mapper: (
    id: Long,
    type: Long,
    name: String?
  ) -> T): Query<T>

  public fun selectAll(): Query<Subscription>

  public fun insert(
    id: Long,
    type: Long,
    name: String?
  )

  public fun delete(
    id: Long,
    type: Long
  )

  public fun deleteAll()
}

/*
 * Public entry point to the SQLDelight database. It exposes the two query groups, and its
 * companion supplies the schema and a factory, both forwarding to extension functions that pick
 * the internal implementation.
 */
package com.dorsatix.velneria.database

import com.dorsatix.velneria.database.shared.newInstance
import com.dorsatix.velneria.database.shared.schema
import com.squareup.sqldelight.Transacter
import com.squareup.sqldelight.db.SqlDriver
import ru.velneza.database.DataQueries
import ru.velneza.database.SubscriptionQueries

interface VelnezaDatabase : Transacter {
  val dataQueries: DataQueries

  val subscriptionQueries: SubscriptionQueries

  companion object {
    /**
     * Computed on each read, but it always resolves to the same schema object, which a driver
     * needs in order to create the tables.
     */
    val Schema: SqlDriver.Schema
      get() = VelnezaDatabase::class.schema

    /**
     * Lets callers write VelnezaDatabase(driver) as if it had a constructor.
     */
    operator fun invoke(driver: SqlDriver): VelnezaDatabase = VelnezaDatabase::class.newInstance(driver)
  }
}

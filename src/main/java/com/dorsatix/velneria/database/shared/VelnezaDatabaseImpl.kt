/*
 * Concrete database that builds both query groups on one driver and passes itself in, so a group
 * can reach the query lists when notifying. Its Schema creates the Subscription and Data tables at
 * version 1.
 */
package com.dorsatix.velneria.database.shared

import com.dorsatix.velneria.database.VelnezaDatabase
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver

internal class VelnezaDatabaseImpl(driver: SqlDriver) : TransacterImpl(driver),
    VelnezaDatabase {
  /**
   * Each group receives this during construction; SubscriptionQueriesImpl only reads
   * database.subscriptionQueries inside write calls, after construction has finished.
   */
  override val dataQueries: DataQueriesImpl = DataQueriesImpl(this, driver)

  override val subscriptionQueries: SubscriptionQueriesImpl = SubscriptionQueriesImpl(this, driver)

  object Schema : SqlDriver.Schema {
    override val version: Int
      get() = 1

    override fun create(driver: SqlDriver) {
      driver.execute(null, """
          |CREATE TABLE Subscription (
          |id INTEGER NOT NULL,
          |type INTEGER NOT NULL,
          |name TEXT
          |)
          """.trimMargin(), 0)
      // Data is keyed by its text id, unlike Subscription, which allows duplicate rows.
      driver.execute(null, """
          |CREATE TABLE Data (
          |id TEXT NOT NULL PRIMARY KEY,
          |parent TEXT,
          |time TEXT NOT NULL,
          |data TEXT NOT NULL
          |)
          """.trimMargin(), 0)
    }

    override fun migrate(
      driver: SqlDriver,
      oldVersion: Int,
      newVersion: Int,
    ) {
    }
  }
}

/*
 * Extension members on the VelnezaDatabase class reference that let its public companion reach the
 * internal implementation.
 */
@file:JvmName("VelnezaDatabaseImplKt")

package com.dorsatix.velneria.database.shared

import com.dorsatix.velneria.database.VelnezaDatabase
import com.squareup.sqldelight.db.SqlDriver
import kotlin.reflect.KClass

internal val KClass<VelnezaDatabase>.schema: SqlDriver.Schema
  get() = VelnezaDatabaseImpl.Schema

/**
 * Each call builds a new database with its own query objects.
 */
internal fun KClass<VelnezaDatabase>.newInstance(driver: SqlDriver): VelnezaDatabase =
    VelnezaDatabaseImpl(driver)

/*
 * Builds a Koin module that registers one shared SQLDelight database on an Android SQLite driver
 * and one OkHttp-backed Ktor client engine.
 */
package ru.velneza.common.di

import com.dorsatix.velneria.database.VelnezaDatabase
import com.squareup.sqldelight.android.AndroidSqliteDriver
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.engine.okhttp.OkHttp
import org.koin.dsl.module

fun platformModule() = module {
    // get() resolves the driver's context, so Koin must already hold an Android Context when this
    // single is first resolved.
    single<VelnezaDatabase> { VelnezaDatabase(AndroidSqliteDriver(VelnezaDatabase.Schema, get(), "VelnezaDatabase.db")) }
    single<HttpClientEngine> { OkHttp.create {} }
}

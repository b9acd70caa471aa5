/*
 * Persists string payloads through injected generated queries, and every read and write runs under
 * a single mutex. A write first removes the id's children and then upserts the row, stamping it
 * with the current time formatted as a GMT date string.
 */
package ru.velneza.common.storage

import com.dorsatix.velneria.database.VelnezaDatabase
import com.soywiz.klock.DateTimeTz
import com.soywiz.klock.TimeSpan
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.Json
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velneza.database.DataQueries

internal class DBDataSourceImpl : KoinComponent, DBDataSource {
    private val database: VelnezaDatabase by inject()
    private val json: Json by inject()

    private val mutex = Mutex()

    private val dataQueries: DataQueries = database.dataQueries

    override suspend fun getData(id: String) = mutex.withLock {
        dataQueries.getData(id).executeAsOneOrNull()
    }

    override suspend fun getTime(id: String) = mutex.withLock {
        dataQueries.getTime(id).executeAsOneOrNull()
    }

    override suspend fun setData(id: String, parent:String?, data: String) {
        // The local time is shifted to zero offset so that it matches the literal GMT suffix, and
        // it is formatted before the lock is taken.
        val gmtTime = DateTimeTz.nowLocal().toOffset(TimeSpan.ZERO)
            .toString("EEE, dd MMM yyyy HH:mm:ss 'GMT'")

        mutex.withLock {
            // Both queries run under one lock acquisition, so no read can see the state between
            // the deletion and the upsert.
            dataQueries.deleteChildren(id)
            dataQueries.updateOrInsert(id, parent, gmtTime, data)
        }
    }
}

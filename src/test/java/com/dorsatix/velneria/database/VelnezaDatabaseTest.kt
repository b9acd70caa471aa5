/*
 * Exercises the generated data queries of VelnezaDatabase over an Android SQLite driver on a file
 * in the Robolectric application. One test checks that updateOrInsert replaces the row an earlier
 * insert stored under the same id, and that reads by an unknown id give null. The other checks
 * that deleteChildren removes rows by their second column, including the rows where that column is
 * null.
 */
package com.dorsatix.velneria.database

import android.app.Application
import org.robolectric.RuntimeEnvironment
import com.squareup.sqldelight.android.AndroidSqliteDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VelnezaDatabaseTest {
    private val database = VelnezaDatabase(
        AndroidSqliteDriver(VelnezaDatabase.Schema, RuntimeEnvironment.getApplication(), "test.db")
    )
    private val data = database.dataQueries

    @Test
    fun storesReplacesAndReadsCachedResponses() {
        data.insert("https://x/listpage/1", "listpage", "Mon, 01 Jan 2024 10:00:00 GMT", "old")
        // The same id as the insert above: the checks below expect one row holding the newer time
        // and data.
        data.updateOrInsert("https://x/listpage/1", "listpage", "Tue, 02 Jan 2024 10:00:00 GMT", "new")

        assertEquals(1, data.selectAll().executeAsList().size)
        assertEquals("Tue, 02 Jan 2024 10:00:00 GMT", data.getTime("https://x/listpage/1").executeAsOneOrNull())
        assertEquals("new", data.getData("https://x/listpage/1").executeAsOneOrNull())
        assertNull(data.getData("https://x/other").executeAsOneOrNull())
    }

    @Test
    fun deleteChildrenMatchesANullParentToo() {
        data.insert("a", "feed", "t", "1")
        data.insert("b", "feed", "t", "2")
        data.insert("c", null, "t", "3")
        data.insert("d", "main", "t", "4")

        data.deleteChildren("feed")
        // Only the two feed rows go; the expected order c, d is the order selectAll returns.
        assertEquals(listOf("c", "d"), data.selectAll().executeAsList().map { it.id })

        // A null argument still removes the row with a null parent, which a plain SQL equality
        // would never match; the main row stays.
        data.deleteChildren(null)
        assertEquals(listOf("d"), data.selectAll().executeAsList().map { it.id })
    }
}

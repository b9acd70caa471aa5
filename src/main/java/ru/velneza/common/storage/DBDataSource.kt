/*
 * Suspending string storage keyed by id, with parent links and timestamps.
 */
package ru.velneza.common.storage

interface DBDataSource {
    suspend fun getData(id:String) : String?
    suspend fun getTime(id:String) : String?
    suspend fun setData(id: String, parent:String?, data: String)
}

/*
 * Row of the data table: id, optional parent id, time text and payload text.
 */
package ru.velneza.database

public data class Data(
  public val id: String,
  public val parent: String?,
  public val time: String,
  public val data_: String
) {
  public override fun toString(): String = """
  |Data [
  |  id: $id
  |  parent: $parent
  |  time: $time
  |  data_: $data_
  |]
  """.trimMargin()
}

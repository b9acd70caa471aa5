/*
 * Row of the subscription table: numeric id and type, plus an optional name.
 */
package ru.velneza.database

public data class Subscription(
  public val id: Long,
  public val type: Long,
  public val name: String?
) {
  public override fun toString(): String = """
  |Subscription [
  |  id: $id
  |  type: $type
  |  name: $name
  |]
  """.trimMargin()
}

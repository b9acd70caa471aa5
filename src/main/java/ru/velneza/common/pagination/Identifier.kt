/*
 * Gives a paged item the Int id that Pager uses as its next-page cursor.
 */
package ru.velneza.common.pagination

interface Identifier {

    val id: Int

}

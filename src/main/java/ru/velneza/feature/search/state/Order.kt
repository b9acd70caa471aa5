/*
 * Lists the result orderings, each with an integer id: Date is 1 and Relevance is 0.
 */
package ru.velneza.feature.search.state

enum class Order(val id: Int) {
    Date(1), Relevance(0)
}

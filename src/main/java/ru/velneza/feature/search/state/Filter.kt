/*
 * Wraps either an ordering choice or a period choice as one filter value.
 */
package ru.velneza.feature.search.state

sealed class Filter {
    class OrderFilter(val order: Order) : Filter()
    class PeriodFilter(val period: Period) : Filter()
}

package ru.velneza.feature.search.state

import com.soywiz.klock.DateTime

// Defaults to the last 365 days
data class Period(
    val to: Long  = DateTime.nowUnixLong(),
    val from: Long  = DateTime.nowUnixLong() - (365 * 24 * 60 * 60 * 1000L),
)

/*
 * Enumerates the two API versions, V1 and V2, in declaration order.
 */
package ru.velneza.common.network

enum class APIVersion {

    V1,

    V2
}

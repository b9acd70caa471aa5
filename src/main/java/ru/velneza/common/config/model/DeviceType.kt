/*
 * Enumerates the two device form factors, tablet and phone, as plain constants.
 */
package ru.velneza.common.config.model

enum class DeviceType{
    Tablet, Phone
}

/*
 * Keys for sendEvent parameter maps, grouped as screen, item and error fields.
 */
package ru.velneza.common.analytics

enum class LogEventParam(val str: String) {
    SCREEN_NAME("screen_name"),
    SCREEN_CLASS("screen_class"),

    ITEM_ID("item_id"),
    ITEM_NAME("item_name"),

    ERROR_MESSAGE("error_message")
}

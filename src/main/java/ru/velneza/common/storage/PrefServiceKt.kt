/*
 * Storage keys shared by PrefServiceImpl; the JvmName fixes the generated class name for Java
 * callers, and changing a string orphans values already saved under it.
 */
@file:JvmName("PrefServiceKt")

package ru.velneza.common.storage

const val THEME_KEY = "THEME_KEY"
const val NOTIFICATION_TOKEN_KEY = "NOTIFICATION_TOKEN_KEY"
const val NOTIFICATION_TOGGLE_KEY = "NOTIFICATION_TOGGLE_KEY"
const val UID_KEY = "UID_KEY"
const val SYSTEM_DARK_THEME = "SYSTEM_DARK_THEME"
const val COUNT_VISIT_APP = "COUNT_VISIT_APP"
const val COUNT_VISIT_DOCUMENT = "COUNT_VISIT_DOCUMENT"
const val USER_SEND_REVIEW_VERSION = "USER_SEND_REVIEW_VERSION"
const val LAST_APP_REVIEW_DATE = "LAST_APP_REVIEW_DATE"

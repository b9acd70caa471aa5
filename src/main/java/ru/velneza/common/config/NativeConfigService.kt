package ru.velneza.common.config

/**
 * Declares no members; an implementation may add native-only configuration.
 */
interface NativeConfigService {}

package ru.velneza.common.config

/**
 * Expected with no members. Platform actuals may add native-only configuration.
 */
expect interface NativeConfigService {}

/*
 * Lists three release variant constants, each keeping its exact lowercase-first spelling.
 */
package ru.velneza.common.config.model

enum class Flavor {
    releaseRuStore,
    releaseAppGallery,
    releaseApk
}

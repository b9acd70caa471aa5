/*
 * Lists three anons kinds: Doc, Story and Issue.
 */
package ru.velneza.feature.main.model

enum class AnonsType {
    Doc,
    Story,
    Issue
}

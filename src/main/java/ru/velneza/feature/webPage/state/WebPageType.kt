/*
 * Enumerates three kinds of web page: document, feedback and legal info.
 */
package ru.velneza.feature.webPage.state

enum class WebPageType{
    DOCUMENT,
    FEEDBACK,
    LEGAL_INFO
}

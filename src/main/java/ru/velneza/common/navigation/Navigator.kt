/*
 * Declares the navigation actions that screens call, such as going back or opening a newspaper,
 * node or document, without knowing how each transition is carried out.
 */
package ru.velneza.common.navigation

import ru.velneza.feature.document.model.DocumentType

interface Navigator {
    fun navigateBack()
    fun navigateToMain()
    fun navigateToRubrics()
    fun navigateToSearch()
    fun navigateToProfile()
    fun navigateToNewspaper(id: Int)
    fun navigateToNode(nodeId: Int, nodeType: Int)
    /**
     * Leaving out isWebView passes false, so callers must pass true explicitly.
     */
    fun navigateToDocument(documentId: Int, type: DocumentType, isWebView: Boolean = false)
    fun navigateToSubscriptions()
    fun navigateToFeedback()
    fun navigateToLegalInfo()
    fun navigateToAboutApp()
}

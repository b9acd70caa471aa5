/*
 * Joins KmpViewModelImpl's scope and lifecycle with a state subclasses provide.
 */
package ru.velneza.common.viewModel

abstract class StatefulKmpViewModelImpl<S> : KmpViewModelImpl(), StatefulKmpViewModel<S>

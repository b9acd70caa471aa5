package ru.velneza.feature.rubrics.state

import ru.velneza.common.state.LoadingState
import ru.velneza.feature.nodes.model.Rubric

/**
 * Модель RubricsState содержит следующие свойства:
 * 1)loadingState - свойство класса LoadingState, имеет начальное значение Loading
 * 2)rubricsList - список Rubric, имеет пустое первичное значение.
 * Используется для хранения списка Рубрик разделов
 */
data class RubricsState(
    val loadingState: LoadingState = LoadingState.Loading,
    val rubricsList: List<Rubric> = listOf(),
) {
    /**
     * Returns a fresh state with the defaults: Loading and an empty rubric list, same as the
     * constructor.
     */
    companion object {
        fun getInstance(): RubricsState {
            return RubricsState()
        }
    }
}

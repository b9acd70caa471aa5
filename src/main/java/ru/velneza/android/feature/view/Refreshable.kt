package ru.velneza.android.feature.view

import androidx.compose.foundation.layout.Box
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import org.koin.core.context.GlobalContext
import ru.velneza.common.resources.ResourcesService

/**
 * Обертка для функциональности "потяни, чтобы обновить"
 *
 * @param res Сервис ресурсов, из которого берется цвет индикатора обновления
 * @param isRefreshing Признак состояния активного обновления данных
 * @param onRefresh Реализация логики обновления данных
 * @param content Содержимое для функциональности обновления в виде контекста композируемой функции
 */
@Composable
fun Refreshable(
    res: ResourcesService = remember {
        // Resolved from the Koin root scope only when the caller passes no service, and remembered
        // so the lookup runs once per composition.
        GlobalContext.get().scopeRegistry.rootScope.get<ResourcesService>()
    },
    isRefreshing: Boolean,
    onRefresh: () -> Unit,
    content: @Composable () -> Unit
) {
    // isRefreshing is passed on every recomposition, which keeps the pull state in step with the
    // caller.
    val state = rememberPullRefreshState(isRefreshing, { onRefresh() })

    Box(
        modifier = Modifier.pullRefresh(state),
        contentAlignment = Alignment.TopStart
    ) {
        content()
        // Box draws children in order, so the indicator is declared after the content to stay on
        // top of it.
        PullRefreshIndicator(
            refreshing = isRefreshing,
            state = state,
            modifier = Modifier.align(Alignment.TopCenter),
            contentColor = res.getColor("refreshable")
        )
    }
}

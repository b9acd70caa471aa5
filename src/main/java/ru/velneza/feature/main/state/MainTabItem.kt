/*
 * Lists the two tab values, Main and Feed, stored in MainState.tabState and passed to onTabClick.
 */
package ru.velneza.feature.main.state

enum class MainTabItem {
    Main,
    Feed
}

/*
 * Lists the app's screens, marking Main, Rubrics, Search and Profile as main screens; every other
 * screen is false.
 */
package ru.velneza.common.navigation

/***
 * Экраны приложения; isMain отмечает главные экраны
 * */
enum class ScreenRoute(val isMain: Boolean) {
    Main(true),
    Rubrics(true),
    Search(true),
    Profile(true),

    Newspaper(false),
    Node(false),
    Document(false),
    Subscription(false),
    Feedback(false),
    LegalInfo(false),
    AboutApp(false),
}

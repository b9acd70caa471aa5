package ru.velneza.common.model

/**
 * Only text is required. A null title must be handled by every consumer.
 */
data class ShareInfo(

    /**
     * Заголовок, может отсутствовать
     * */
    val title: String?,

    /**
     * Текст, передаваемый получателю
     * */
    val text: String,
)

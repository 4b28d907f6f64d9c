package br.com.dortetia.countdown.models

/**
 * Data class that holds a menu entry's id, icon and title values.
 */
data class MenuBase(
    var id: Int = -1,
    var icon: Int = -1,
    var title: String = ""
)

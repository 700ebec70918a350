/*
 * One settings row with a name, sub name and checked flag.
 */
package kr.co.valravex.wbsappt.model

data class SettingItem(
    var id: Int = 0,
    var name: String = "",
    var subName: String = "",
    var isCheck: Boolean = false
)

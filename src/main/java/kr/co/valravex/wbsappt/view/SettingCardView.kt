package kr.co.valravex.wbsappt.view

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout

import kr.co.valravex.wbsappt.R

/**
 * A settings card: title, description and the switch that shows the setting's state.
 */
class SettingCardView(context: Context) : FrameLayout(context) {
    init {
        LayoutInflater.from(context).inflate(R.layout.view_setting_card, this)
    }
}

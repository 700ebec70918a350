package kr.co.valravex.wbsappt.view

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout

import kr.co.valravex.wbsappt.R

/**
 * A donation card: the product's name and its price.
 */
class PayCardView(context: Context) : FrameLayout(context) {
    init {
        LayoutInflater.from(context).inflate(R.layout.view_pay_card, this)
    }
}

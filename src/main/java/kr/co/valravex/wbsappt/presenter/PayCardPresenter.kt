/*
 * Binds PayItem entries to PayCardView cards, showing the name as the title and the price as the
 * subtitle. Each bind also sets the inner frame width from the pay_view_width dimension. The
 * ViewHolder looks up the title, subtitle and frame views once, and the presenter reuses them on
 * every bind.
 */
package kr.co.valravex.wbsappt.presenter

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.leanback.widget.Presenter
import kr.co.valravex.wbsappt.R
import kr.co.valravex.wbsappt.model.PayItem
import kr.co.valravex.wbsappt.utils.Utils
import kr.co.valravex.wbsappt.view.PayCardView

class PayCardPresenter : Presenter() {
    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val cardView = PayCardView(parent.context)
        cardView.isFocusable = true
        cardView.isFocusableInTouchMode = true

        return ViewHolder(cardView)
    }

    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, item: Any) {
        val payDetails = item as PayItem
        if (viewHolder is ViewHolder) {
            viewHolder.payDetails = payDetails

            val width = viewHolder.cardView.context.resources.getDimensionPixelSize( R.dimen.pay_view_width)

            val lp = viewHolder.frame.layoutParams
            // The frame is 30dp narrower than pay_view_width, e.g. 300px minus 60px at density 2
            // gives 240px.
            lp.width = width - Utils.convertDpToPixel(30f, viewHolder.cardView.context).toInt()
            viewHolder.frame.layoutParams = lp

            viewHolder.titleView.text = payDetails.name
            viewHolder.subTitleView.text = payDetails.price
        }
    }

    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder) {}

    override fun onViewAttachedToWindow(viewHolder: Presenter.ViewHolder) {}

    /**
     * The view passed in must be a PayCardView containing mainTitle, subTitle and frame, or the
     * cast and lookups fail at construction.
     */
    class ViewHolder(view: View) : Presenter.ViewHolder(view) {
        var payDetails: PayItem? = null
        val cardView: PayCardView = view as PayCardView
        val titleView: TextView = view.findViewById(R.id.mainTitle)
        val subTitleView: TextView = view.findViewById(R.id.subTitle)
        val frame: FrameLayout = view.findViewById(R.id.frame)
    }

}

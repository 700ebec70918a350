/*
 * Builds and fills the Leanback cards for a settings list, one card per SettingItem.
 * onCreateViewHolder makes a focusable SettingCardView, and the ViewHolder looks up its frame,
 * title, subtitle and switch once. onBindViewHolder then sizes the frame from the main frame
 * width, caps both text widths to fit inside it, and copies the item's texts and check state into
 * the views. Unbind and attach do nothing.
 */
package kr.co.valravex.wbsappt.presenter

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Switch
import android.widget.TextView

import androidx.leanback.widget.Presenter

import kr.co.valravex.wbsappt.MainActivity
import kr.co.valravex.wbsappt.R
import kr.co.valravex.wbsappt.model.SettingItem
import kr.co.valravex.wbsappt.utils.Utils
import kr.co.valravex.wbsappt.view.SettingCardView

class SettingCardPresenter: Presenter() {
    /**
     * The cast means the holder only works with a SettingCardView; any other view throws
     * ClassCastException.
     */
    class ViewHolder(view: View):Presenter.ViewHolder(view){
        val cardView:SettingCardView = view as SettingCardView
        val frame:FrameLayout = view.findViewById(R.id.frame)
        val titleView:TextView = view.findViewById(R.id.mainTitle)
        val subTitleView:TextView = view.findViewById(R.id.subTitle)
        val switch:Switch = view.findViewById(R.id.checkRow)
        /**
         * Holds the item last bound to this card and is null until the first bind.
         */
        var settingItem:SettingItem? = null
    }

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val context = parent.context
        val cardView = SettingCardView(context)

        // The card must be focusable, or it cannot take focus in the row.
        cardView.isFocusable = true
        cardView.isFocusableInTouchMode = true
        cardView.setBackgroundColor(context.resources.getColor(R.color.default_background))

        return ViewHolder(cardView)
    }

    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, item: Any) {
        // The cast throws if the adapter holds anything other than SettingItem.
        val settingItem = item as SettingItem

        when(viewHolder){
            is ViewHolder->{
                val width = MainActivity.mainFrameWidth(viewHolder.cardView.context)
                val params = viewHolder.frame.layoutParams
                // The frame is the main frame width less 80dp; at 2x density a 1000px frame gives
                // 840px.
                params.width = width - Utils.convertDpToPixel(80F, viewHolder.cardView.context).toInt()
                viewHolder.frame.layoutParams = params

                // INVISIBLE hides the switch for id 99 but keeps its space, so the text layout
                // stays the same on every card.
                viewHolder.switch.visibility = if(settingItem.id != 99) View.VISIBLE else View.INVISIBLE

                // 제목의 최대 길이는 카드 크기 - 문구 패딩크기로 함.
                viewHolder.titleView.maxWidth = params.width - Utils.convertDpToPixel(40F, viewHolder.cardView.context).toInt()
                // Both texts use the frame width less 40dp of padding, so 840px leaves them 760px.
                viewHolder.subTitleView.maxWidth = params.width - Utils.convertDpToPixel(40F, viewHolder.cardView.context).toInt()

                viewHolder.settingItem = settingItem
                viewHolder.titleView.text = settingItem.name
                viewHolder.subTitleView.text = settingItem.subName
                viewHolder.switch.isChecked = settingItem.isCheck
            }
            else->{

            }
        }
    }

    /**
     * Nothing is cleared here, so the holder keeps the old item until the next bind replaces it.
     */
    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder) {
    }

    override fun onViewAttachedToWindow(viewHolder: Presenter.ViewHolder) {
    }

}

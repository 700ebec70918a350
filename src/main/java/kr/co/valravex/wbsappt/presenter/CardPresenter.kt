/*
 * Builds and binds Leanback ImageCardView tiles for AppInfo items, and adds an optional long-press
 * popup menu per card. onCreateViewHolder sets up the card once, then onBindViewHolder picks the
 * badge, dimming, image, background colour and info-area layout from each AppInfo and a stored
 * title-position preference. The ViewHolder keeps the bound AppInfo in mAppInfo, which its
 * long-click and menu handlers read before they forward choices to the OnItemPopupClick callback.
 */
package kr.co.valravex.wbsappt.presenter

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.ContextThemeWrapper
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.leanback.widget.BaseCardView
import androidx.leanback.widget.ImageCardView
import androidx.leanback.widget.Presenter
import java.lang.reflect.Field
import kr.co.valravex.wbsappt.R
import kr.co.valravex.wbsappt.model.AppInfo
import kr.co.valravex.wbsappt.utils.AppIconHelper
import kr.co.valravex.wbsappt.utils.SharedPreferencesUtil

/**
 * The constructor's type decides which popup menu each ViewHolder gets; 3 means none. It is
 * separate from AppInfo.type, which drives the badge and the card layout.
 */
class CardPresenter(
    // 카드 가로 사이즈
    private val cardWidth: Int,
    // 카드 세로 사이즈
    private val cardHeight: Int,

    private val type: Long,
    private val onItemPopupClick: OnItemPopupClick? = null
) : Presenter() {

    /**
     * Menu picks are forwarded here with the bound AppInfo; the add-favourite and remove-favourite
     * items both go to onItemFavClick.
     */
    interface OnItemPopupClick {
        fun onItemFavClick(appInfo: AppInfo)
        fun onItemOrderClick(appInfo: AppInfo)
        fun onItemSettingClick(appInfo: AppInfo)
    }

    /**
     * Values of AppInfo.selectType: the long-press menu opens only in CARD_SELECT_DEFAULT, and
     * CARD_UNSELECTED cards are dimmed.
     */
    companion object {
        const val CARD_SELECT_DEFAULT = 0
        const val CARD_SELECTED = 1
        const val CARD_UNSELECTED = 2
    }

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val context = parent.context
        val cardView = ImageCardView(context)
        cardView.cardType = BaseCardView.CARD_TYPE_INFO_UNDER
        cardView.infoVisibility = View.VISIBLE

        cardView.isFocusable = true
        cardView.isFocusableInTouchMode = true

        cardView.setBackgroundColor(context.resources.getColor(R.color.default_background))
        cardView.setInfoAreaBackgroundColor(context.resources.getColor(R.color.fastlane_background))

        // Failures here are only printed, so the card still works with the default title and
        // content views.
        try {
            val title = cardView.findViewById<TextView>(R.id.title_text)
            title.ellipsize = TextUtils.TruncateAt.MARQUEE
            val contentView = cardView.findViewById<View>(R.id.content_text)
            contentView.visibility = View.GONE

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return ViewHolder(cardView, type, onItemPopupClick)
    }

    /**
     * Recycled holders keep whatever a previous bind set, so each visual branch below sets its
     * property on every path.
     */
    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, item: Any) {
        val appInfo = item as AppInfo
        if (viewHolder is ViewHolder) {
            viewHolder.apply {
                mAppInfo = appInfo
                // An item with an empty pkg is still stored in mAppInfo, so long-press and menu
                // callbacks see it, but the views keep their earlier state.
                if (appInfo.pkg == "") {
                    return
                }
                cardView.tag = appInfo.pkg

                cardView.titleText = appInfo.title
                cardView.setMainImageDimensions(cardWidth, cardHeight)
                cardView.setMainImageScaleType(ImageView.ScaleType.FIT_CENTER)

                // The favourite badge shows only when AppInfo.type is 2 and isFav is true;
                // otherwise it is cleared.
                if (appInfo.type == 2L && appInfo.isFav) {
                    cardView.badgeImage =
                        ContextCompat.getDrawable(
                            viewHolder.mContext,
                            R.drawable.fav_on2
                        )
                } else {
                    cardView.badgeImage = null
                }

                // For example, selectType 2 gives alpha 0.4, while 1, 0 or any other value gives
                // full opacity.
                when (appInfo.selectType) {
                    CARD_SELECTED -> cardView.alpha = 1f
                    CARD_UNSELECTED -> cardView.alpha = 0.4f
                    else -> cardView.alpha = 1f
                }

                // Image order is banner, then icon, then defaultCardImage; only the icon case
                // replaces the default background colour with one from AppIconHelper.
                try {
                    var color =
                        ContextCompat.getColor(viewHolder.mContext, R.color.default_background)
                    if (appInfo.banner != null) {
                        cardView.mainImage = appInfo.banner
                    } else if (appInfo.icon != null) {
                        appInfo.icon?.let { cardView.mainImage = it }
                        try {
                            color = AppIconHelper.getColor(viewHolder.mContext.packageManager, appInfo.pkg!!)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } else {
                        cardView.mainImage = defaultCardImage
                    }

                    cardView.setBackgroundColor(color)
                } catch (e: Exception) {
                    // If anything in the block throws, only the image is reset and the background
                    // colour is left as it was.
                    cardView.mainImage = defaultCardImage
                }

                //어플패널 - 타이틀위치 옵션
                try {
                    // The "is_title_position" preference moves the title from under the image to
                    // over it.
                    var cardViewType = BaseCardView.CARD_TYPE_INFO_UNDER
                    if (SharedPreferencesUtil.getBooleanSharedPreference(cardView.context, "is_title_position", false)) {
                        cardViewType = BaseCardView.CARD_TYPE_INFO_OVER
                    }
                    if (appInfo.banner != null) {
                        cardView.findViewById<View>(R.id.main_image).setPadding(0, 0, 0, 0)
                        // A type 1 banner with the title-over option loses its info area entirely,
                        // because CARD_TYPE_MAIN_ONLY is used.
                        cardView.cardType =
                            if (appInfo.type == 1L && cardViewType == BaseCardView.CARD_TYPE_INFO_OVER)
                                BaseCardView.CARD_TYPE_MAIN_ONLY else cardViewType

                        // A type 2 banner with the title-over option keeps the info area but makes
                        // it transparent and hides the title.
                        if (appInfo.type == 2L && cardViewType == BaseCardView.CARD_TYPE_INFO_OVER) {
                            cardView.setInfoAreaBackgroundColor(
                                cardView.context.resources.getColor(R.color.default_transparent)
                            )
                            title.visibility = View.INVISIBLE
                        } else {
                            cardView.setInfoAreaBackgroundColor(
                                cardView.context.resources.getColor(R.color.fastlane_background)
                            )
                            title.visibility = View.VISIBLE
                        }

                        cardView.setMainImageScaleType(ImageView.ScaleType.FIT_XY)
                    } else {
                        // Non-banner icons get 20px top and bottom padding and always show the
                        // title, whatever the preference.
                        cardView.findViewById<View>(R.id.main_image).setPadding(0, 20, 0, 20)

                        title.visibility = View.VISIBLE
                        cardView.cardType = cardViewType

                        cardView.setInfoAreaBackgroundColor(
                            cardView.context.resources.getColor(R.color.fastlane_background)
                        )

                        cardView.setMainImageScaleType(ImageView.ScaleType.FIT_CENTER)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

        }
    }

    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder) {}

    override fun onViewAttachedToWindow(viewHolder: Presenter.ViewHolder) {}

    /**
     * Holds the card's views and the bound AppInfo, and acts as both the long-click and menu-item
     * listener for its card.
     */
    class ViewHolder(
        view: View,
        private val type: Long,
        private val onItemPopupClick: OnItemPopupClick? = null
    ) : Presenter.ViewHolder(view), PopupMenu.OnMenuItemClickListener,
        View.OnLongClickListener {

        val cardView: ImageCardView = view as ImageCardView
        val title: TextView = view.findViewById(R.id.title_text)

        var mAppInfo: AppInfo? = null

        val defaultCardImage: Drawable = view.context.resources.getDrawable(R.drawable.card_background_default)

        val mContext: Context = view.context

        private var mPopupMenu: PopupMenu? = null

        init {
            val context = ContextThemeWrapper(mContext, R.style.MyPopupMenu) // style="@style/MyPopupMenu" 에서 설정된 style 지정
            // 타입 3 은 롱 클릭 팝업 메뉴 없음
            if (type != 3L) {
                mPopupMenu = PopupMenu(context, view).also {
                    // Type 2 gets apps_popup_menu; every other type except 3 gets fav_popup_menu.
                    it.inflate(if (type == 2L) R.menu.apps_popup_menu else R.menu.fav_popup_menu)
                    // 팝업 메뉴 아이콘 강제 표시
                    try {
                        // Reaches PopupMenu's private mPopup field by reflection and calls its
                        // setForceShowIcon(true) so menu icons are drawn; any failure is ignored
                        // and the menu shows without icons.
                        val popup: Field = PopupMenu::class.java.getDeclaredField("mPopup")
                        popup.isAccessible = true
                        val menu = popup.get(it)
                        menu.javaClass
                            .getDeclaredMethod("setForceShowIcon", Boolean::class.javaPrimitiveType)
                            .invoke(menu, true)

                    } catch (e: Exception) {
                    }
                    it.setOnMenuItemClickListener(this)
                }
                cardView.setOnLongClickListener(this)
            }
        }

        /**
         * Returns false only for an unhandled item id; a null item or a null mAppInfo still
         * returns true.
         */
        override fun onMenuItemClick(item: MenuItem?): Boolean {
            if (item != null) {
                mAppInfo?.let {
                    when (item.itemId) {
                        R.id.menu_add_fav, R.id.menu_remove_fav -> {
                            onItemPopupClick?.onItemFavClick(it)
                        }
                        R.id.menu_order -> {
                            onItemPopupClick?.onItemOrderClick(it)
                        }
                        R.id.menu_setting -> {
                            onItemPopupClick?.onItemSettingClick(it)
                        }
                        else -> {
                            return false
                        }
                    }
                }
            }
            return true
        }

        /**
         * Always consumes the long press, even when no menu is shown because the card is in a
         * selected or unselected state.
         */
        override fun onLongClick(v: View?): Boolean {
            mAppInfo?.let {
                if (it.selectType == CARD_SELECT_DEFAULT) {
                    mPopupMenu?.show()
                }
            }
            return true
        }
    }


}

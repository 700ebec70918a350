package kr.co.valravex.wbsappt

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.tv.TvContract
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.widget.ListView
import androidx.leanback.widget.BaseGridView
import androidx.leanback.widget.ItemBridgeAdapter
import kr.co.valravex.wbsappt.utils.SharedPreferencesUtil
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.tvprovider.TvProviderStandIn
import java.time.Duration

/**
 * Starts the panel as the README's start does, with the TV provider stand-in registered, and
 * drives it as a user would.
 */
@RunWith(RobolectricTestRunner::class)
abstract class PanelTest {
    val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun registerTvProvider() {
        Robolectric.setupContentProvider(TvProviderStandIn::class.java, TvContract.AUTHORITY)
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

    fun favList() = SharedPreferencesUtil.getListSharedPreference(app, "favList")

    fun MainActivity.main() = fragmentManager.findFragmentById(R.id.main_fragment) as MainFragment

    /** The page shown beside the headers. */
    fun MainActivity.page(): GridFragment =
        main().childFragmentManager.fragments.filterIsInstance<GridFragment>().single()

    fun MainActivity.open(header: Int) {
        main().selectedPosition = header
        idle()
    }

    /** The card views of a grid, in grid order. */
    fun cards(grid: BaseGridView): List<View> = (0 until grid.adapter!!.itemCount)
        .map { (grid.findViewHolderForAdapterPosition(it) as ItemBridgeAdapter.ViewHolder).viewHolder.view }

    /** The card views of the page shown. */
    fun MainActivity.cards() = cards(page().view!!.findViewById(R.id.view_apps_grid))

    fun MainActivity.click(card: Int) {
        cards()[card].performClick()
        idle()
    }

    /** Long-presses the card and picks the menu item with that id. */
    fun MainActivity.longPress(card: Int, itemId: Int) {
        cards()[card].performLongClick()
        idle()
        val list = shadowOf(app).latestPopupWindow.contentView as ListView
        val position = (0 until list.adapter.count).first { (list.adapter.getItem(it) as MenuItem).itemId == itemId }
        list.performItemClick(null, position, 0)
        idle()
    }

    /** Presses an arrow key on the focused card; returns whether focus stayed on it. */
    fun MainActivity.arrow(direction: Int): Boolean {
        val focused = window.decorView.findFocus()
        return (focused.focusSearch(direction) === focused).also { idle() }
    }

    /** Installs a launcher app whose icon is red and whose banner, if it has one, is green. */
    fun installApp(pkg: String, title: String, icon: Boolean = true, banner: Boolean = false) {
        val pm = shadowOf(app.packageManager)
        val appInfo = ApplicationInfo().apply {
            packageName = pkg
            nonLocalizedLabel = title
            if (icon) this.icon = ICON
            if (banner) this.banner = BANNER
        }
        pm.installPackage(PackageInfo().apply { packageName = pkg; applicationInfo = appInfo; versionName = "1.0" })
        pm.addDrawableResolution(pkg, ICON, ColorDrawable(Color.RED))
        pm.addDrawableResolution(pkg, BANNER, ColorDrawable(Color.GREEN))
        pm.setApplicationIcon(pkg, ColorDrawable(Color.RED))
        val component = ComponentName(pkg, "$pkg.Main")
        pm.addOrUpdateActivity(ActivityInfo().apply {
            packageName = pkg; name = component.className; applicationInfo = appInfo; exported = true
        })
        pm.addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_MAIN).apply {
            addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER)
        })
    }

    companion object {
        const val ICON = 1
        const val BANNER = 2
    }
}

package kr.co.valravex.wbsappt

import android.media.tv.TvContract
import android.os.Looper
import androidx.leanback.widget.ObjectAdapter
import androidx.leanback.widget.PageRow
import kr.co.valravex.wbsappt.model.AppInfo
import kr.co.valravex.wbsappt.model.SettingItem
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.tvprovider.TvProviderStandIn
import java.time.Duration

/**
 * The app's start in Robolectric, Android's host here: the TV provider stand-in is registered,
 * MainActivity is built as Android would, and the panel is printed. It asserts nothing; the test
 * run does not pick it up (see README).
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        Robolectric.setupContentProvider(TvProviderStandIn::class.java, TvContract.AUTHORITY)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val main = activity.fragmentManager.findFragmentById(R.id.main_fragment) as MainFragment
        val rows = main.adapter
        println("WBS Apps")
        for (i in 0 until rows.size()) {
            val header = (rows[i] as PageRow).headerItem.name
            println((if (i == main.selectedPosition) "> " else "  ") + header)
        }
        val page = main.childFragmentManager.fragments.filterIsInstance<GridFragment>().first()
        println("Page shown: ${page.javaClass.simpleName}")
        val cards: ObjectAdapter = page.adapter
        for (i in 0 until cards.size()) {
            when (val item = cards[i]) {
                is AppInfo -> println("  [${item.title}]" + if (item.isFav) " *" else "")
                is SettingItem -> println("  [${item.name}]" + if (item.id != 99) " ${if (item.isCheck) "on" else "off"}" else "")
            }
        }
    }
}

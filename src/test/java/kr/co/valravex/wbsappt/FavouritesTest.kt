/*
 * Checks the favourites page. Cards follow the saved favList order, a click launches the app, and
 * removal updates both favList and the empty text. Reorder mode dims every other card, and an
 * arrow key moves the chosen card and rewrites favList. A click ends reorder mode without
 * launching; the first Back ends reorder mode and the second closes the panel. Moves past the
 * grid's edges change nothing, and an uninstalled favourite is dropped.
 */
package kr.co.valravex.wbsappt

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.leanback.widget.ImageCardView
import kr.co.valravex.wbsappt.utils.SharedPreferencesUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class FavouritesTest : PanelTest() {
    /** Installs apps 0 until count and makes them favourites in that order. */
    private fun startWithFavourites(count: Int): MainActivity {
        val packages = (0 until count).map { "com.example.app$it" }
        packages.forEachIndexed { i, pkg -> installApp(pkg, "App $i") }
        // The saved favourite order is the install order, app0 first.
        SharedPreferencesUtil.putSharedPreference(app, "favList", packages)
        return start()
    }

    private fun MainActivity.titles() = cards().map { (it as ImageCardView).titleText.toString() }

    @Test
    fun favouritesInSavedOrderOpenAndCanBeRemoved() {
        installApp("com.example.app0", "App 0")
        installApp("com.example.app1", "App 1")
        SharedPreferencesUtil.putSharedPreference(app, "favList", listOf("com.example.app1", "com.example.app0"))
        val activity = start()
        // The page follows the saved order, App 1 then App 0, and not the install order.
        assertEquals(listOf("App 1", "App 0"), activity.titles())
        activity.click(0)
        assertEquals("com.example.app1", shadowOf(activity).nextStartedActivity.component!!.packageName)

        activity.longPress(0, R.id.menu_remove_fav)
        assertEquals(listOf("App 0"), activity.titles())
        assertEquals(listOf("com.example.app0"), favList())
        val noFav = activity.page().view!!.findViewById<View>(R.id.txtNoFav)
        // The empty text stays hidden while one card remains.
        assertEquals(View.GONE, noFav.visibility)
        activity.longPress(0, R.id.menu_remove_fav)
        assertEquals(View.VISIBLE, noFav.visibility)

        // Opening another page and coming back rebuilds the favourites page, and the empty text is
        // still shown.
        activity.open(1)
        activity.open(0)
        assertEquals(View.VISIBLE, activity.page().view!!.findViewById<View>(R.id.txtNoFav).visibility)
    }

    @Test
    fun reorderModeMovesTheCardAndBackEndsItThenClosesThePanel() {
        val activity = startWithFavourites(3)
        activity.longPress(0, R.id.menu_order)
        // The card being moved stays fully opaque and the others are dimmed to 0.4.
        assertEquals(listOf(1f, 0.4f, 0.4f), activity.cards().map { it.alpha })
        activity.cards()[0].requestFocus()
        // The arrow keeps focus on the moving card, so arrow reports true.
        assertTrue(activity.arrow(View.FOCUS_RIGHT))
        assertEquals(listOf("App 1", "App 0", "App 2"), activity.titles())
        assertEquals(listOf("com.example.app1", "com.example.app0", "com.example.app2"), favList())
        // The opaque card follows the moved app to its new position.
        assertEquals(listOf(0.4f, 1f, 0.4f), activity.cards().map { it.alpha })

        activity.onBackPressed()
        // The first Back only ends reorder mode.
        assertFalse(activity.isFinishing)
        idle()
        assertEquals(listOf(1f, 1f, 1f), activity.cards().map { it.alpha })
        activity.onBackPressed()
        // With reorder mode ended, Back closes the panel.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun clickEndsReorderMode() {
        val activity = startWithFavourites(2)
        activity.longPress(1, R.id.menu_order)
        activity.click(1)
        assertEquals(listOf(1f, 1f), activity.cards().map { it.alpha })
        // The click that ended reorder mode launched nothing.
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun movesStopAtTheGridsEdges() {
        // Seven cards in five columns: 0 1 2 3 4 / 5 6.
        val activity = startWithFavourites(7)
        // Enters reorder mode on a card, presses one arrow, leaves with Back and returns the saved
        // order as app numbers.
        fun move(card: Int, direction: Int): List<Int> {
            activity.longPress(card, R.id.menu_order)
            activity.cards()[card].requestFocus()
            assertTrue(activity.arrow(direction))
            activity.onBackPressed()
            idle()
            return favList().map { it.removePrefix("com.example.app").toInt() }
        }
        val order = (0..6).toList()
        // Up from the top row, left from card 0, right from card 4 at the row's end, right from
        // card 6 at the last position and down from card 2, which has no card below it: none of
        // these changes the order.
        assertEquals(order, move(0, View.FOCUS_UP))
        assertEquals(order, move(0, View.FOCUS_LEFT))
        assertEquals(order, move(4, View.FOCUS_RIGHT))
        assertEquals(order, move(6, View.FOCUS_RIGHT))
        assertEquals(order, move(2, View.FOCUS_DOWN))
        // Down from card 1 lands on position 6, the end of the second row, so app 1 moves there
        // and the cards after it shift left.
        assertEquals(listOf(0, 2, 3, 4, 5, 6, 1), move(1, View.FOCUS_DOWN))
        // Card 5 now holds app 6; up moves it to position 0.
        assertEquals(listOf(6, 0, 2, 3, 4, 5, 1), move(5, View.FOCUS_UP))
        // Card 5 now holds app 5; right moves it past app 1 to the last place.
        assertEquals(listOf(6, 0, 2, 3, 4, 1, 5), move(5, View.FOCUS_RIGHT))
    }

    @Test
    fun anUninstalledFavouriteDropsOut() {
        val activity = startWithFavourites(2)
        shadowOf(app.packageManager).deletePackage("com.example.app0")
        shadowOf(app.packageManager).doPendingUninstallCallbacks()
        // The removal broadcast is what makes the app drop app0 from favList and from the page.
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.app0")))
        idle()
        assertEquals(listOf("com.example.app1"), favList())
        assertEquals(listOf("App 1"), activity.titles())
    }
}

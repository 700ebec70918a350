/*
 * Checks the home-screen channel. The first start creates one channel named "WBSApps" with a logo
 * and saves its id under "appChannelID". Later starts reuse that channel. The channel's preview
 * programs follow favList: one program for each favourite, with weights counting down from the
 * list's size.
 */
package kr.co.valravex.wbsappt

import android.media.tv.TvContract
import android.net.Uri
import android.view.View
import kr.co.valravex.wbsappt.utils.SharedPreferencesUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ChannelTest : PanelTest() {
    /**
     * Each row of the URI becomes the requested columns as strings, in cursor order; use closes
     * the cursor.
     */
    private fun rows(uri: Uri, vararg columns: String): List<List<String>> =
        app.contentResolver.query(uri, null, null, null, null)!!.use { c ->
            generateSequence { if (c.moveToNext()) columns.map { c.getString(c.getColumnIndexOrThrow(it)) } else null }.toList()
        }

    /**
     * Every program must belong to channelId, and each one is shown as "title:weight".
     */
    private fun programs(channelId: Long) =
        rows(TvContract.PreviewPrograms.CONTENT_URI, TvContract.PreviewPrograms.COLUMN_CHANNEL_ID,
            TvContract.PreviewPrograms.COLUMN_TITLE, TvContract.PreviewPrograms.COLUMN_WEIGHT)
            .map { (channel, title, weight) -> assertEquals(channelId.toString(), channel); "$title:$weight" }

    @Test
    fun theChannelIsMadeOnceAndFollowsTheFavourites() {
        start()
        val channelId = SharedPreferencesUtil.getLongSharedPreference(app, "appChannelID")
        assertEquals(listOf(listOf(channelId.toString(), "WBSApps")),
            rows(TvContract.Channels.CONTENT_URI, TvContract.Channels._ID, TvContract.Channels.COLUMN_DISPLAY_NAME))
        val logo = app.contentResolver.openInputStream(TvContract.buildChannelLogoUri(channelId))!!.use { it.readBytes() }
        assertTrue(logo.isNotEmpty())

        val packages = (0 until 3).map { "com.example.app$it" }
        // App 2 has neither banner nor icon, so its program has no poster art.
        packages.forEachIndexed { i, pkg -> installApp(pkg, "App $i", icon = i != 2, banner = i == 0) }
        SharedPreferencesUtil.putSharedPreference(app, "favList", packages)
        val activity = start()
        // The second start adds no channel and keeps the saved id.
        assertEquals(1, rows(TvContract.Channels.CONTENT_URI, TvContract.Channels._ID).size)
        assertEquals(channelId, SharedPreferencesUtil.getLongSharedPreference(app, "appChannelID"))
        // Three favourites get weights 3, 2 and 1 in favList order.
        assertEquals(listOf("App 0:3", "App 1:2", "App 2:1"), programs(channelId))

        activity.longPress(0, R.id.menu_order)
        activity.cards()[0].requestFocus()
        activity.arrow(View.FOCUS_RIGHT)
        // Moving App 0 right swaps the first two favourites, and the weights are reassigned to
        // match the new order.
        assertEquals(listOf("App 1:3", "App 0:2", "App 2:1"), programs(channelId))
        activity.onBackPressed()
        idle()
        activity.longPress(2, R.id.menu_remove_fav)
        // Back ended reorder mode; removing the third card, App 2, leaves two programs weighted 2
        // and 1.
        assertEquals(listOf("App 1:2", "App 0:1"), programs(channelId))
    }
}

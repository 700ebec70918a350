/*
 * Two display helpers: the screen size read from the WindowManager's default display, and
 * dp-to-pixel conversion.
 */
package kr.co.valravex.wbsappt.utils

import android.content.Context
import android.graphics.Point
import android.view.WindowManager

object Utils {
    /**
     * The whole display in pixels, system bars included.
     */
    fun getDisplaySize(context: Context): Point {
        val size = Point()
        (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getRealSize(size)
        return size
    }

    fun convertDpToPixel(dp: Float, context: Context): Float {
        // The density is a multiplier, so 10 dp at density 2.0 gives 20 px.
        return dp * context.resources.displayMetrics.density
    }
}

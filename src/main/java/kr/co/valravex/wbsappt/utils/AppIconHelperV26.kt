package kr.co.valravex.wbsappt.utils

import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas

object AppIconHelperV26 {
    /**
     * Draws the app's icon, whatever its drawable type (an adaptive icon is not a BitmapDrawable),
     * to a bitmap. Returns null when the package is not installed.
     */
    fun getAppIcon(pm: PackageManager, packageName: String): Bitmap? {
        try {
            val drawable = pm.getApplicationIcon(packageName)
            val width = drawable.intrinsicWidth.coerceAtLeast(1)
            val height = drawable.intrinsicHeight.coerceAtLeast(1)
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            drawable.setBounds(0, 0, width, height)
            drawable.draw(Canvas(bitmap))
            return bitmap
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return null
    }
}

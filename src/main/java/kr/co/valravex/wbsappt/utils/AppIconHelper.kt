/*
 * Picks an accent colour from an installed app's icon. getAppIcon loads the icon as a bitmap, and
 * getColor runs Palette over it and returns the first swatch found, falling back to 0xFFFFFF.
 */
package kr.co.valravex.wbsappt.utils

import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Build

import androidx.palette.graphics.Palette

object AppIconHelper {
    private fun getAppIcon(pm:PackageManager, packageName:String):Bitmap?{
        // From Android O onward, the lookup goes to AppIconHelperV26.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            return AppIconHelperV26.getAppIcon(pm, packageName)
        }

        try{
            val icon = pm.getApplicationIcon(packageName)
            // A missing package or an icon that is not a BitmapDrawable throws; both are caught,
            // so the result is null.
            return (icon as BitmapDrawable).bitmap
        }catch (e:Exception){
            e.printStackTrace()
        }

        return null
    }

    fun getColor(pm:PackageManager, packageName: String):Int{
        try{
            getAppIcon(pm, packageName)?.let{ bitmap->
                val palette = Palette.from(bitmap).generate()
                // Swatches are tried in this order: light vibrant, dark vibrant, dark muted, then
                // light muted.
                if(palette.lightVibrantSwatch!=null){
                    return palette.lightVibrantSwatch!!.rgb
                }else if(palette.darkVibrantSwatch!=null){
                    return palette.darkVibrantSwatch!!.rgb
                }else if(palette.darkMutedSwatch!=null){
                    return palette.darkMutedSwatch!!.rgb
                }else if(palette.lightMutedSwatch!=null){
                    return palette.lightMutedSwatch!!.rgb
                }else
                    return 0xFFFFFF
            }
        }catch (e:Exception){
            e.printStackTrace()
        }

        // Reached when the icon is null or Palette throws.
        return 0xFFFFFF
    }


}

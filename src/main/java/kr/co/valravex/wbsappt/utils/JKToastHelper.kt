/*
 * Wraps toast creation so callers show a message in one call and get the Toast back. The short and
 * long overloads only pick LENGTH_SHORT or LENGTH_LONG and pass on to the three-argument show
 * methods, which build through ToastCompat. showViewToast instead uses a plain Toast with a custom
 * view.
 */
package kr.co.valravex.wbsappt.utils

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.Toast

import me.drakeet.support.toast.ToastCompat

object JKToastHelper {

    fun show(context: Context, text: String): Toast {
        return show(context, text, Toast.LENGTH_SHORT)
    }

    fun show(context: Context, resTextId: Int): Toast {
        return show(context, resTextId, Toast.LENGTH_SHORT)
    }

    fun showLong(context: Context, text: String): Toast {
        return show(context, text, Toast.LENGTH_LONG)
    }

    fun showLong(context: Context, resTextId: Int): Toast {
        return show(context, resTextId, Toast.LENGTH_LONG)
    }

    // 뷰를 이용해 토스트 띄움
    fun showViewToast(activity: Activity, view: View, length: Int): Toast?{
        // The given length goes straight to toast.duration, so it should be Toast.LENGTH_SHORT or
        // LENGTH_LONG.
        try{
            val toast = Toast(activity)
            // FILL stretches the custom view across the screen instead of the default small bottom
            // toast.
            toast.setGravity(Gravity.FILL, 0, 0)
            toast.duration = length
            toast.view = view

            toast.show()
            return toast
        }
        catch(e: Exception){
            e.printStackTrace()
        }
        // Null means creating or showing the toast threw.
        return null
    }

    // toast 공통으로 사용하기 위함
    fun show(context: Context, text: String, duration: Int): Toast {
        // The toast is shown at once; the returned object lets the caller cancel it early.
        val toast = ToastCompat.makeText(context, text, duration)
        toast.show()
        return toast
    }

    fun show(context: Context, resTextId: Int, duration: Int): Toast {
        val toast = ToastCompat.makeText(context, resTextId, duration)
        toast.show()
        return toast
    }
}

package kr.co.valravex.wbsappt

import android.os.Bundle

import androidx.fragment.app.FragmentActivity

/**
 * Lists the store's products (PayGridFragment) and returns the picked one's "pay_id".
 */
class PayActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay)
    }
}

/*
 * A ConstraintLayout that shows one catalog ad; onFinishInflate looks up its four child views, so
 * calling bindAd before inflation has finished throws on the unset lateinit views. After binding,
 * a tap on the CTA or anywhere on the layout passes the ad's package to onAdClickHandler.
 */
package cymevia.internalad

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.ads.InternalAdDesc

class InternalAdLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    private lateinit var iconView: ImageView

    private lateinit var titleView: TextView

    private lateinit var messageView: TextView

    private lateinit var ctaView: Button

    private var currentAd: InternalAdDesc? = null

    /**
     * Defaults to a no-op; it can be assigned before or after bindAd, because the listeners read
     * it at click time.
     */
    var onAdClickHandler: ((String) -> Unit) = { }

    fun bindAd(adDesc: InternalAdDesc) {
        currentAd = adDesc

        iconView.setImageResource(adDesc.icon)
        titleView.text = adDesc.title
        messageView.text = adDesc.description
        ctaView.text = adDesc.cta
        ctaView.setOnClickListener {
            onAdClickHandler(adDesc.packageName)
        }
        setOnClickListener {
            onAdClickHandler(adDesc.packageName)
        }
    }

    fun getPackageName(): String {
        // Empty string until bindAd has run.
        return currentAd?.packageName ?: ""
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        iconView = findViewById(R.id.inter_ad_icon)
        titleView = findViewById(R.id.inter_ad_title)
        messageView = findViewById(R.id.inter_ad_message)
        ctaView = findViewById(R.id.inter_ad_cta)
    }
}

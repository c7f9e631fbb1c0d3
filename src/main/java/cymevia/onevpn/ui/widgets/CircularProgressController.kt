/*
 * Drives a CircularProgressBar with two looping animations, a fill that pulses between 10% and 30%
 * and a steady rotation, plus a one-shot fill to 100%. The looping pair is kept in fields so that
 * startSpinning and stopAnimations can cancel it before replacing or ending it, while
 * animateToFull starts from whatever progress the bar shows at that moment.
 */
package cymevia.onevpn.ui.widgets

import android.animation.ValueAnimator
import android.view.animation.LinearInterpolator

import com.mikhaellopez.circularprogressbar.CircularProgressBar

class CircularProgressController(private val progressBar: CircularProgressBar) {

    private var progressAnimator: ValueAnimator? = null
    private var spinAnimator: ValueAnimator? = null

    fun resetProgress() {
        progressBar.progress = 0f
    }

    fun startSpinning() {
        // Cancelling the previous pair first stops repeated calls from leaving older infinite
        // animators still writing to the bar.
        progressAnimator?.cancel()
        spinAnimator?.cancel()
        // 0 to 10800 degrees is thirty turns, so over 18000 ms that is 600 ms per turn at a linear
        // rate, and since 10800 is a whole multiple of 360 the restart at 0 shows no jump.
        spinAnimator = ValueAnimator.ofInt(0, 360 * 30)
        progressAnimator = ValueAnimator.ofFloat(0.1f, 0.3f)

        progressAnimator?.addUpdateListener { animator ->
            val progress = animator.animatedValue as Float
            // The animated fraction of 0.1–0.3 becomes progress 10–30 on the bar's 0–100 scale.
            progressBar.progress = progress * 100
        }

        spinAnimator?.addUpdateListener { animator ->
            val angle = animator.animatedValue as Int
            progressBar.rotation = angle.toFloat()
        }

        progressAnimator?.repeatCount = ValueAnimator.INFINITE
        // REVERSE makes the fill grow and then shrink, with each leg taking 900 ms.
        progressAnimator?.repeatMode = ValueAnimator.REVERSE
        progressAnimator?.duration = 900

        spinAnimator?.repeatCount = ValueAnimator.INFINITE
        spinAnimator?.repeatMode = ValueAnimator.RESTART
        spinAnimator?.interpolator = LinearInterpolator()
        spinAnimator?.duration = 6000 * 3

        progressAnimator?.start()
        spinAnimator?.start()
    }

    fun stopAnimations() {
        progressAnimator?.cancel()
        spinAnimator?.cancel()
    }

    fun animateToFull() {
        // The start value is truncated, so progress 27.6 starts at 27, and this animator is not
        // kept in a field, so stopAnimations does not cancel it.
        val animator = ValueAnimator.ofInt(
                progressBar.progress.toInt(),
                100
        )
        animator.addUpdateListener {
            progressBar.progress = (it.animatedValue as Int).toFloat()
        }
        animator.duration = 800
        animator.start()
    }
}

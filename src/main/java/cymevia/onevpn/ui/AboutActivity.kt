/*
 * Shows a static About screen with a toolbar titled from the about string and a fixed version
 * label; the up arrow routes through onBackPressed, so it acts like the system back button.
 */
package cymevia.onevpn.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import kotlinx.android.synthetic.main.activity_about.*
import cymevia.onevpn.R

class AboutActivity : AppCompatActivity() {

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)

        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            setTitle(R.string.about)
        }

        version.text = "2.0.68"
    }
}

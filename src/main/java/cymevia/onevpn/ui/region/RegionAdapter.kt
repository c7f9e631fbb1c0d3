/*
 * Binds region rows plus one trailing row that links to another app, and stores the chosen region
 * in AppPrefs.region. getItemCount reads the stored region into selectedRegion, and
 * onBindViewHolder uses it to show the check mark. Tapping a region row moves the check mark
 * through selectedView and reports the new code, with whether it changed, to the selection
 * listener. Tapping the trailing row opens the app named by RemoteConfigHelper.internalPackage if
 * it is installed, and its store page otherwise.
 */
package cymevia.onevpn.ui.region

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.iconics.IconicsColor
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.IconicsSize
import com.mikepenz.iconics.typeface.library.fontawesome.FontAwesome
import de.hdodenhof.circleimageview.CircleImageView
import cymevia.onevpn.OneApplication
import cymevia.onevpn.R
import cymevia.onevpn.config.AppPrefs
import cymevia.onevpn.config.RemoteConfigHelper
import cymevia.onevpn.data.model.RegionItem
import cymevia.onevpn.launch.isAppInstalled

class RegionAdapter(tContext: Context) : RecyclerView.Adapter<RegionAdapter.RegionViewHolder>() {

    private val context: Context = tContext

    private var regions = emptyList<RegionItem>()

    /**
     * Holds the code of the stored region, refreshed from AppPrefs on each getItemCount call; rows
     * whose code matches show a check mark.
     */
    private var selectedRegion = ""

    /**
     * Points to the check view that is currently visible, so a tap can hide it directly without
     * rebinding the list.
     */
    private var selectedView: View? = null

    /**
     * Called with the new region code and true when it differs from the code stored before the
     * tap.
     */
    private var selectionListener: ((String, Boolean) -> Unit)? = null

    fun getSelectionListener(): ((String, Boolean) -> Unit)? {
        return selectionListener
    }

    fun setSelectionListener(value: ((String, Boolean) -> Unit)?) {
        this.selectionListener = value
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RegionViewHolder {
        val view = LayoutInflater.from(context).inflate(
            R.layout.region_list_row,
            parent,
            false
        )
        return RegionViewHolder(view)
    }

    fun setRegions(value: List<RegionItem>) {
        this.regions = value
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        selectedRegion = AppPrefs.region

        // one extra row at the end links to the companion app
        return if (regions.isEmpty()) {
            0
        } else {
            regions.size + 1
        }

    }

    private fun launchVpnApp(tPackage: String) {
        val packageManager = context.packageManager
        try {
            val appInfo = packageManager.getPackageInfo(tPackage, PackageManager.GET_ACTIVITIES)

            // With no declared activity there is nothing to start, so it returns without doing
            // anything.
            if (appInfo?.activities == null || appInfo.activities.size <= 0) return

            val activity = appInfo.activities[0]

            val intent = Intent()
            intent.setPackage(activity.packageName)
            // Targets a fixed class name inside the package of the first declared activity, not
            // the package's launcher entry.
            intent.setClassName(activity.packageName, "vpn.tam.bravevpn.ovpn.openvpn.spider.ui.MainActivity")
            context.startActivity(intent)
        } catch (throwable : Exception) {
            // the app may be missing or not launchable; nothing to do then
        }

    }

    override fun onBindViewHolder(holder: RegionViewHolder, position: Int) {
        var item: RegionItem? = null

        // Positions past the region list belong to the link row, which has no item and never shows
        // a check mark.
        if (position < regions.size) {
            item = regions[position].apply {
                holder.getCheckView().visibility = if (selectedRegion == code) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                holder.getFlagView().setImageResource(flagResId)
                holder.getNameView().text = name
            }
        } else {
            holder.getCheckView().visibility = View.GONE
        }

        // The auto region replaces the flag set above with an accent-coloured globe icon.
        if (item?.code == RegionItem.autoCode) {
            holder.getFlagView().apply {
                val globeLogo = IconicsDrawable(this@RegionAdapter.context)
                globeLogo.icon(FontAwesome.Icon.faw_globe)
                globeLogo.color(IconicsColor.colorRes(R.color.colorAccent))
                globeLogo.size(IconicsSize.dp(23))
                setImageDrawable(globeLogo)
            }
        } else if (position > 0) {
            // The link row at the last position gets the same globe icon and a fixed label.
            if (position == itemCount - 1) {
                holder.getFlagView().apply {
                    val globeLogo = IconicsDrawable(this@RegionAdapter.context)
                    globeLogo.icon(FontAwesome.Icon.faw_globe)
                    globeLogo.color(IconicsColor.colorRes(R.color.colorAccent))
                    globeLogo.size(IconicsSize.dp(23))
                    setImageDrawable(globeLogo)
                }
                holder.getNameView().text = "More Servers ... (ad)"
            }
        }

        holder.itemView.apply {
            setOnClickListener {
                // The last row launches the app when it is installed. Otherwise it opens the store
                // through the market scheme and falls back to the web store page when no activity
                // handles that scheme.
                if (position > 0 && position == itemCount - 1) {
                    val packageName = RemoteConfigHelper.internalPackage
                    if (OneApplication.application.packageManager.isAppInstalled(packageName)) {
                        launchVpnApp(tPackage = packageName)
                    } else {
                        try {
                            this@RegionAdapter.context.startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=$packageName&referrer=utm_source%3Dbravevpn")
                                )
                            )
                        } catch (anfe: ActivityNotFoundException) {
                            this@RegionAdapter.context.startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=$packageName&referrer=utm_source%3Dbravevpn")
                                )
                            )
                        }
                    }
                } else {
                    // A region row stores its code (empty when there is no item), hides the
                    // previous check mark and shows this one. It then compares against the old
                    // stored value to tell the listener whether the region changed.
                    val pastVal = AppPrefs.region
                    AppPrefs.region = item?.code ?: ""
                    selectedView?.visibility = View.GONE
                    holder.getCheckView().visibility = View.VISIBLE
                    selectedView = holder.getCheckView()
                    getSelectionListener()?.invoke(AppPrefs.region, pastVal != AppPrefs.region)
                }
            }
        }

        // Recording the visible check mark after binding keeps selectedView on the row that shows
        // the stored region, so the next tap can hide it.
        if (holder.getCheckView().visibility == View.VISIBLE) {
            selectedView = holder.getCheckView()
        }

    }

    inner class RegionViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        private val checkView = v.findViewById<TextView>(R.id.check_box)
        private val nameView = v.findViewById<TextView>(R.id.country_name)
        private val flagView = v.findViewById<CircleImageView>(R.id.coutry_flag)

        fun getCheckView(): TextView {
            return checkView
        }

        fun getNameView(): TextView {
            return nameView
        }

        fun getFlagView(): CircleImageView {
            return flagView
        }

    }
}

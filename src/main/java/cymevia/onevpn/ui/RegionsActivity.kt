/*
 * Lists region codes from RegionViewModel in a pull-to-refresh list and shows a banner ad under
 * it. When a row is picked, it returns a result to the caller and closes. onCreate sets up the
 * toolbar, then starts the region subscription, wires the views and starts the ad chain. Both Rx
 * chains go into one CompositeDisposable, which onDestroy disposes. Pause and resume are forwarded
 * to the view model.
 */
package cymevia.onevpn.ui

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import cymevia.onevpn.R
import cymevia.onevpn.ads.AdUnitIds
import cymevia.onevpn.ads.BannerAdLoader
import cymevia.onevpn.ads.LoadState
import cymevia.onevpn.data.DataRefresher
import cymevia.onevpn.data.model.RegionItem
import cymevia.onevpn.launch.disposeTo
import cymevia.onevpn.ui.region.RegionAdapter
import cymevia.onevpn.viewmodel.RegionViewModel

class RegionsActivity : AppCompatActivity() {

    /**
     * Holds the region and banner subscriptions so onDestroy can end both with one call.
     */
    private val disposables = CompositeDisposable()

    private val viewModel = RegionViewModel()

    private val adapter = RegionAdapter(this)

    private fun loadAds() {
        try {
            BannerAdLoader.loadByOrder(this, AdUnitIds.groupThree)
        } catch (throwable: Throwable) {
            // a failed preload must not break the screen
        }

        // Builds one stream per banner unit in groupThree, and mapNotNull drops units that have no
        // state yet. Each emission is paired with its unit id, so the ad that gets shown belongs
        // to the state that passed the filter.
        Observable.merge(
            AdUnitIds.groupThree.mapNotNull { idUnit ->
                BannerAdLoader.getState(idUnit)?.getSubject()?.map { result ->
                    Log.d("RegionsTAG", "Banner - Mapped ad ready observable $result")
                    idUnit to result
                }
            }
        ).observeOn(AndroidSchedulers.mainThread())
            .filter {
                Log.d("RegionsTAG", "Banner - filter ad ready observable ${it.first} ${it.second}")
                // Only loaded states pass, and the take(1) that follows means the first unit to
                // load is the only one shown; later loads are ignored.
                it.second == LoadState.loaded
            }
            .take(1L)
            .map { data ->
                BannerAdLoader.showAd(data.first, findViewById<LinearLayout>(R.id.ad_cointainer))
                // The container is made visible only after an ad has been placed in it.
                findViewById<LinearLayout>(R.id.ad_cointainer).visibility = View.VISIBLE
                data
            }
            .subscribeBy(onError = {}, onNext = {}).disposeTo(disposables)
    }

    private fun loadRegions() {
        // Each emitted list of codes rebuilds every row, and only code is set on each RegionItem.
        // The refresh spinner is turned off on every emission, and this is the only place that
        // turns it off.
        viewModel.regionCodes()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = {}, onNext = {
            val regionItems = it.map { tId ->
                RegionItem().apply {
                    code = tId
                }
            }

            adapter.apply {
                setRegions(regionItems)
                notifyDataSetChanged()
            }
            findViewById<SwipeRefreshLayout>(R.id.region_refresh_layout).isRefreshing = false
        }).disposeTo(disposables)
    }

    private fun setupViews() {
        // A pull only calls DataRefresher.refresh(); the spinner stays on until loadRegions next
        // receives codes.
        findViewById<SwipeRefreshLayout>(R.id.region_refresh_layout).setOnRefreshListener {
            DataRefresher.refresh()
        }

        findViewById<SwipeRefreshLayout>(R.id.region_refresh_layout).setColorSchemeColors(
            resources.getColor(R.color.colorAccent),
            resources.getColor(R.color.refresh_progress_2),
            resources.getColor(R.color.refresh_progress_3)
        )

        findViewById<RecyclerView>(R.id.region_list).apply {
            layoutManager = LinearLayoutManager(this@RegionsActivity)
            adapter = this@RegionsActivity.adapter
        }

        adapter.setSelectionListener { tRegion: String, tChanged: Boolean ->
            val intent = Intent()
            // The result carries only whether the picked region differs from the one stored
            // before, not the region code itself.
            intent.putExtra("ChangeRegion", tChanged)
            setResult(RESULT_OK, intent)
            onBackPressed()
        }

    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_regions)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setTitle(R.string.title_activity_regions)

        loadRegions()
        setupViews()
        loadAds()
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
        // Runs after the subscriptions are disposed and starts preloading banners of the same
        // group again.
        BannerAdLoader.preloadAll(AdUnitIds.groupThree)
    }

    override fun onPause() {
        super.onPause()
        viewModel.pause()
    }

    override fun onResume() {
        super.onResume()
        viewModel.resume()
    }
}

package cymevia.onevpn.viewmodel

import cymevia.onevpn.data.DataRefresher
import cymevia.onevpn.data.model.RegionItem
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * The region codes of the server list, the auto region first. Paused, it holds them back; resumed,
 * it delivers the latest list.
 */
class RegionViewModel {
    private val resumed = BehaviorSubject.createDefault(true)

    fun regionCodes(): Observable<List<String>> = resumed.distinctUntilChanged().switchMap { active ->
        if (!active) Observable.never()
        else DataRefresher.servers.map { servers -> listOf(RegionItem.autoCode) + servers.map { it.region }.distinct() }
    }

    fun pause() = resumed.onNext(false)

    fun resume() = resumed.onNext(true)
}

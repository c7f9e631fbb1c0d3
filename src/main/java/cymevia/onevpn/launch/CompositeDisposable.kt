package cymevia.onevpn.launch

import cymevia.onevpn.launch.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Reverse form of composite.add(this), so it can end a subscribe chain.
 */
fun Disposable.disposeTo(composite: CompositeDisposable) {
  composite.add(this)
}
typealias CompositeDisposable = io.reactivex.disposables.CompositeDisposable

/*
 * Adds a disposable to a composite so both are disposed together.
 */
package cymevia.onevpn.launch

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

fun Disposable.disposeTo(composite: CompositeDisposable) {
  composite.add(this)
}

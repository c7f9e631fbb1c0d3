/*
 * Holds a value whose BehaviorSubject replays the latest one to each new subscriber.
 */
package cymevia.onevpn.launch

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class StateHolder<T>(initialValue: T) {
  private var current = initialValue
  private val subject = BehaviorSubject.createDefault<T>(current)

  var value: T
  set(newValue) {
    synchronized(this) {
      current = newValue
      // Throws for a null value; the setter and getter lock on the same instance.
      subject.onNext(current!!)
    }
  }

  @Synchronized
  get(): T {
    return current
  }

  fun getSubject(): Observable<T> {
    return subject
  }

}

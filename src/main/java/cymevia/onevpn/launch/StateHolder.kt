package cymevia.onevpn.launch

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class StateHolder<T>(initialValue: T) {
  private var value = initialValue
  /**
   * New subscribers get the current value at once.
   */
  private val subject = BehaviorSubject.createDefault<T>(value)

  fun setValue(newValue: T) {
    // The lock keeps the stored value and emission order in step.
    synchronized(this) {
      value = newValue
      subject.onNext(value!!)
    }
  }

  @Synchronized
  fun getValue(): T {
    return value
  }

  fun getSubject(): Observable<T> {
    return subject
  }

}

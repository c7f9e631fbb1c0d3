package cymevia.onevpn.launch

import java.util.Date

// Packs the date into a single number: year * 10000 + month * 100 + day of month
fun toDateKey(millis: Long): Long {
  // Date.year counts from 1900 and month from zero, so keys still sort in date order.
  val date = Date(millis)
  return date.year * 10000 + date.month * 100 + date.date * 1L
}

/*
 * Immutable value for one promoted app; icon holds an Android resource id.
 */
package app.ads

data class InternalAdDesc(val packageName : String, val icon : Int, val title : String, val description : String, val cta : String)

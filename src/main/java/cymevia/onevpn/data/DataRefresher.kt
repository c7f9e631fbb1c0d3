package cymevia.onevpn.data

import android.util.Base64
import android.util.Log
import cymevia.onevpn.OneApplication
import cymevia.onevpn.config.AppPrefs
import cymevia.onevpn.config.RemoteConfigHelper
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.IOException

/**
 * The server list: one server a line, "<region code>,<OpenVPN profile in Base64>". The last list
 * downloaded is kept in a file, so it outlives a restart and a 304 keeps it.
 */
object DataRefresher {
    class Server(val region: String, val profile: String)

    private val client = OkHttpClient()
    private val cacheFile: File
        get() = File(OneApplication.application.filesDir, "servers.csv")
    private val subject = BehaviorSubject.createDefault(readCache())

    /**
     * The list held now, and again after each refresh, whatever its outcome.
     */
    val servers: Observable<List<Server>>
        get() = subject

    fun refresh() {
        val request = Request.Builder().url(RemoteConfigHelper.getCsvDataPath())
        if (AppPrefs.eTag.isNotEmpty()) request.header("If-None-Match", AppPrefs.eTag)
        if (AppPrefs.lastModified.isNotEmpty()) request.header("If-Modified-Since", AppPrefs.lastModified)
        client.newCall(request.build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.e("DataRefresher", "refresh failed $e")
                subject.onNext(readCache())
            }

            override fun onResponse(call: Call, response: Response) {
                response.use {
                    // A 304 is not successful here, so it keeps the cached list.
                    if (it.isSuccessful) {
                        cacheFile.writeText(it.body()!!.string())
                        AppPrefs.eTag = it.header("ETag") ?: ""
                        AppPrefs.lastModified = it.header("Last-Modified") ?: ""
                    }
                }
                subject.onNext(readCache())
            }
        })
    }

    private fun readCache(): List<Server> {
        if (!cacheFile.exists()) return listOf()
        return cacheFile.readLines().mapNotNull { line ->
            val fields = line.trim().split(",")
            if (fields.size != 2) null else Server(fields[0], String(Base64.decode(fields[1], Base64.DEFAULT)))
        }
    }
}

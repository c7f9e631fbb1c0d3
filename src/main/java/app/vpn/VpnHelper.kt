/*
 * Wraps the in-app OpenVPN AIDL API and its status service in RxJava Observables, keeping every
 * binding in companion-object fields shared by all callers. bindVpnService must have delivered a
 * service before observeState, connectProfile or addVpnProfile can work, because each reads
 * apiService when subscribed or called and fails or returns null while it is unset. Binding the
 * API service also binds the status service. The first CONNECTED seen through observeState
 * registers statusCallback with the status service, which then pushes byte counts to
 * DisconnectInfoActivity until unbindServices clears the fields.
 */
package app.vpn

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.VpnService
import android.os.IBinder
import android.util.Log

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

import de.blinkt.openvpn.api.APIVpnProfile
import de.blinkt.openvpn.api.IOpenVPNAPIService
import de.blinkt.openvpn.api.IOpenVPNStatusCallback
import de.blinkt.openvpn.core.ConnectionStatus
import de.blinkt.openvpn.core.IServiceStatus
import de.blinkt.openvpn.core.IStatusCallbacks
import de.blinkt.openvpn.core.LogItem
import de.blinkt.openvpn.core.OpenVPNStatusService

import cymevia.onevpn.ui.DisconnectInfoActivity

class VpnHelper {
    companion object {
        /**
         * Set only in VpnServiceConnection.onServiceConnected; cleared when the service is lost or
         * in unbindServices.
         */
        private var apiService : IOpenVPNAPIService? = null
        private var statusService : IServiceStatus? = null
        private var bindConnection : ServiceConnection? = null
        private var statusConnection : ServiceConnection? = null
        /**
         * True once statusCallback has been registered, so later CONNECTED states do not register
         * it again; unbindServices resets it.
         */
        private var callbackRegistered = false

        /**
         * Only updateByteCount does work; the other status events are received and dropped.
         */
        private val statusCallback = object: IStatusCallbacks.Stub() {
            override fun connectedVPN(uuid: String?) {
            }

            override fun newLogItem(item: LogItem?) {
            }

            override fun updateStateString(state: String?, message: String?, resId: Int, status: ConnectionStatus?) {
            }

            //bytes in + bytes out
            override fun updateByteCount(bytesIn: Long, bytesOut: Long) {
                DisconnectInfoActivity.setDownloadBytes(bytesIn)
                DisconnectInfoActivity.setUploadBytes(bytesOut)
            }

        }

        /**
         * Feeds bindVpnService's stream. It emits the service on connect and never completes, so a
         * later loss of the service errors that stream if it is still subscribed.
         */
        private class VpnServiceConnection(val emitter: ObservableEmitter<IOpenVPNAPIService>) : ServiceConnection {
            override fun onServiceDisconnected(name: ComponentName?) {
                if (!emitter.isDisposed)
                    emitter.onError(VpnError.SERVICE_BIND_ERROR.error())
                apiService = null
            }

            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                apiService = IOpenVPNAPIService.Stub.asInterface(service)
                // asInterface gives null for a null binder, which is reported as a bind error
                // instead of being emitted.
                if (apiService != null) {
                    emitter.onNext(apiService!!)
                } else
                    emitter.onError(VpnError.SERVICE_BIND_ERROR.error())
            }

        }

        private class StatusServiceConnection : ServiceConnection {

            override fun onServiceDisconnected(name: ComponentName?) {
                statusService = null
            }

            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                statusService = IServiceStatus.Stub.asInterface(service)
            }

        }

        /**
         * One shared instance serves every observeState subscription; each subscribe creates its
         * own StateCallback, so subscribers never share an emitter.
         */
        private object ConnectionStateSource : ObservableOnSubscribe<VpnState> {
            private class StateCallback(val emitter: ObservableEmitter<VpnState>) : IOpenVPNStatusCallback.Stub() {
                override fun newStatus(uuid: String?, state: String?, message: String?, level: String?) {
                    emitter.onNext(VpnState(uuid ?: "", state ?: "", message ?: "", level ?: ""))
                    if ((state ?: "") == "CONNECTED" && !callbackRegistered) {
                        statusService?.registerStatusCallback(statusCallback)
                        callbackRegistered = true
                    }
                }

            }

            override fun subscribe(emitter: ObservableEmitter<VpnState>) {
                val callback = StateCallback(emitter)
                if (apiService != null) {
                    val service = apiService!!
                    service.registerStatusCallback(callback)
                    // Disposing the subscription unregisters the callback, so the remote service
                    // stops calling an emitter nobody is listening to.
                    emitter.setCancellable { service.unregisterStatusCallback(callback) }
                } else {
                    emitter.onError(VpnError.STATE_ERROR.error())
                }
            }
        }

        /**
         * getPermission receives a result callback and the consent Intent; the caller must show
         * that Intent and then invoke the callback with the user's answer. The Int values returned
         * by getPermission and by the callback are not used here.
         */
        private class PermissionSource(val context: Context, val getPermission: ((Boolean) -> Int, Intent) -> Int) : ObservableOnSubscribe<Boolean> {
            override fun subscribe(emitter: ObservableEmitter<Boolean>) {
                // Returns null when the app already holds VPN consent, so true is emitted at once
                // with no prompt.
                val intent = VpnService.prepare(context)

                if (intent == null) {
                    emitter.onNext(true)
                } else {
                    // The stream emits true at most once and never completes; a refusal becomes a
                    // PERMISSION error unless the stream is already disposed.
                    getPermission({ approved: Boolean ->
                        if (approved) {
                            emitter.onNext(true)
                        } else {
                            if (!emitter.isDisposed)
                                emitter.onError(VpnError.PERMISSION.error())
                        }
                        0
                    }, intent)
                }
            }
        }

        private class ServiceBindSource(val context: Context) : ObservableOnSubscribe<IOpenVPNAPIService> {
            override fun subscribe(emitter: ObservableEmitter<IOpenVPNAPIService>) {
                // The action is the AIDL interface's class name and the package is pinned to this
                // app, so only its own service can match.
                val intent = Intent(IOpenVPNAPIService::class.java.name)
                intent.setPackage(context.packageName)
                // An already bound service is emitted directly, and this path does not call
                // bindStatusService.
                if (apiService != null) {
                    emitter.onNext(apiService!!)
                    return
                }

                bindConnection = VpnServiceConnection(emitter)
                // If bindService returns false, takeIf drops the value and the elvis branch raises
                // a bind error. On true, the stream waits for VpnServiceConnection to emit. Each
                // subscription replaces bindConnection.
                bindConnection?.let {
                    context.bindService(intent, it, Context.BIND_AUTO_CREATE)
                }?.takeIf { it } ?: emitter.onError(VpnError.SERVICE_BIND_ERROR.error())

                // Called even when the main bind failed; it returns early if the status service is
                // already connected.
                bindStatusService(context)
            }

        }

        private class ProfileConnectSource(val profileUUID: String) : ObservableOnSubscribe<String> {
            private class ConnectStatusCallback(val emitter: ObservableEmitter<String>) : IOpenVPNStatusCallback.Stub() {
                /**
                 * Only the first NOPROCESS is skipped without being emitted; a later one ends the
                 * stream with CONN_ERROR. Example: NOPROCESS, CONNECTING, CONNECTED emits
                 * CONNECTING and CONNECTED, then completes.
                 */
                private var sawNoProcess = false
                override fun newStatus(uuid: String?, state: String?, message: String?, level: String?) {
                    Log.i("VPNHelper", "new status $uuid, $state, $message, $level")
                    if (!sawNoProcess && state == "NOPROCESS") {
                        sawNoProcess = true

                        return
                    }

                    emitter.onNext(state?:"")

                    // CONNECTED completes the stream. In every ending case, this callback is first
                    // unregistered.
                    if (state == "CONNECTED") {
                        apiService?.unregisterStatusCallback(this)
                        emitter.onComplete()
                    } else if (state == "NOPROCESS" || state == "AUTH_FAILED") {
                        apiService?.unregisterStatusCallback(this)
                        if (!emitter.isDisposed)
                            emitter.onError(VpnError.CONN_ERROR.error())
                    }
                }
            }

            /**
             * The callback is registered before startProfile runs, so statuses that follow
             * that call reach it. When unbound, the stream errors and startProfile is skipped.
             */
            override fun subscribe(emitter: ObservableEmitter<String>) {
                val callback = ConnectStatusCallback(emitter)
                if (apiService != null) {
                    val service = apiService!!
                    service.registerStatusCallback(callback)
                    emitter.setCancellable { service.unregisterStatusCallback(callback) }
                } else {
                    emitter.onError(VpnError.CONN_ERROR.error())
                }
                apiService?.startProfile(profileUUID)
            }
        }

        /**
         * Emits one VpnState per status from the API service and never completes on its own; with
         * no bound service it errors with STATE_ERROR.
         */
        fun observeState() : Observable<VpnState> {
            return Observable.create(ConnectionStateSource)
        }

        /**
         * Each subscription starts the profile once and emits its states. CONNECTED completes the
         * stream, while AUTH_FAILED or any NOPROCESS after the first errors it.
         */
        fun connectProfile(profileUUID: String) : Observable<String> {
            return Observable.create(ProfileConnectSource(profileUUID))
        }

        /**
         * Returns null while unbound, otherwise whatever addNewVPNProfile returns for this name
         * and profile text.
         */
        fun addVpnProfile(name : String, profile : String) : APIVpnProfile? {
            if (apiService != null)
                return apiService?.addNewVPNProfile(name, false, profile)

            return null
        }

        /**
         * Nothing is bound until the returned Observable is subscribed; each subscription runs its
         * own ServiceBindSource.
         */
        fun bindVpnService(context: Context) : Observable<IOpenVPNAPIService> {
            Log.d("VPNHelper", "bindVpnService")
            return Observable.create(ServiceBindSource(context))
        }

        fun requestVpnPermission(context: Context, getPermission: ((Boolean) -> Int, Intent) -> Int) : Observable<Boolean> {
            return Observable.create(PermissionSource(context, getPermission))
        }

        /**
         * Does nothing while unbound; any Throwable from disconnect is swallowed.
         */
        fun stopVpn() {
            apiService?.let {
                try {
                    it.disconnect()
                } catch (e : Throwable ) {

                }
            }
        }

        /**
         * Binds OpenVPNStatusService by explicit class. The bindService result is ignored, so
         * statusService stays null until the connection callback runs.
         */
        fun bindStatusService(context: Context) {
            Log.d("VPNHelper", "bindVpnStatusService")
            if (statusService != null)
                return

            val intent = Intent(context, OpenVPNStatusService::class.java)
            statusConnection = StatusServiceConnection()
            statusConnection?.let {
                context.bindService(intent, it, Context.BIND_AUTO_CREATE)
            }


        }

        fun unbindServices(context: Context) {
            Log.d("VPNHelper", "unbind ")
            // Each unbind has its own try, so a failure in the first does not stop the second;
            // when a block throws, its fields keep their values.
            bindConnection?.let {
                try {
                    Log.d("VPNHelper", "unbind connection")
                    context.unbindService(it)
                    bindConnection = null
                    // Cleared here because Android does not call onServiceDisconnected for an
                    // unbind made by the client.
                    apiService = null
                } catch (e : Exception) {}
            }

            statusConnection?.let {
                try {
                    Log.d("VPNHelper", "unbind ServiceConnectino")
                    // statusCallback is unregistered before unbinding. The flag is
                    // reset so the next CONNECTED passes it on again.
                    statusService?.unregisterStatusCallback(statusCallback)
                    callbackRegistered = false
                    context.unbindService(it)
                    statusConnection = null
                    statusService = null
                } catch (e : Exception) {}
            }
        }
    }


}

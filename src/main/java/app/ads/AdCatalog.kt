/*
 * Supplies a fixed catalog of eight promoted apps, each built from a package name, an icon
 * resource id, a title, a description and a call-to-action label. The list is built once, on first
 * access to the object, and cannot be changed afterwards.
 */
package app.ads

import cymevia.internalad.R

object AdCatalog {
    /**
     * Entries keep their declaration order. Icons come from both mipmap and drawable resources, so
     * every one named here must exist in cymevia.internalad.R.
     */
    val ads = listOf(InternalAdDesc("radio.tunein.fm.mytuner.go.radioone", R.mipmap.radioone, "Radio One: Live Sports, News, Music",
        "(ad) 50,000+ worldwide online radios of 120+ countries", "Install"),InternalAdDesc("vpn.privacy.proxy.tam.bravevpn", R.drawable.brave, "VPN Unlimited Proxy BraveVPN",
        "(ad) Improve online security and allow you to browse safely under public WiFi", "Install"),InternalAdDesc("game.fourplus.puzzle.engine", R.drawable.four_more_icon, "Best Four More Puzzle Game",
        "(ad) Challenge to connect cells to gain score", "Play"),InternalAdDesc("vpn.openvpn.ss.monkeyvpn", R.mipmap.monkey_icon, "VPN Unlimited Proxy MonkeyVPN",
        "(ad) Improve online security and allow you to browse safely under public WiFi", "Install"),InternalAdDesc("screenshot.screencap.capture.screenshot", R.drawable.screenshot_icon, "Best ScreenShot Tool",
        "(ad) One touch to screenshot and share", "Install"), InternalAdDesc("app.usage.tracker.screen.time", R.drawable.appusage_icon, "Check your digital health",
        "(ad) List your app usage time and statistical chart to track digital health", "Install"),InternalAdDesc("qr_code_reader2.qrcode.cymevia.qrcode", R.drawable.qr_icon, "Best QR Code App",
        "(ad) Scan QR Code and Best QR Code generator", "Install"),InternalAdDesc("tam.bible", R.mipmap.bible, "Bible - King James, KJV",
        "(ad) The most completed bible with all languages", "Install"))
}

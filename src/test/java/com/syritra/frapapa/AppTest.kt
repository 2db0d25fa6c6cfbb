/*
 * Tests the Compose screens under a rule whose clock is held. They check that the main screen
 * shows the logo, that the no-network dialog's OK button calls back, and that running main
 * requests the address held in the url system property. The last test serves that address from a
 * local HTTP server.
 */
package com.syritra.frapapa

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test

class AppTest {
    // A held clock keeps the splash: ui-test can't show the web view.
    @get:Rule
    val rule = createComposeRule().apply { mainClock.autoAdvance = false }

    @Test
    fun splashShowsLogo() {
        rule.setContent { MainScreen() }
        rule.onNodeWithContentDescription("App Logo").assertExists()
    }

    @Test
    fun noNetworkDialogOkDismisses() {
        var dismissed = false
        // The view model is pointed at a localhost address with no server, so its check fails and
        // the dialog appears.
        rule.setContent { NetworkCheckScreen(NetworkViewModel("http://localhost:1/")) { dismissed = true } }
        Thread.sleep(2000) // rule.waitUntil never times out in this Compose version.
        rule.onNodeWithText("No Network").assertExists()
        rule.onNodeWithText("OK").performClick()
        assertTrue(dismissed)
    }

    @Test
    fun startLoadsSiteAfterSplash() {
        val requested = CountDownLatch(1)
        // Port 0 lets the system choose a free port, read back from server.address.
        val server = HttpServer.create(InetSocketAddress(0), 0)
        // Any request counts down the latch and gets an empty 204 reply.
        server.createContext("/") { requested.countDown(); it.sendResponseHeaders(204, -1) }
        server.start()
        System.setProperty("url", "http://localhost:${server.address.port}/")
        // The daemon thread keeps a still-running main from holding the JVM open.
        Thread(::main).apply { isDaemon = true }.start()
        assertTrue(requested.await(60, TimeUnit.SECONDS))
    }
}

/*
 * Runs a desktop window that keeps checking whether the configured site's host accepts a TCP
 * connection. While the host answers, it shows a logo splash for three seconds and then the site
 * in an embedded JavaFX web view. NetworkViewModel emits a fresh Boolean every three seconds from
 * the IO dispatcher. NetworkCheckScreen collects it and switches between MainScreen and a dialog
 * whose OK button closes the application. Both the probe and the web view take their address from
 * siteUrl, so they target the same host.
 */
package com.syritra.frapapa

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.awt.SwingPanel
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import java.net.Socket
import java.net.URL
import javafx.application.Platform
import javafx.embed.swing.JFXPanel
import javafx.scene.Scene
import javafx.scene.web.WebView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

@Composable
fun NetworkCheckScreen(viewModel: NetworkViewModel, onDismissed: () -> Unit) {
    // The initial value true shows MainScreen before the first probe finishes. The view model
    // returns the same flow on every call, so recomposition does not restart collection.
    val isNetworkAvailable = viewModel.isNetworkAvailable().collectAsState(initial = true).value

    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        if (!isNetworkAvailable) {
            NoNetworkDialog { onDismissed() }
        } else {
            // MainScreen leaves composition while the dialog is shown. If the host answers again
            // before OK is pressed, its remembered state resets and the splash and page load start
            // over.
            MainScreen()
        }
    }
}

@Composable
fun NoNetworkDialog(onDismissRequest: () -> Unit) {
    AlertDialog(
        onDismissRequest = {},
        confirmButton = {
            Button(onClick = onDismissRequest) {
                Text("OK")
            }
        },
        title = { Text("No Network") },
        text = { Text("Please check your network and try again.") }
    )
}

@Composable
fun MainScreen() {
    var showSplashScreen by remember { mutableStateOf(true) }

    // Lancer un effet pour attendre 3 secondes et arrêter le splash screen
    LaunchedEffect(true) {
        delay(3000)  // Attendre 3 secondes
        showSplashScreen = false
    }

    // Afficher le splash screen uniquement si showSplashScreen est vrai
    if (showSplashScreen) {
        SplashScreen()
    } else {
        WebviewScreen()
    }
}

@Composable
fun SplashScreen() {
    Box(
        modifier = Modifier
            .background(Color.White)
            .fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        Image(
            painter = painterResource(id = R.drawable.logo),
            contentDescription = "App Logo",
            modifier = Modifier.size(200.dp)
        )
    }
}

@Composable
fun WebviewScreen() {
    // Under Xvfb a SwingPanel covering the whole window stays behind Compose's canvas: leave 1 dp.
    SwingPanel(modifier = Modifier.fillMaxSize().padding(top = 1.dp), factory = {
        JFXPanel().also { panel ->
            Platform.setImplicitExit(false) // JavaFX stays up for the next web view.
            // The Scene and WebView are created on the JavaFX thread through runLater. The factory
            // runs once per entry into composition, so the page loads once each time this screen
            // appears.
            Platform.runLater { panel.scene = Scene(WebView().apply { engine.load(siteUrl()) }) }
        }
    })
}

/**
 * Without a url system property, the default local address is used.
 */
fun siteUrl(): String = System.getProperty("url", "http://localhost:8080/")

class NetworkViewModel(private val url: String = siteUrl()) {
    // Whether the site's host takes a TCP connection, checked every 3 seconds.
    private val available = flow {
        // Parsed once per collector, before the loop starts.
        val site = URL(url)
        while (true) {
            emit(runCatching { Socket(site.host, if (site.port < 0) site.defaultPort else site.port).close() }.isSuccess)
            delay(3000)
        }
    }.flowOn(Dispatchers.IO)

    // Each collector of this cold flow runs its own probe loop.
    fun isNetworkAvailable(): Flow<Boolean> = available
}

fun main() = application {
    Window(onCloseRequest = ::exitApplication) {
        // Pressing OK in the no-network dialog ends the application, just as closing the window
        // does.
        NetworkCheckScreen(NetworkViewModel()) { exitApplication() }
    }
}

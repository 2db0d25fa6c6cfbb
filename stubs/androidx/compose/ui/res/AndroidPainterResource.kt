// Stand-in for Android's painterResource(id), here a resource path.
package androidx.compose.ui.res

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.painter.Painter

/**
 * Takes a path here; Android's painterResource takes an Int id.
 */
@Composable
fun painterResource(id: String): Painter = painterResource(resourcePath = id)

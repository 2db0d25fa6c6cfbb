/*
 * Maps the logo drawable name to a plain resource path string.
 */
package com.syritra.frapapa

object R {
    object drawable {
        const val logo = "logo.png"
    }
}

package com.qualario.Dashie.halite.screensaver

/** One photo of a source: [uri] is a file path or an http(s) URL, [authToken] its bearer token. */
data class PhotoItem(
    val id: String,
    val uri: String,
    val title: String = "",
    val authToken: String? = null
)

package app.ui.lifecycle

import android.view.View
import android.view.ViewGroup
import androidx.core.view.children

fun View.viewTreeSequence(): Sequence<View> = sequence {
    yield(this@viewTreeSequence)

    if (this@viewTreeSequence !is ViewGroup) return@sequence

    // Each child's own tree follows the view itself, so every descendant is visited.
    children.forEach { yieldAll(it.viewTreeSequence()) }
}

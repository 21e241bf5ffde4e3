package app.ui.lifecycle

import android.view.View
import android.view.ViewGroup
import androidx.core.view.children

fun View.viewTreeSequence() = sequence {
    yield(this@viewTreeSequence)

    if (this@viewTreeSequence !is ViewGroup) return@sequence

    // Only direct children follow the view itself; deeper descendants are not visited.
    yieldAll(children)
}

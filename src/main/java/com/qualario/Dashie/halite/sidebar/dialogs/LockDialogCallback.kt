package com.qualario.Dashie.halite.sidebar.dialogs

/**
 * Checks an entered text against [text]. [onDone] runs only on an exact match.
 */
class LockDialogCallback(
    private val text: String,
    private val dialogs: LockDialogs,
    private val onDone: () -> Unit,
) : (String) -> Unit {
    override fun invoke(input: String) {
        // The captured text, dialogs and onDone are passed along unchanged with the entered input.
        LockDialogs.onInputEntered(text, dialogs, onDone, input)
    }
}

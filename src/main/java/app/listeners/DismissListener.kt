package app.listeners

/**
 * Told when a dialog or sheet is dismissed.
 */
interface DismissListener

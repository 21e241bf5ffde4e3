package holder

/** Holds the activity the bridge's app calls (restart, exit, kiosk state) act on. */
class ActivityHolder(@JvmField val target: Any)

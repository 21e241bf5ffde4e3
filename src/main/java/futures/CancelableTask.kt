package futures

/** Stands in for the library future TaskRunner type 17 cancels. */
typealias CancelableTask = java.util.concurrent.Future<*>

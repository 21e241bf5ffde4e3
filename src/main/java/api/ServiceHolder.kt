package api

/**
 * Holds the service instance the API router dispatches to.
 */
class ServiceHolder(val service: Any?)

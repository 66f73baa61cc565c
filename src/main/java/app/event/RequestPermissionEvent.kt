package app.event

/**
 * Marker event with no data: posted when a download needs the storage permission, which
 * MainActivity then asks for.
 */
class RequestPermissionEvent

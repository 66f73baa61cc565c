package app.download.event

/**
 * Posted after a watched video is stored; the history list reloads on it.
 */
class HistoryReloadEvent

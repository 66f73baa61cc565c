/*
 * Empty EventBus message; FolderVideoFragment reloads its folders whenever it receives one.
 */
package app.event

class ScanCompletedEvent

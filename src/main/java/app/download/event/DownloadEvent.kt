/*
 * Wraps a single DLItem, and only code in the same module can construct it; DownloadsFragment
 * receives it through EventBus.
 */
package app.download.event

import com.briritix.equalizer.entity.DLItem

class DownloadEvent internal constructor(val downloadItem: DLItem)

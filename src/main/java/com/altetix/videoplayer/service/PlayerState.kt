/*
 * States the service publishes to subscribers through MediaStateEvent.
 */
package com.altetix.videoplayer.service

enum class PlayerState {
    IDLE,
    STARTED,
    PAUSED,
    END,
    ERROR,
    BUFFERING
}

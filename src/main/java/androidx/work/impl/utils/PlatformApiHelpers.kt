/*
 * Top-level functions that each wrap one platform constructor, builder or property setter, so
 * callers reach these media, class-loading and window APIs through plain function calls. No state
 * is shared, and the functions can be called in any order.
 */
package androidx.work.impl.utils

import android.media.ApplicationMediaCapabilities
import android.media.MediaCodec
import android.media.metrics.NetworkEvent
import android.media.metrics.PlaybackErrorEvent
import android.media.metrics.PlaybackMetrics
import android.media.metrics.PlaybackStateEvent
import android.media.metrics.TrackChangeEvent
import android.view.WindowManager
import dalvik.system.DelegateLastClassLoader

fun createApplicationMediaCapabilitiesBuilder(): ApplicationMediaCapabilities.Builder = ApplicationMediaCapabilities.Builder()

/**
 * Both counts go straight to the pattern constructor in the same order, encrypted blocks first.
 */
fun newCryptoInfoPattern(blocksToEncrypt: Int, blocksToSkip: Int): MediaCodec.CryptoInfo.Pattern = MediaCodec.CryptoInfo.Pattern(blocksToEncrypt, blocksToSkip)

fun newNetworkEventBuilder(): NetworkEvent.Builder = NetworkEvent.Builder()

fun newPlaybackErrorEventBuilder(): PlaybackErrorEvent.Builder = PlaybackErrorEvent.Builder()

fun newPlaybackMetricsBuilder(): PlaybackMetrics.Builder = PlaybackMetrics.Builder()

fun newPlaybackStateEventBuilder(): PlaybackStateEvent.Builder = PlaybackStateEvent.Builder()

fun newTrackChangeEventBuilder(trackType: Int): TrackChangeEvent.Builder = TrackChangeEvent.Builder(trackType)

/**
 * A null parent is passed through unchanged to the class loader constructor.
 */
fun newDelegateLastClassLoader(dexPath: String, parent: ClassLoader?): DelegateLastClassLoader = DelegateLastClassLoader(dexPath, parent)

fun noOp() {
}

fun setLayoutInDisplayCutoutMode(
    receiver: WindowManager.LayoutParams,
    layoutInDisplayCutoutMode: Int,
) {
    // Mutates the caller's params object in place; nothing is returned or copied.
    receiver.layoutInDisplayCutoutMode = layoutInDisplayCutoutMode
}

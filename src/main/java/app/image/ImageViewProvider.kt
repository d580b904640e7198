/*
 * Extends ImageProvider by requiring implementers to expose an ImageView.
 */
package app.image

import android.view.View
import android.widget.ImageView

interface ImageViewProvider<T : View?> : ImageProvider {
    val imageView: ImageView
}

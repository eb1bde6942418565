package adapters

import android.view.LayoutInflater
import androidx.recyclerview.widget.AsyncListDiffer
import app.adapter2.MediaAdapter
import com.fenvaro.photos.gallery.data.bean.GalleryItem
import listener.HolderListener

/**
 * The grid of one album's media.
 */
class ChildAlbumAdapter(
    inflater: LayoutInflater,
    diffCallback: AsyncListDiffer.ListListener<GalleryItem>,
    holderListener: HolderListener
) : MediaAdapter(inflater, diffCallback, holderListener)

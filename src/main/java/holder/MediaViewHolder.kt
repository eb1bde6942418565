package holder

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.model.ImageItem2
import com.bumptech.glide.Glide
import com.fenvaro.photos.gallery.simple.R
import listener.DecorationConfig
import listener.HolderListener

/**
 * The cell of a sample picture: the picture, and a tap goes to the list like a media cell's.
 */
class MediaViewHolder(
    itemView: View,
    private val listener: HolderListener,
    private val config: DecorationConfig?
) : RecyclerView.ViewHolder(itemView) {
    private val imageView: ImageView = itemView.findViewById(R.id.iv_image)

    init {
        itemView.setOnClickListener { listener.onSelectClick(it, bindingAdapterPosition) }
    }

    fun bind(item: ImageItem2) {
        Glide.with(imageView).load(item.resId).centerCrop().into(imageView)
    }
}

package holder

import android.content.Intent
import android.provider.MediaStore
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import listener.DecorationConfig

/**
 * The camera tile at the start of the picker's grid: a tap opens the camera app, whose photo then
 * shows up among the media. A single-pick grid clears its selection first.
 */
class HeaderViewHolder(itemView: View, private val config: DecorationConfig?) : RecyclerView.ViewHolder(itemView) {
    init {
        itemView.setOnClickListener {
            if (config?.isSingleSelect() == true) {
                config.onSelectionCleared()
            }
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            if (intent.resolveActivity(it.context.packageManager) != null) {
                it.context.startActivity(intent)
            }
        }
    }
}

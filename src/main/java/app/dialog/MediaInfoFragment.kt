/*
 * A DialogFragment that shows the details of one MediaItem handed in through its arguments.
 * newInstance stores the item under the "media_item" key, onCreateView inflates the layout and
 * binds the lateinit views, onViewCreated reads the item back and fills them, and onStart sizes
 * and centers the window. Images add a resolution and, for EXIF-capable MIME types, the camera,
 * focal length and aperture read from the file, while videos add a resolution and a duration.
 * Name, time, size, path and location apply to both kinds.
 */
package app.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isVisible
import androidx.exifinterface.media.ExifInterface
import androidx.fragment.app.DialogFragment
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.fenvaro.photos.gallery.simple.R
import app.ui.util.UiUtils
import util.TimeFormatter
import java.io.File

class MediaInfoFragment : DialogFragment() {

    /**
     * All of these are assigned in onCreateView and read in onViewCreated, so they must not be
     * touched before the view exists.
     */
    private lateinit var nameView: AppCompatTextView
    private lateinit var timeView: AppCompatTextView
    private lateinit var locationView: AppCompatTextView
    private lateinit var resolutionView: AppCompatTextView
    private lateinit var sizeView: AppCompatTextView
    private lateinit var pathView: AppCompatTextView
    private lateinit var deviceView: AppCompatTextView
    private lateinit var focalLengthView: AppCompatTextView
    private lateinit var apertureView: AppCompatTextView
    private lateinit var durationView: AppCompatTextView
    private lateinit var resolutionLayout: LinearLayout
    private lateinit var deviceLayout: LinearLayout
    private lateinit var locationLayout: LinearLayout
    private lateinit var focalLengthLayout: LinearLayout
    private lateinit var apertureLayout: LinearLayout
    private lateinit var durationLayout: LinearLayout

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val layoutView = View.inflate(context, R.layout.dialog_media_info, container)
        nameView = layoutView.findViewById(R.id.name)
        timeView = layoutView.findViewById(R.id.time)
        locationView = layoutView.findViewById(R.id.location)
        resolutionView = layoutView.findViewById(R.id.resolution)
        durationView = layoutView.findViewById(R.id.duration)
        sizeView = layoutView.findViewById(R.id.size)
        pathView = layoutView.findViewById(R.id.path)
        deviceView = layoutView.findViewById(R.id.device)
        focalLengthView = layoutView.findViewById(R.id.focal_length)
        apertureView = layoutView.findViewById(R.id.aperture)

        resolutionLayout = layoutView.findViewById(R.id.resolution_layout)
        deviceLayout = layoutView.findViewById(R.id.device_layout)
        locationLayout = layoutView.findViewById(R.id.location_layout)
        focalLengthLayout = layoutView.findViewById(R.id.focal_length_layout)
        apertureLayout = layoutView.findViewById(R.id.aperture_layout)
        durationLayout = layoutView.findViewById(R.id.duration_layout)
        return layoutView
    }


    override fun onStart() {
        super.onStart()
        // Width and height both come from fixed dimension resources, and they are applied only
        // while the fragment still has a context.
        dialog?.window?.setGravity(Gravity.CENTER)
        val context = context
        if (null != context) {
            dialog?.window?.setLayout(
                context.resources.getDimensionPixelSize(R.dimen.media_info_width),
                context.resources.getDimensionPixelSize(R.dimen.media_info_height)
            )
        }
        // Clearing the decor background here, and making the window background transparent in
        // onViewCreated, leaves the layout's own background as the only one drawn.
        dialog?.window?.decorView?.setBackgroundResource(0)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        // A missing bundle, item or path leaves the views as inflated.
        val args = arguments ?: return
        val mediaItem: MediaItem = args.getParcelable("media_item") ?: return
        val mediaFilePath = mediaItem.path ?: return
        val file = File(mediaFilePath)
        // When the file is gone, a toast is shown and the dialog is dismissed; without a context
        // it just returns with the views unfilled.
        if (!file.exists()) {
            val context = context
            if (context != null) {
                Toast.makeText(context, R.string.file_not_found, Toast.LENGTH_SHORT).show()
                dismiss()
            }
            return
        }
        nameView.text = file.name
        timeView.text = TimeFormatter.formatDateTime(mediaItem.getTimestamp())
        if (mediaItem is ImageItem) {
            // A zero width or height counts as unknown, so the resolution row is hidden rather
            // than showing, say, "0 x 1080".
            if (mediaItem.width != 0 && mediaItem.height != 0) {
                resolutionView.text = "${mediaItem.width} x ${mediaItem.height}"
            } else {
                resolutionLayout.isVisible = false
            }
            // EXIF is read only for MIME types that ExifInterface supports, and a null mimeType
            // skips this block.
            if (mediaItem.mimeType?.let { ExifInterface.isSupportedMimeType(it) } == true) {

                val exif = ExifInterface(mediaFilePath)
                val make = exif.getAttribute(ExifInterface.TAG_MAKE)
                val model = exif.getAttribute(ExifInterface.TAG_MODEL)
                // The device row is shown only when both make and model exist, joined by one
                // space.
                if (make != null && model != null) {
                    val deviceString = buildString {
                        append(make)
                        append(" ")
                        append(model)
                    }
                    deviceLayout.isVisible = true
                    deviceView.text = deviceString
                }

                // The default of 0.0 marks a missing tag, so an absent or zero focal length keeps
                // the row hidden; a value such as 4.5 shows as "4.5mm".
                val focalLength = exif.getAttributeDouble(ExifInterface.TAG_FOCAL_LENGTH, 0.0)
                if (focalLength != 0.0) {
                    val focalLengthString = buildString {
                        append(focalLength)
                        append("mm")
                    }
                    focalLengthLayout.isVisible = true
                    focalLengthView.text = focalLengthString
                }
                // The F-number tag string is shown unchanged after "f/", so "2.2" becomes "f/2.2".
                val fNumber = exif.getAttribute(ExifInterface.TAG_F_NUMBER)
                if (fNumber != null) {
                    val apertureString = buildString {
                        append("f/")
                        append(fNumber)
                    }
                    apertureLayout.isVisible = true
                    apertureView.text = apertureString
                }
            }
        } else if (mediaItem is VideoItem) {
            // A video prefers its resolution object, then width x height when both are non-zero,
            // and otherwise hides the row.
            if (mediaItem.resolution != null) {
                resolutionView.text = mediaItem.resolution.toString()
                resolutionLayout.isVisible = true
            } else if (mediaItem.width != 0 && mediaItem.height != 0) {
                resolutionView.text = "${mediaItem.width} x ${mediaItem.height}"
                resolutionLayout.isVisible = true
            } else {
                resolutionLayout.isVisible = false
            }

            // The duration row is shown for every video, even when the duration is zero.
            durationLayout.isVisible = true
            durationView.text = TimeFormatter.formatDuration(mediaItem.duration)
        }
        var size =
            mediaItem.size
        // A negative stored size falls back to the file's length on disk, so -1 becomes
        // File(path).length().
        if (size < 0 && mediaItem.path != null) {
            size = File(mediaItem.path!!).length()
        }
        sizeView.text = UiUtils.formatFileSize(size)
        // A private album item does not tell where its file is kept.
        if (mediaItem.isPrivate) {
            pathView.setText(R.string.unknown_path)
        } else {
            pathView.text = mediaItem.path
        }
        // The place string is built only when an address exists. Its parts go in country, admin
        // area, locality, street order, and every part after the country gets a ", " prefix, so
        // country "A" and locality "C" give "A, C".
        if (mediaItem.address != null) {
            val placeStr = buildString {
                val country = mediaItem.countryName
                if (country != null) {
                    append(country)
                }
                val area = mediaItem.admin
                if (area != null) {
                    append(", ")
                    append(area)
                }
                val locality = mediaItem.locality
                if (locality != null) {
                    append(", ")
                    append(locality)
                }
                val street = mediaItem.thoroughfare
                if (street != null) {
                    append(", ")
                    append(street)
                }

            }
            locationLayout.isVisible = true
            locationView.text = placeStr
        }
    }


    companion object FACTORY {
        /**
         * The "media_item" key must match the one onViewCreated reads, or onViewCreated returns
         * before filling any view.
         */
        fun newInstance(mediaItem: MediaItem): MediaInfoFragment {
            val fragment = MediaInfoFragment()
            val args = Bundle().apply {
                putParcelable("media_item", mediaItem)
            }
            fragment.arguments = args
            return fragment
        }
    }

}

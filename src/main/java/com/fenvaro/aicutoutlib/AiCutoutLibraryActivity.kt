/*
 * Hosts the cutout fragment for an image passed in by intent extras and forwards the fragment's
 * results to a callback obtained from a factory. onCreate sets the layout, copies the extras into
 * fields and one BackgroundData, binds the container, and only then creates the callback and shows
 * the fragment, because loadCutout reads those fields. Without style the fragment is shown as a
 * dialog; with style it replaces the contents of the fl_ai_cutout container. Save results go to
 * saveCutout or previewCutout depending on defaultSetBackground, mask results go to startCutout,
 * and a dismissal cancels the callback and finishes the activity.
 */
package com.fenvaro.aicutoutlib

import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import background.BackgroundData
import app.cutout.callback.CutoutCallback
import app.cutout.callback.CutoutCallbackUtils
import app.image2.CutoutUtils
import com.fenvaro.cutout.model.CutoutParameter

class AiCutoutLibraryActivity : AppCompatActivity() {
    private var isUri: Boolean = false
    private lateinit var cutoutContainer: FrameLayout
    private var imageUri: Uri? = null
    private var imagePath: String = ""
    private var shopFileName: String? = null
    private var backgroundTitle: String? = null
    private var stencilBackgroundPosition = 0
    /**
     * 9 / 16f divides an Int by a Float, so this is 0.5625 and not integer 0; it is kept when the
     * intent has no ratio extra.
     */
    private var backgroundRatio = 9 / 16f
    private var showBackgroundFragment = true
    private var defaultSetBackground = false
    private var hideEdge = false
    private lateinit var backgroundData: BackgroundData
    private var immediatelyBackground = false
    private var fromBackground = false
    private var style = false
    private var dismissCutout = true
    private var defaultBackgroundWhite = false

    private var cutoutCallback: CutoutCallback? = null
    /**
     * readIntent overwrites this with the SaveType extra, or with 0 when that extra is absent.
     */
    private var saveType: Int = 3

    private fun readIntent(){
        isUri = intent.getBooleanExtra("isUri", false)
        saveType = intent.getIntExtra("SaveType", 0)
        val uri = intent.getStringExtra("imageUri")
        // imageUri stays null for a null or empty extra.
        if (!TextUtils.isEmpty(uri)) {
            imageUri = Uri.parse(uri)
        }
        val path = intent.getStringExtra("imagePath")
        // A string template on a null extra gives the text "null", not an empty string.
        imagePath = "$path"
        fromBackground = intent.getBooleanExtra("isFromBackground", false)
        immediatelyBackground = intent.getBooleanExtra("isImmediatelyBackground", false)
        // Extras read with the current field as their default leave that field's initial value in
        // place when the key is missing.
        hideEdge = intent.getBooleanExtra("key_background_hide_edge", hideEdge)
        shopFileName = intent.getStringExtra("key_shop_fileName")
        backgroundTitle = intent.getStringExtra("key_background_title")
        stencilBackgroundPosition = intent.getIntExtra("key_stencil_background_position", 0)
        backgroundRatio = intent.getFloatExtra("key_background_radio", backgroundRatio)
        showBackgroundFragment = intent.getBooleanExtra("key_is_show_background_fragment", showBackgroundFragment)
        defaultSetBackground = intent.getBooleanExtra("key_background_default_set_background", defaultSetBackground)
        style = intent.getBooleanExtra("key_style", false)
        dismissCutout = intent.getBooleanExtra("key_dismiss_cutout", dismissCutout)
        defaultBackgroundWhite = intent.getBooleanExtra("key_default_background_white", defaultBackgroundWhite)
        // style sets the bar colors here and also decides in loadCutout whether the fragment is
        // embedded instead of shown as a dialog.
        if (style){
            val color = ContextCompat.getColor(this, R.color.cutout_status_bar)
            CutoutUtils.applyStatusAndNavBarColors(this, color, color)
        }
        // Built once, after every field it copies has been read, and passed unchanged to
        // saveCutout and startCutout.
        backgroundData = BackgroundData(shopFileName, backgroundTitle, stencilBackgroundPosition,
            backgroundRatio, showBackgroundFragment, defaultSetBackground, hideEdge, immediatelyBackground, fromBackground)
    }

    private fun initCallback(){
        // When the factory is null, cutoutCallback stays null, so every result is dropped and
        // onDismiss only finishes the activity.
        val cutoutCallbackFactory = CutoutCallbackUtils.createFactory()
        cutoutCallbackFactory?.let {
            cutoutCallback = cutoutCallbackFactory.createCallback()
        }
        loadCutout(imageUri,imagePath,isUri)
    }

    private fun bindViews(){
        // Needs setContentView first; the !! throws if the layout has no such view.
        cutoutContainer = findViewById<FrameLayout>(R.id.fl_ai_cutout)!!
    }

    private fun loadCutout(uri: Uri?, path: String, isUri: Boolean){
        // After recreation the restored fragment is reused so it gets the listener again.
        val existing = (supportFragmentManager.findFragmentByTag("AiCutout2DialogFragment")
            ?: supportFragmentManager.findFragmentById(R.id.fl_ai_cutout)) as? AiCutout2DialogFragment
        val wrapAiCutoutDialogFragment = existing ?: AiCutout2DialogFragment()
        val bundle = Bundle()
        // SaveType is always 3 here, whatever value the field saveType holds.
        bundle.putInt("SaveType", 3)
        bundle.putBoolean("isUri", isUri)
        bundle.putBoolean("key_style", style)
        // Only one image source is passed; for a null uri the template gives the text "null".
        if (isUri) {
            bundle.putString("imageUri", "$uri")
        } else {
            bundle.putString("imagePath", path)
        }
        bundle.putBoolean("isImmediatelyBackground", immediatelyBackground)
        bundle.putBoolean("key_default_background_white", defaultBackgroundWhite)
        bundle.putBoolean("key_dismiss_cutout", dismissCutout)
        // A restored fragment keeps the arguments it was first created with.
        if (existing == null) wrapAiCutoutDialogFragment.arguments = bundle
        if (existing != null) {
            // The restored fragment is already shown or placed in the container.
        } else if (!style) {
            // This tag is what findFragmentByTag matches after recreation.
            wrapAiCutoutDialogFragment.show(
                supportFragmentManager,
                "AiCutout2DialogFragment"
            )
        } else {
            val beginTransaction = this.supportFragmentManager.beginTransaction()
            // A fragment embedded here is found again through findFragmentById after recreation.
            beginTransaction.replace(R.id.fl_ai_cutout, wrapAiCutoutDialogFragment)
            beginTransaction.commit()
        }
        wrapAiCutoutDialogFragment.setListener(object :
        AiCutout2DialogFragment.CutoutListener {
            override fun onSaveResult(bitmap: Bitmap, fileName: String, cutoutParameter: CutoutParameter) {
                cutoutCallback?.let {
                    if (defaultSetBackground) {
                        it.saveCutout(this@AiCutoutLibraryActivity, bitmap, fileName, cutoutParameter, backgroundData)
                    } else {
                        it.previewCutout(this@AiCutoutLibraryActivity, bitmap, fileName, cutoutParameter)
                    }
                }
            }


            override fun onSaveMaskWithParameter(outputMask: Bitmap, originBitmap: Bitmap, cutoutParameter: CutoutParameter) {
                cutoutCallback?.let {
                    // path is the imagePath given to loadCutout, even when the image came in by
                    // URI.
                    it.startCutout(this@AiCutoutLibraryActivity, outputMask, originBitmap, path, cutoutParameter, backgroundData)
                }
            }

            // Routed the same way as onSaveResult: backgroundData goes along only on the
            // saveCutout branch.
            override fun onSaveWithParameter(bitmap: Bitmap, fileName: String, cutoutParameter: CutoutParameter) {
                cutoutCallback?.let {
                    if (defaultSetBackground) {
                        it.saveCutout(this@AiCutoutLibraryActivity, bitmap, fileName, cutoutParameter, backgroundData)
                    } else {
                        it.previewCutout(this@AiCutoutLibraryActivity, bitmap, fileName, cutoutParameter)
                    }
                }
            }

            override fun onSaveResultAlt(
                bitmap: Bitmap?,
                fileName: String,
                parameter: CutoutParameter
            ) {
            }

            // The callback is cancelled before finish, so it learns of the cancel while the
            // activity is still alive.
            override fun onDismiss() {
                cutoutCallback?.cancelCutout()
                finish()
            }
        })
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ai_cutout)
        readIntent()
        bindViews()
        initCallback()
    }

}

/*
 * Shows one downloadable shop item, picked by name and background type from the intent extras,
 * with its preview image, and lets the user download it and then pass it to an apply handler.
 * onCreate reads the extras, binds the views, and then subscribes to a LiveData query that keeps
 * multipleFile or singleFile current and switches the download and use buttons. A tap on an action
 * view either enqueues a WorkManager download or calls launchPurchase directly. The download's
 * WorkInfo LiveData drives the progress view and the item's download state, and a successful
 * download also calls launchPurchase. The downloading flag and the progress field are shared by
 * these observers and the click handler.
 */
package com.fenvaro.cutoutbackgroud.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.work.Data
import androidx.work.WorkInfo
import com.bumptech.glide.Glide
import com.fenvaro.cutoutbackgroud.view.DownLoadProgressView
import com.fenvaro.cutoutbackgroud.view.DrawableCenterTextView
import com.fenvaro.lib.photos.download.remote.DownLoadMultipleFileWork
import com.fenvaro.lib.photos.download.remote.DownLoadSingleFileWork
import cutout.R
import data.viewmodel.DataDao
import data.viewmodel.DataViewModel
import data.viewmodel.DatabaseHolder
import entity.ImageItem2
import entity.VideoItem2
import shop.ApplyHandler
import shop.ApplyHandlers
import app.image2.CutoutUtils

class ShopDetailActivity : AppCompatActivity(), View.OnClickListener
{
    private lateinit var applyProgressView: DownLoadProgressView
    private lateinit var shopDetailImage: AppCompatImageView
    private lateinit var shopBackLayout: LinearLayoutCompat
    private lateinit var shopBackImage: AppCompatImageView
    private lateinit var mainShopDetail: LinearLayoutCompat
    private lateinit var titleText: AppCompatTextView
    private lateinit var downloadText: DrawableCenterTextView
    private lateinit var useText: AppCompatTextView
    private lateinit var detailClose: AppCompatImageView

    // Provides the observePlaylistByName and observePlaylistByName-style queries used in
    // loadShopData; it is created there, not in onCreate itself.
    private var dataViewModel: DataViewModel? = null
    // Assigned in loadShopData but not read anywhere else in this class.
    private var repository: DataDao? = null
    // Set only by the backgroundType 0 query observer, so it stays null in the other flow.
    private var multipleFile: VideoItem2? = null
    // Set only by the query observer for a nonzero backgroundType, so it stays null when
    // backgroundType is 0.
    private var singleFile: ImageItem2? = null
    // Last progress percentage, from 0 to 100, set by whichever download observer is active and
    // written back into the item after each WorkInfo update.
    private var progress = 0
    // Comes from ApplyHandlers' provider and stays null if there is no provider, which turns
    // launchPurchase and onActivityResult into no-ops.
    private var applyHandler: ApplyHandler? = null
    // A value of 0 selects the VideoItem2 flow and any other value selects the ImageItem2 flow. It
    // is read from key_background_type and defaults to 0.
    private var backgroundType = 0
    // True only while a WorkInfo reports RUNNING. onClick ignores the three action views while it
    // is set, so a second download cannot be enqueued.
    private var downloading = false
    private val TAG = "ShopDetailActivity"
    // Name used to look up the item. If the extra is missing or empty, loadShopData subscribes to
    // nothing and the screen shows no item.
    private var fileName: String? = ""
    // Passed to the handler's launch call and compared in onActivityResult. It is -1 when the
    // extra is absent.
    private var requestCode = -1
    // Prefix joined with the item's relative preview or file path to build the address Glide
    // loads. For example, a preview path "a.png" becomes this prefix followed by "a.png".
    private val baseUrl = "https://files.example/resources/"
    // Makes sure the preview is loaded only on the first non-null emission of the item query, even
    // if later emissions arrive.
    private var firstLoad = true
    // Overwritten by readIntentExtras, so it becomes null when the extra is absent. In that case
    // applyBackgroundStyle leaves the layout's own colours.
    private var styleType: String? = "default"

    // The order matters: the extras must be read before the query can use fileName and
    // backgroundType. The views must be bound before any observer touches the lateinit fields, or
    // those fields throw.
    override fun onCreate(bundle: Bundle?)
    {
        super.onCreate(bundle)
        setContentView(R.layout.activity_shop_detail)
        readIntentExtras()
        bindViews()
        loadShopData()
    }

    // A resultCode of -1 is Activity.RESULT_OK. Only results for the request code this screen used
    // are forwarded. The handler receives both item fields, and one of them is always null
    // depending on backgroundType.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == -1)
        {
            if (requestCode == this.requestCode)
            {
                applyHandler?.handleResult(this, multipleFile, singleFile, data, supportFragmentManager, true, true)
            }
        }
    }

    // Runs on every resume, so the colour style is applied again whenever the activity returns to
    // the foreground.
    override fun onResume()
    {
        super.onResume()
        applyBackgroundStyle()
    }

    // With "default", the back icon's tint is cleared and the background and system bars share the
    // default menu colour. With "white", the status bar, navigation bar and background get the
    // white colour, and the back icon and title are tinted with the title colour.
    private fun applyBackgroundStyle()
    {
        if ("default" == styleType)
        {
            mainShopDetail.setBackgroundColor(
                ContextCompat.getColor(
                    this,
                    R.color.shop_detail_menu_bg_color_default
                )
            )
            shopBackImage.clearColorFilter()
            CutoutUtils.setSystemBarsColor(
                this,
                ContextCompat.getColor(this, R.color.shop_detail_menu_bg_color_default)
            )
        }
        else if ("white" == styleType)
        {
            val backgroundColor = ContextCompat.getColor(this, R.color.shop_detail_menu_bg_color_white)
            CutoutUtils.applyStatusAndNavBarColors(this, backgroundColor, backgroundColor)
            mainShopDetail.setBackgroundColor(backgroundColor)
            val titleColor = ContextCompat.getColor(this, R.color.shop_detail_title_color_white)
            shopBackImage.setColorFilter(titleColor)
            titleText.setTextColor(titleColor)
        }
    }

    // Empty or null URLs are skipped. Because callers always add baseUrl first, an empty item path
    // still produces a non-empty URL that gets loaded.
    private fun loadImage(url: String?)
    {
        if (!TextUtils.isEmpty(url))
        {
            Glide.with(this).load(url).into(shopDetailImage)
        }
    }

    // Hands control to the apply handler with this screen's requestCode. The result comes back
    // through onActivityResult.
    private fun launchPurchase()
    {
        applyHandler?.launch(this, requestCode)
    }

    // Marks the passed item as state 1 and enqueues the single-file worker, then follows its
    // WorkInfo stream. Nothing happens if the item is null or the worker returns no LiveData. The
    // observer updates the singleFile field rather than the parameter.
    private fun downloadSingleFile(file: ImageItem2?)
    {
        return if (file == null)
        {
        }
        else
        {
            file!!.setDownloadState(1)
            val liveData = DownLoadSingleFileWork.enqueue(this, file)
            if (liveData == null)
            {
            }
            else
            {
                liveData.observe(this) { workInfo ->
                    if (workInfo != null)
                    {
                        // The worker reports progress under "key-download-progress" while it is
                        // running. Outside that state this data is not used.
                        val progressData: Data = workInfo.progress
                        if (singleFile == null)
                        {
                        }
                        else
                        {
                            // Starts from the item's stored progress. States other than SUCCEEDED,
                            // RUNNING and FAILED, such as ENQUEUED, leave that value unchanged
                            // when it is written back below.
                            progress = singleFile!!.getProgress()
                            // On success the item is flagged as no longer needing a download
                            // (state 2) and the use button replaces the progress view. The apply
                            // flow then starts, unless the activity is already closing.
                            if (workInfo.state == WorkInfo.State.SUCCEEDED)
                            {
                                downloading = false
                                progress = 100
                                singleFile!!.setNeedDownload(0)
                                singleFile!!.setDownloadState(2)
                                applyProgressView.setProgress(progress)
                                applyProgressView.text = resources.getString(R.string.cutout_download_btn_apply)
                                applyProgressView.visibility = View.GONE
                                useText.visibility = View.VISIBLE
                                if (!isFinishing && !isDestroyed)
                                {
                                    launchPurchase()
                                }
                            }
                            else if (workInfo.state == WorkInfo.State.RUNNING)
                            {
                                // For example, a worker progress of 42 shows "42%" on the progress
                                // view and stores 42 in the item below. A missing key reads as 0.
                                downloading = true
                                progress = progressData.getInt(
                                    "key-download-progress",
                                    0
                                )
                                singleFile!!.setDownloadState(1)
                                applyProgressView.visibility = View.VISIBLE
                                downloadText.visibility = View.GONE
                                applyProgressView.setProgress(progress)
                                applyProgressView.text = progress.toString() + "%"
                            }
                            else if (workInfo.state == WorkInfo.State.FAILED)
                            {
                                // A failure resets the item to needing a download, with state 0
                                // and progress 0, so the next tap on the download button starts
                                // over.
                                applyProgressView.visibility = View.GONE
                                applyProgressView.setProgress(0)
                                downloadText.visibility = View.VISIBLE
                                downloading = false
                                singleFile!!.setNeedDownload(1)
                                singleFile!!.setProgress(0)
                                singleFile!!.setDownloadState(0)
                                progress = 0
                                Toast.makeText(this, "Download failed ", Toast.LENGTH_SHORT).show()
                            }
                            // Runs after every state branch, so the item always holds the progress
                            // value this observer last computed.
                            singleFile!!.setProgress(progress)
                        }
                    }
                }
            }
        }
    }

    // Same flow as downloadSingleFile, but for the multiple-file worker. It reads progress under
    // "key-download-multiple-progress" and updates the multipleFile field.
    private fun downloadMultipleFile(file: VideoItem2?)
    {
        return if (file == null)
        {
        }
        else
        {
            file!!.setDownloadState(1)
            val liveData = DownLoadMultipleFileWork.enqueue(this, file)
            if (liveData == null)
            {
            }
            else
            {
                liveData.observe(this) { workInfo ->
                    if (workInfo != null)
                    {
                        val progressData: Data = workInfo.progress
                        if (multipleFile == null)
                        {
                        }
                        else
                        {
                            // Starts from the item's stored progress, so states without a branch
                            // (the else case) write the same value back unchanged.
                            progress = multipleFile!!.getProgress()
                            when (workInfo.state) {
                                WorkInfo.State.SUCCEEDED ->
                                {
                                    downloading = false
                                    progress = 100
                                    multipleFile!!.setNeedDownload(0)
                                    multipleFile!!.setDownloadState(2)
                                    applyProgressView.visibility = View.GONE
                                    useText.visibility = View.VISIBLE
                                    // Unlike the single-file success path, the progress bar is
                                    // reset to 0 here rather than set to 100, while progress
                                    // itself becomes 100 and is stored in the item.
                                    applyProgressView.setProgress(0)
                                    applyProgressView.text = resources.getString(R.string.cutout_download_btn_apply)
                                    if (!isFinishing && !isDestroyed) {
                                        launchPurchase()
                                    }
                                }
                                WorkInfo.State.RUNNING ->
                                {
                                    // For example, a reported value of 75 shows "75%" and stores
                                    // 75 in multipleFile after the when block.
                                    downloading = true
                                    progress = progressData.getInt(
                                        "key-download-multiple-progress",
                                        0
                                    )
                                    multipleFile!!.setDownloadState(1)
                                    applyProgressView.visibility = View.VISIBLE
                                    downloadText.visibility = View.GONE
                                    applyProgressView.setProgress(progress)
                                    applyProgressView.text = progress.toString() + "%"
                                }
                                WorkInfo.State.FAILED ->
                                {
                                    // Returns the item to the "needs download" state with zero
                                    // progress and shows the download button again.
                                    applyProgressView.visibility = View.GONE
                                    applyProgressView.setProgress(0)
                                    downloadText.visibility = View.VISIBLE
                                    downloading = false
                                    multipleFile!!.setNeedDownload(1)
                                    multipleFile!!.setProgress(0)
                                    multipleFile!!.setDownloadState(0)
                                    progress = 0
                                    Toast.makeText(this, "Download failed ", Toast.LENGTH_SHORT).show()
                                }
                                else ->
                                {
                                }
                            }
                            multipleFile!!.setProgress(progress)
                        }
                    }
                }
            }
        }
    }

    // The non-null assertions fail fast if the layout lacks one of these ids. All seven clickable
    // views share this activity's onClick.
    fun bindViews()
    {
        applyProgressView = findViewById<DownLoadProgressView>(R.id.iv_shop_detail_apply)!!
        shopDetailImage = findViewById<AppCompatImageView>(R.id.iv_shop_detail_image)!!
        shopBackLayout = findViewById<LinearLayoutCompat>(R.id.ll_shop_back)!!
        shopBackImage = findViewById<AppCompatImageView>(R.id.iv_shop_back)!!
        mainShopDetail = findViewById<LinearLayoutCompat>(R.id.main_shop_detail)!!
        titleText = findViewById<AppCompatTextView>(R.id.tv_shop_detail_title)!!
        downloadText = findViewById<DrawableCenterTextView>(R.id.bg_detail_download)!!
        useText = findViewById<AppCompatTextView>(R.id.bg_detail_use)!!
        detailClose = findViewById<AppCompatImageView>(R.id.bg_detail_close)!!
        shopDetailImage.setOnClickListener(this)
        applyProgressView.setOnClickListener(this)
        shopBackLayout.setOnClickListener(this)
        shopBackImage.setOnClickListener(this)
        detailClose.setOnClickListener(this)
        downloadText.setOnClickListener(this)
        useText.setOnClickListener(this)
    }

    override fun onClick(view: View)
    {
        // The three action views behave the same way, and so do the three back and close views.
        val id = view.id
        when(id) {
            R.id.iv_shop_detail_apply,
            R.id.bg_detail_download,
            R.id.bg_detail_use -> {
                // Taps are ignored while a transfer is running.
                if (downloading){
                    return
                }

                // An item still flagged with needDownload 1 shows "0%" and starts its download.
                // Any other value goes straight to the apply flow. If the query has not yet
                // delivered the item, the tap does nothing.
                if (0 == backgroundType) {
                    if (multipleFile == null) return
                    if (multipleFile!!.getNeedDownload() == 1) {
                        if (multipleFile != null) {
                            applyProgressView.visibility = View.VISIBLE
                            applyProgressView.text = "0%"
                            downloadMultipleFile(multipleFile)
                        }
                    } else {
                        launchPurchase()
                    }
                } else {
                    if (singleFile == null) return
                    if (singleFile!!.getNeedDownload() == 1) {
                        if (singleFile != null) {
                            applyProgressView.visibility = View.VISIBLE
                            applyProgressView.text = "0%"
                            downloadSingleFile(singleFile)
                        }
                    } else {
                        launchPurchase()
                    }
                }
            }
            R.id.ll_shop_back,
            R.id.iv_shop_back,
            R.id.bg_detail_close -> {
                // Skips finish when the activity is already on its way out, for example after a
                // repeated tap.
                if (isDestroyed || isFinishing){
                    return
                }
                finish()
            }
        }
    }

    override fun onDestroy()
    {
        super.onDestroy()
    }

    // The intent extras fill the fields used by loadShopData and applyBackgroundStyle. requestCode
    // and backgroundType fall back to -1 and 0, while fileName and styleType become null when
    // absent.
    fun readIntentExtras()
    {
        val intent = intent
        requestCode = intent.getIntExtra(
            "shopDetailRequestCode",
            -1
        )
        fileName = intent.getStringExtra("shopDetailFileName")
        backgroundType =
            intent.getIntExtra("key_background_type", 0)
        styleType = intent.getStringExtra("key_shop_style_type")
    }

    // Gets the apply handler, then subscribes to the database query that matches backgroundType.
    // Each emission replaces the cached item and resets which buttons are visible.
    @SuppressLint("ResourceAsColor")
    fun loadShopData()
    {
        val provider = ApplyHandlers.getProvider()
        if (provider != null)
        {
            applyHandler = provider.getHandler()
        }
        // The AndroidViewModelFactory is used so the DataViewModel receives the Application. It is
        // scoped to this activity.
        dataViewModel = ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory.getInstance(application)
        )[DataViewModel::class.java]
        repository = DatabaseHolder.getInstance(this).getDao()
        if (!TextUtils.isEmpty(fileName))
        {
            if (backgroundType == 0)
            {
                // This query re-emits whenever its result changes, and each emission here also
                // clears downloading.
                val liveData: LiveData<VideoItem2> = dataViewModel!!.observePlaylistByName(fileName)
                liveData.observe(this) { item ->
                    if (item != null)
                    {
                        multipleFile = item
                        if (firstLoad)
                        {
                            firstLoad = false
                            loadImage(baseUrl + multipleFile!!.getPreviewPath())
                        }
                        downloading = false
                        val needDownload = item!!.getNeedDownload()
                        // A needDownload value of 1 shows only the download button. Any other
                        // value shows the progress view, labelled with the apply string, together
                        // with the use button.
                        if (needDownload == 1)
                        {
                            applyProgressView.text =
                                resources.getString(R.string.cutout_download_btn_apply)
                            applyProgressView.visibility = View.GONE
                            downloadText.visibility = View.VISIBLE
                            useText.visibility = View.GONE
                        }
                        else
                        {
                            applyProgressView.text =
                                resources.getString(R.string.cutout_download_btn_apply)
                            applyProgressView.visibility = View.VISIBLE
                            downloadText.visibility = View.GONE
                            useText.visibility = View.VISIBLE
                        }
                    }
                }
            }
            else
            {
                // The preview path is preferred. If it is empty, the item's own path is used for
                // the image instead.
                val liveData1: LiveData<ImageItem2> = dataViewModel!!.observeProjectByName(fileName)
                liveData1.observe(this) { item ->
                    if (item != null)
                    {
                        singleFile = item
                        if (firstLoad)
                        {
                            firstLoad = false
                            singleFile?.let { file ->
                                if (!TextUtils.isEmpty(file.getPreviewPath())) {
                                    loadImage(baseUrl + file.getPreviewPath())
                                } else {
                                    loadImage(baseUrl + file.getPath())
                                }
                            }
                        }
                        // Unlike the multiple-file branch, this emission does not touch
                        // downloading. It only switches button visibility by needDownload, in the
                        // same way.
                        val needDownload = item!!.getNeedDownload()
                        if (needDownload == 1)
                        {
                            applyProgressView.text =
                                resources.getString(R.string.cutout_download_btn_apply)
                            applyProgressView.visibility = View.GONE
                            downloadText.visibility = View.VISIBLE
                            useText.visibility = View.GONE
                        }
                        else
                        {
                            applyProgressView.text =
                                resources.getString(R.string.cutout_download_btn_apply)
                            applyProgressView.visibility = View.VISIBLE
                            downloadText.visibility = View.GONE
                            useText.visibility = View.VISIBLE
                        }
                    }
                }
            }
        }
    }

}

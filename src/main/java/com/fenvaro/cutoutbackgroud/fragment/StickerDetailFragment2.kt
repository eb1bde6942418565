/*
 * Shows the detail screen for one sticker group and lets the user download it and then pick it.
 * The group name comes in through the fragment arguments. It is the key for the database
 * observations that fill in the title and images, and the tag for the WorkManager download. The
 * integer downloadState decides which control is visible: the download text, the progress view or
 * the use text. Click handling, WorkManager progress, the DataViewModel observation and a
 * connectivity broadcast receiver all write to downloadState. The activity result returned on
 * "use" hands the group name back to the host activity.
 */
package com.fenvaro.cutoutbackgroud.fragment

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.fenvaro.cutoutbackgroud.view.DownLoadProgressView
import com.fenvaro.lib.photos.download.remote.DownLoadStickerWork
import com.google.android.material.imageview.ShapeableImageView
import data.viewmodel.DataViewModel
import data.viewmodel.DatabaseHolder
import config.DownloadPaths
import res.IdRes
import res.LayoutRes
import res.StringRes
import com.bumptech.glide.request.target.DrawableImageViewTarget
import translate.Translator
import util.DensityUtils
import androidx.work.WorkInfo
import androidx.work.WorkManager

class StickerDetailFragment2 : Fragment(), View.OnClickListener {

    /**
     * Read from the arguments in onCreate. A null or empty value skips the title and image lookup,
     * so the title shows the raw value. observeDownloadProgress and the receiver use it as a
     * WorkManager tag.
     */
    private var groupName: String? = null
    private lateinit var mUseText: AppCompatTextView
    private lateinit var mDownLoadProgressView: DownLoadProgressView
    private lateinit var mDownloadText: AppCompatTextView
    private lateinit var stickerGroupDisplay: ShapeableImageView
    private lateinit var requestManager: RequestManager
    private lateinit var stickerGroupModel: ShapeableImageView

    private var stickerManager: WorkManager? = null
    private var listener: BackListener? = null
    private val readyState = 1
    /**
     * The values this code assigns are: 0 not downloaded, 1 enqueued by a click, 2 running with
     * progress reported, 3 failed or cancelled by loss of network, and 4 downloaded. Clicks start
     * a download only from 0 or 3.
     */
    private var downloadState = 0
    /**
     * The last percentage drawn. Worker updates are applied only when they exceed it, so the bar
     * never moves backwards during one run.
     */
    private var progress = 0
    private var networkReceiver: ConnectivityReceiver? = null


    private val TAG = "StickerDetailFragment"

    companion object{
        /**
         * Stores the name under "key_group_name", the same key onCreate reads. Because it goes
         * into the arguments bundle, the value survives when the system recreates the fragment.
         */
        fun newInstance(name:String?):StickerDetailFragment2{
            val fragment = StickerDetailFragment2()
            val bundle = Bundle()
            bundle.putString("key_group_name",name)
            fragment.arguments = bundle
            return fragment;
        }
    }

    /**
     * Checks the deprecated activeNetworkInfo through the application context. When the fragment
     * has no context, it reports the network as available, so callers do not block on it.
     */
    private fun isNetworkAvailable() : Boolean{
        context?.let {
            val connectivityManager = it.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = connectivityManager.activeNetworkInfo
            if (networkInfo != null && networkInfo.isAvailable){
                return true
            }
            return false
        }
        // Without a context the network is treated as available
        return true
    }

    /**
     * Observes every work item tagged with groupName, but reads only the first WorkInfo in the
     * list. The !! throws if groupName is null. The observer is tied to the view lifecycle, so it
     * stops when the view is destroyed.
     */
    private fun observeDownloadProgress(){
        stickerManager?.apply {
            getWorkInfosByTagLiveData(groupName!!).observe(viewLifecycleOwner) { workInfos ->
                if (workInfos != null && workInfos.isNotEmpty()) {
                    val workInfo = workInfos[0]
                    workInfo?.let { info ->
                        val data = info.progress
                        val groupName = data.getString("key-download-group-name")
                        when (info.state) {
                            WorkInfo.State.RUNNING -> {
                                // Running updates count only when the worker's progress data names
                                // this same group.
                                if (groupName != null && groupName == this@StickerDetailFragment2.groupName) {
                                    val downloadState = data.getInt(
                                        "key-download-state", 0
                                    )
                                    // Progress is taken only when the worker reports state 2, the
                                    // fragment is not already at 3 or 4, and the network is up.
                                    // This keeps a late update after a cancel or a finish from
                                    // reopening the bar. Example: a reported 37.6f becomes 37, and
                                    // with progress at 30 the bar shows "37%".
                                    if (downloadState == 2 && this@StickerDetailFragment2.downloadState != 3 && this@StickerDetailFragment2.downloadState != 4 && isNetworkAvailable()) {
                                        this@StickerDetailFragment2.downloadState = 2
                                        val currentProgress = data.getFloat(
                                            "key-download-progress",
                                            0f
                                        ).toInt()
                                        mDownLoadProgressView.visibility = View.VISIBLE
                                        mDownloadText.visibility = View.GONE
                                        if (currentProgress > progress) {
                                            // Posting defers the redraw to the view's message
                                            // queue instead of drawing inside the LiveData
                                            // callback.
                                            mDownLoadProgressView.post { updateProgress(currentProgress) }
                                        }
                                    }
                                }
                            }

                            // Success is not checked against the group name in the data. It marks
                            // the group downloaded and swaps the progress view for the use text.
                            WorkInfo.State.SUCCEEDED -> {
                                downloadState = 4
                                mDownLoadProgressView.visibility = View.GONE
                                mDownLoadProgressView.setProgress(0)
                                mDownLoadProgressView.setText(StringRes.download_complete)
                                mUseText.visibility = View.VISIBLE
                            }

                            WorkInfo.State.FAILED -> {
                                // A failure resets the UI only when the fragment had reached state
                                // 2. It clears progress so a retry draws from 0.
                                if (info.tags.contains(this@StickerDetailFragment2.groupName)) {
                                    if (downloadState == 2) {
                                        progress = 0
                                        downloadState = 3
                                        mDownLoadProgressView.visibility = View.GONE
                                        mDownLoadProgressView.setProgress(0)
                                        mDownloadText.visibility = View.VISIBLE
                                    }
                                }
                            }

                            else -> {}
                        }
                    }
                }
            }
        }

    }

    /**
     * Saves the value in progress so the comparison in the observer sees the new baseline.
     */
    private fun updateProgress(currentProgess : Int){
        mDownLoadProgressView.setProgress(currentProgess)
        mDownLoadProgressView.setText("$currentProgess%")
        progress = currentProgess
    }


    /**
     * Listens for the legacy connectivity broadcast on the context passed to onAttach. onDestroy
     * unregisters it.
     */
    private fun registerNetworkReceiver(context: Context) {
        networkReceiver = ConnectivityReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        context.registerReceiver(networkReceiver,intentFilter)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The WorkManager is obtained here so that it exists before onViewCreated starts
        // observing.
        stickerManager = WorkManager.getInstance(context)
        registerNetworkReceiver(context)
    }

    fun setListener(listener: BackListener){
        this.listener = listener;
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            groupName = getString("key_group_name")
        }
        requestManager = Glide.with(this)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(LayoutRes.fragment_sticker_detail,container,false)
    }

    override fun onDestroy() {
        super.onDestroy()
        networkReceiver?.apply {
            context?.let { it.unregisterReceiver(this) }
        }
    }

    override fun onClick(v: View) {
        val id = v.id
        if (id == IdRes.sticker_detail_back) {
            listener?.onBack()
        }else if (id == IdRes.sticker_detail_download){
            // The download action runs only when DensityUtils.isClickAllowed(500) returns true.
            if (DensityUtils.isClickAllowed(500)) {
                context?.apply {
                    if (isNetworkAvailable()){
                        // Taps while the state is 1 or 2 are ignored. The download is enqueued
                        // first and observation is attached right after, so the first progress
                        // report is caught.
                        if (downloadState == 0 || downloadState == 3) {
                            downloadState = 1
                            mDownloadText.visibility = View.GONE
                            mDownLoadProgressView.visibility = View.VISIBLE
                            mDownLoadProgressView.setText("0%")
                            DownLoadStickerWork.enqueueGroup(this, groupName)
                            observeDownloadProgress()
                        }
                    }else{
                        // When the network check fails, nothing is enqueued and only the toast is
                        // shown.
                        Toast.makeText(this, "no net", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }else if (id == IdRes.sticker_detail_use){
            if (DensityUtils.isClickAllowed(500)){
                activity?.apply {
                    // Only a finished download can be used. The group name goes back to the host
                    // activity under the same key the arguments use, and the activity is closed.
                    if (downloadState == 4){
                        val resultIntent = Intent()
                        resultIntent.putExtra("key_group_name",groupName)
                        setResult(Activity.RESULT_OK,resultIntent)
                        finish()
                    }
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val tvGroupTitle = view.findViewById<AppCompatTextView>(IdRes.sticker_detail_title)
        stickerGroupDisplay = view.findViewById(IdRes.sticker_group_display)
        stickerGroupModel = view.findViewById(IdRes.sticker_group_model)
        val tvGroupTitle2 = view.findViewById<AppCompatTextView>(IdRes.sticker_detail_subtitle)
        val ivBack = view.findViewById<AppCompatImageView>(IdRes.sticker_detail_back)
        mDownloadText= view.findViewById(IdRes.sticker_detail_download)
        mDownloadText.setOnClickListener(this)
        mDownLoadProgressView = view.findViewById(IdRes.sticker_detail_download_progress)
        ivBack.setOnClickListener(this)
        mUseText = view.findViewById(IdRes.sticker_detail_use)
        mUseText.setOnClickListener(this)

        val currentContext = context
        // Images and the database title need both a context and a non-empty group name. Without
        // them the title falls back to groupName as given.
        if (currentContext != null && !TextUtils.isEmpty(groupName)){
            val requestBuilder : RequestBuilder<Drawable> = Glide.with(currentContext).asDrawable()
            val loader = Translator.getInstance(currentContext, Translator.getLanguage())
            DatabaseHolder.getInstance(currentContext).getDao().observeTagByName(groupName).observe(viewLifecycleOwner){ value ->
                if (value != null && !TextUtils.isEmpty(groupName)){
                    loader?.apply {
                        // A translated name is preferred and the stored display name is the
                        // fallback. If the Translator instance is null, neither the title nor the
                        // images are set here.
                        val groupName2 = translate(groupName)
                        if (groupName2 != null) {
                            tvGroupTitle.text = groupName2
                        }else{
                            tvGroupTitle.text = value.getDisplayName()
                        }
                        if (value.getDisplayImage() != null){
                            // Stored image paths are relative. They are appended directly to
                            // DownloadPaths.getBasePath(), with no separator added.
                            requestBuilder.load(DownloadPaths.getBasePath() + value.getDisplayImage()).into(
                                DrawableImageViewTarget(stickerGroupDisplay)
                            )

                        }
                        if (value.getModelImage() != null){
                            requestBuilder.load(DownloadPaths.getBasePath() + value.getModelImage()).into(
                                DrawableImageViewTarget(stickerGroupModel)
                            )
                        }
                    }
                }
            }
        }else{
            tvGroupTitle.text = groupName
        }

        activity?.apply {
            // Sets the state from the database. A group marked downloaded goes to 4. Otherwise the
            // state is reset to 0, unless a run is at state 2, so database changes during a
            // download do not hide the progress bar.
            ViewModelProvider.AndroidViewModelFactory.getInstance(application).create(DataViewModel::class.java).observeTagByName(groupName).observe(viewLifecycleOwner){ tagGroup ->
                //initStickerState
                if (tagGroup != null && tagGroup.isDownloaded()){
                    downloadState = 4
                    mDownloadText.visibility = View.GONE
                    mUseText.visibility = View.VISIBLE
                }else{
                    if (downloadState != 2) {
                        downloadState = 0
                        mDownloadText.visibility = View.VISIBLE
                        mDownLoadProgressView.visibility = View.GONE
                    }
                }
            }
        }

        // Observing at view creation lets a download still tagged with this group show its
        // progress, for example after the view is recreated.
        observeDownloadProgress()

    }

    interface BackListener{
        fun  onBack()
    }

    /**
     * When connectivity drops before the group is downloaded, it cancels all work tagged with the
     * group name. It then sets state 3, which makes the FAILED branch a no-op, and shows the
     * download text again so the user can retry.
     */
    private inner class ConnectivityReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (TextUtils.equals(
                    intent.action,
                    ConnectivityManager.CONNECTIVITY_ACTION
                )
            ){
                if (!isNetworkAvailable() && downloadState != 4){
                    if (groupName != null) {
                        stickerManager?.cancelAllWorkByTag(groupName!!)
                    }
                    downloadState = 3
                    mDownLoadProgressView.visibility = View.GONE
                    mDownLoadProgressView.setProgress(0)
                    mDownloadText.visibility = View.VISIBLE
                }
            }
        }

    }

}

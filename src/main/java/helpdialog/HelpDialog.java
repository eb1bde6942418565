/*
 * Shows a centred help dialog in which a ViewPager and a horizontal RecyclerView share three
 * drawable items and keep the selected position in step both ways, plus a remote help image in an
 * image view. onCreate inflates the layout, sizes the window and binds views before setupViews
 * builds the adapters, creates the handler and registers a connectivity receiver. On each
 * broadcast, the receiver reveals the pager and list with a toast when offline. When online, it
 * loads the image from a primary host. If that fails, message 2 retries from a mirror, and if the
 * mirror fails, message 1 reveals the pager and list. dismiss unregisters the receiver and drops
 * the handler.
 */
package helpdialog;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.fenvaro.aicutoutlib.CutoutDimenIds;
import com.fenvaro.aicutoutlib.CutoutDrawableIds;
import com.fenvaro.aicutoutlib.CutoutIds;
import com.fenvaro.aicutoutlib.CutoutLayouts;
import com.fenvaro.aicutoutlib.CutoutStrings;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import adapter.CutoutItemAdapter;
import adapter.CutoutPagerAdapter;

import display.DisplayHelper;

import item.CutoutItem;

import transformation.ImageTransformation;

import util.DensityUtils;

public class HelpDialog extends Dialog implements CutoutItemAdapter.ItemSelectListener {
    private final String tag = "HelpDialog";
    private Context context;

    private ViewPager viewPager;
    private RecyclerView recyclerView;
    private AppCompatImageView imageView;

    /**
     * File name read from a string resource in setupViews and appended to both host paths.
     */
    private String imageName;
    /**
     * Set only when the primary load fails, to the mirror path that message 2 loads.
     */
    private String imageUrl;

    /**
     * Rounded-corner transform built in setupViews and applied to both remote loads. It is null
     * before setup.
     */
    private RequestOptions requestOptions;
    private boolean networkAvailable = true;
    private View contentView;
    private LayoutInflater inflater;

    private CutoutPagerAdapter pagerAdapter;
    private CutoutItemAdapter cutoutAdapter;
    /**
     * Both adapters receive this same list instance, filled once by populateItems.
     */
    private List<CutoutItem> items = new ArrayList<>();

    /**
     * Non-null from registration until dismiss, then cleared so a second dismiss does not
     * unregister again.
     */
    private NetworkChangeReceiver networkReceiver;

    /**
     * Holds drawable resource ids, not colour values. Each id becomes one page and one list entry.
     */
    private int[] colors = new int[]{CutoutDrawableIds.helpImage1, CutoutDrawableIds.helpImage2, CutoutDrawableIds.helpImage3};

    /**
     * Created in setupViews and nulled in dismiss. The Glide callbacks check it for null, so no
     * message is queued before setup or after dismissal.
     */
    private Handler handler;

    public HelpDialog(Context context) {
        super(context);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    private void setupViews() {
        // The preview width dimension is used as the corner radius, in pixels, for the remote
        // images.
        int width = context.getResources().getDimensionPixelOffset(CutoutDimenIds.cutoutPreviewWidthId);
        requestOptions = RequestOptions.bitmapTransform(new RoundedCorners(width));
        handler = new WeakHandler(this);

        imageName = getContext().getString(CutoutStrings.helpImageName);
        // Items are filled before the adapters are built, since both take this list.
        populateItems();

        pagerAdapter = new CutoutPagerAdapter(getContext(), items, viewPager);
        viewPager.setAdapter(pagerAdapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        cutoutAdapter = new CutoutItemAdapter(context);
        recyclerView.setAdapter(cutoutAdapter);
        cutoutAdapter.setItems(items);
        cutoutAdapter.setItemSelectListener(this);

        // Keeps the list's selected entry in step with swiping. The reverse direction goes through
        // selectPage.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                cutoutAdapter.setSelectedPosition(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Registered last, because a broadcast uses the views, the request options, the handler
        // and imageName, which must all exist by then.
        registerNetworkReceiver();
    }

    /**
     * Must run after setContentView in onCreate, since contentView is null until it is inflated.
     */
    private void bindViews() {
        recyclerView = contentView.findViewById(CutoutIds.helpRecyclerView);
        viewPager = contentView.findViewById(CutoutIds.helpViewPager);
        imageView = contentView.findViewById(CutoutIds.helpImageView);
    }

    private void populateItems() {
        for (int i = 0; i < colors.length; i++) {
            CutoutItem item = new CutoutItem(0, colors[i]);
            items.add(item);
        }
    }



    private void loadImage(String url) {
        ((RequestBuilder) Glide.with(context).load(url).placeholder(CutoutDrawableIds.helpImage1))
                .apply(requestOptions).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                if (handler != null) {
                    // Any queued message 1 is removed before a new one is posted 10 ms later, so
                    // repeated failures reveal the views once.
                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(1, 10);
                }
                // Returning false leaves Glide's default handling of the target in place.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                return false;
            }
        }).into(imageView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = inflater.inflate(CutoutLayouts.dialogHelp, null);
        // Window features must be requested before setContentView, which Android enforces once
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(contentView);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Takes 85 percent of the screen width, so a 1080 px display gives a 918 px wide dialog.
        params.width = (int) (metrics.widthPixels * 0.85f);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.CENTER);
        window.setAttributes(params);
        setCanceledOnTouchOutside(true);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Hides the status bar while the dialog window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        bindViews();
        setupViews();
    }

    private void registerNetworkReceiver() {
        // A null context skips registration, leaving networkReceiver null so dismiss skips
        // unregistering.
        if (context != null) {
            networkReceiver = new NetworkChangeReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(networkReceiver, filter);
        }
    }

    private void showViews() {
        recyclerView.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
    }

    @Override
    public void selectPage(int position) {
        // Called by the list adapter when an entry is picked.
        viewPager.setCurrentItem(position);
        cutoutAdapter.setSelectedPosition(position);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (networkReceiver != null && context != null) {
            // Unregistering a receiver twice throws, which is why the field is null-checked and
            // then reset.
            context.unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
        if (handler != null) {
            // Drops any queued message 1 or 2, so no view work runs after dismissal.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    // Message 1 shows the views, message 2 loads the image from imageUrl.
    private static class WeakHandler extends Handler {
        /**
         * Lets the dialog be collected while messages are still queued. Those messages then do
         * nothing.
         */
        private final WeakReference<HelpDialog> activityRef;

        public WeakHandler(HelpDialog activity) {
            // Bound to the main looper so showViews and loadImage touch views on the UI thread.
            super(Looper.getMainLooper());
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            HelpDialog dialog = activityRef.get();
            if (dialog != null) {
                switch (msg.what) {
                    case 1:
                        dialog.showViews();
                        break;
                    case 2:
                        // A null or empty imageUrl skips the load. Message codes other than 1 and
                        // 2 are ignored.
                        if (!TextUtils.isEmpty(dialog.imageUrl)) {
                            dialog.loadImage(dialog.imageUrl);
                        }
                        break;
                }
            }
        }
    }

    private class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case ConnectivityManager.CONNECTIVITY_ACTION:
                    networkAvailable = DensityUtils.isNetworkAvailable(context);
                    Log.e(tag, "onReceive =" + networkAvailable);
                    // When offline, the local pager and list are revealed in place of the remote
                    // image.
                    if (!networkAvailable) {
                        recyclerView.setVisibility(View.VISIBLE);
                        viewPager.setVisibility(View.VISIBLE);
                        Toast.makeText(HelpDialog.this.context, "Please check if the network is available!", Toast.LENGTH_SHORT).show();
                    } else {
                        String url = "https://images-primary.example/photolib/" + imageName;
                        ((RequestBuilder) ((RequestBuilder) Glide.with(HelpDialog.this.context)
                                .load(url)
                                .apply(requestOptions).placeholder(CutoutDrawableIds.helpImage1))
                                .transform(new ImageTransformation(DisplayHelper.Companion.resolve(HelpDialog.this.getContext()))))
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        if (handler != null) {
                                            // imageUrl is set before message 2 is queued, because
                                            // the handler reads it when the message runs 10 ms
                                            // later.
                                            imageUrl = "https://images-mirror.example/photolib/" + imageName;
                                            handler.removeMessages(2);
                                            handler.sendEmptyMessageDelayed(2, 10);
                                        }
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        return false;
                                    }
                                })
                                .into(imageView);
                    }
                    break;
            }
        }
    }
}

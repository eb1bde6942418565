/*
 * Lists sticker groups as rows with a cover image and a title. Each cover loads through one Glide
 * request built in the constructor: center crop, memory and disk caching, no animation and a gray
 * error image. The title is the group name translated for the current language, or the display
 * name when no translation comes back. Taps on the row or on its pro badge both report the group
 * and its adapter position to the FilterClickListener.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import app.R;
import config.DownloadPaths;
import entity.StickerGroup;
import translate.Translator;

import java.util.List;

public class FilterListAdapter extends RecyclerView.Adapter<FilterListAdapter.FilterViewHolder> {

    private List<StickerGroup> items;
    private LayoutInflater inflater;
    private RequestBuilder glideRequests;
    private FilterClickListener listener;

    public FilterListAdapter(Context context, RequestManager glideRequests) {
        inflater = LayoutInflater.from(context);
        RequestOptions requestOptions = RequestOptions.centerCropTransform();
        // The request is configured once, and each bind only calls load on it.
        // DiskCacheStrategy.ALL caches both the source data and the decoded result.
        this.glideRequests = (RequestBuilder) ((RequestBuilder) ((RequestBuilder) glideRequests.asDrawable().apply(requestOptions)
                .error(R.drawable.ic_transparent_gray_bg)).skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.ALL)).apply(RequestOptions.noAnimation());
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_filter_category, parent, false);
        return new FilterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FilterViewHolder holder, int position) {
        StickerGroup group = items.get(position);
        if (group != null) {
            // The icon path is the group's cover path joined to the download base path.
            String assetPath = DownloadPaths.getBasePath() + group.getCoverPath();
            glideRequests.load(assetPath).into(holder.thumbnail);
            // The translator is fetched on every bind with the current language, so a language
            // change shows up at the next bind.
            String translate = Translator.getTranslator(Translator.DEFAULT_TYPE, Translator.getLanguage()).translate(group.getName());
            if (translate != null) {
                holder.titleView.setText(translate);
            } else {
                holder.titleView.setText(group.getDisplayName());
            }
        }
    }

    @Override
    public int getItemCount() {
        if (items != null) return  items.size();
        return 0;
    }

    public void setItems(List<StickerGroup> items) {
        // The caller's list is kept by reference, not copied.
        this.items = items;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(FilterClickListener listener) {
        this.listener = listener;
    }

    protected class FilterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public AppCompatImageView thumbnail;
        AppCompatTextView titleView;

        public FilterViewHolder(View itemView) {
            super(itemView);
            thumbnail = (AppCompatImageView) itemView.findViewById(R.id.iv_filter_thumb);
            titleView = (AppCompatTextView) itemView.findViewById(R.id.tv_filter_title);
            itemView.setOnClickListener(this);
            // The pro badge shares the row's click handler, so both report the same group.
            itemView.findViewById(R.id.iv_btn_pro).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns NO_POSITION while an update is still pending layout,
            // hence the guard.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION && listener != null) {
                StickerGroup group = items.get(position);
                if (group != null) {
                    listener.onItemClick(group, position);
                }
            }
        }
    }

    public interface FilterClickListener {
        void onItemClick(StickerGroup group, int position);
    }
}

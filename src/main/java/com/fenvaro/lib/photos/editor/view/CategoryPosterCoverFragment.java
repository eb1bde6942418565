/*
 * Shows one horizontal list and turns a tap into a layout change on the host. Its first
 * getTemplateCount positions are arrangements and its later positions are downloaded covers. The
 * arrangements are set up at once in onViewCreated. The covers arrive later, and may change,
 * through a LiveData that the fragment observes for as long as its view lives, and each update
 * rebuilds the cover list. selectPath remembers the chosen cover across those updates so that the
 * highlight can be put back.
 */
package com.fenvaro.lib.photos.editor.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.CollageTemplates;
import com.fenvaro.lib.photos.editor.PhotoEditorActivity;

import java.util.ArrayList;
import java.util.List;

import app.editor.callback.EditorController;
import data.viewmodel.DataViewModel;
import entity.Genre;
import photoeditor.plus.nuts.R;

/**
 * The poster page of the layouts panel for "posterImageSize" pictures: the built-in arrangements,
 * then the downloaded poster covers of the shop's group "posterCollage" + size. An arrangement
 * lays the pictures out in it without a cover; a cover is drawn over the pictures in the grid
 * arrangement. The current choice ("layoutSelectPosition", or the cover "key_select_path") is
 * highlighted.
 */
public class CategoryPosterCoverFragment extends Fragment implements TemplateAdapter.Listener {
    /**
     * Null when the host isn't an EditorController; taps are then ignored.
     */
    private EditorController controller;
    private TemplateAdapter adapter;
    /**
     * Path of the chosen cover, or null while an arrangement is chosen.
     */
    private String selectPath;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() instanceof EditorController) {
            controller = (EditorController) getActivity();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.editor_fragment_template_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();
        int imageSize = arguments == null ? 1 : arguments.getInt("posterImageSize", 1);
        int selected = arguments == null ? 0 : arguments.getInt("layoutSelectPosition", 0);
        selectPath = arguments == null ? null : arguments.getString("key_select_path");
        RecyclerView list = view.findViewById(R.id.editor_template_list);
        list.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false));
        adapter = new TemplateAdapter(requireContext(), CollageTemplates.forCount(imageSize));
        // A saved position beyond the arrangements for this picture count falls back to the first
        // arrangement.
        adapter.setSelected(selected < adapter.getTemplateCount() ? selected : 0);
        adapter.setListener(this);
        list.setAdapter(adapter);
        // The view model is scoped to this fragment, and observing with the view's lifecycle owner
        // stops updates once the view is destroyed.
        new ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().getApplication()))
                .get(DataViewModel.class)
                .observeGenresByName("posterCollage" + imageSize)
                .observe(getViewLifecycleOwner(), this::showCovers);
    }

    private void showCovers(List<Genre> genres) {
        List<String> covers = new ArrayList<>();
        if (genres != null) {
            for (Genre genre : genres) {
                // A cover without a local path has not been downloaded yet, so it gets no row.
                if (!TextUtils.isEmpty(genre.getLocalPath())) {
                    covers.add(genre.getLocalPath());
                }
            }
        }
        adapter.setCovers(covers);
        // Covers sit after the arrangements: with 4 arrangements, the cover at index 1 is position
        // 5. If the remembered path is gone, or is null, indexOf gives -1 and the earlier
        // highlight stays.
        int index = covers.indexOf(selectPath);
        if (index >= 0) {
            adapter.setSelected(adapter.getTemplateCount() + index);
        }
    }

    @Override
    public void onTemplateSelected(int position) {
        if (controller == null) {
            return;
        }
        PhotoEditorActivity editor = getActivity() instanceof PhotoEditorActivity ? (PhotoEditorActivity) getActivity() : null;
        // Positions below the arrangement count are used as layout modes unchanged; any position
        // above it is a cover.
        if (position < adapter.getTemplateCount()) {
            selectPath = null;
            controller.setLayoutMode(position);
            if (editor != null) editor.setPosterCover(null);
        } else {
            selectPath = adapter.getCover(position);
            // A cover is drawn over the grid arrangement, mode 0, so the layout is reset to that
            // mode before the cover is set.
            controller.setLayoutMode(0);
            if (editor != null) editor.setPosterCover(adapter.getCover(position));
        }
    }
}

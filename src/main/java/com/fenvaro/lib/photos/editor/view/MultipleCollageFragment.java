/*
 * Builds a horizontal list of the arrangements for the given picture count. A tap's position goes
 * to the host unchanged as the layout mode, so list positions and layout modes share one
 * numbering. The host is looked up once in onCreate. The fragment keeps no other state, and the
 * adapter lives only in the view that onViewCreated sets up.
 */
package com.fenvaro.lib.photos.editor.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.CollageTemplates;

import app.editor.callback.EditorController;
import photoeditor.plus.nuts.R;

/**
 * The collage page of the layouts panel: the built-in arrangements for the number of pictures
 * ("imageSize"), the current one ("layoutSelectPosition") highlighted; a tap lays the pictures out
 * in it (EditorController.setLayoutMode).
 */
public class MultipleCollageFragment extends Fragment implements TemplateAdapter.Listener {
    /**
     * Null when the host activity isn't an EditorController; taps are then dropped.
     */
    private EditorController controller;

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
        // Without arguments, the page shows the arrangements for one picture with the first one
        // selected.
        int imageSize = arguments == null ? 1 : arguments.getInt("imageSize", 1);
        int selected = arguments == null ? 0 : arguments.getInt("layoutSelectPosition", 0);
        RecyclerView list = view.findViewById(R.id.editor_template_list);
        list.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false));
        TemplateAdapter adapter = new TemplateAdapter(requireContext(), CollageTemplates.forCount(imageSize));
        // A saved position beyond the arrangements for this count, say 5 when only 3 exist, falls
        // back to 0.
        adapter.setSelected(selected < adapter.getTemplateCount() ? selected : 0);
        adapter.setListener(this);
        list.setAdapter(adapter);
    }

    @Override
    public void onTemplateSelected(int position) {
        if (controller != null) {
            controller.setLayoutMode(position);
        }
    }
}

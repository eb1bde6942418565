package layers;

import java.util.List;

/**
 * The cutout editor's layers, bottom first (entry 0 is the background): they can be listed and a
 * layer moved to another index.
 */
public interface LayerManager {
    List<CutoutEntry> getEntries();

    void moveLayer(CutoutEntry entry, int index);
}

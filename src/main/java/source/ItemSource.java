package source;

import java.util.List;

/**
 * A list of items a panel reads from the editor (a history of stickers, masks or results).
 */
public interface ItemSource<T> {
    List<T> getItems();
}

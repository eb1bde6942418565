/*
 * Round-trips data through the Room database behind BackgroundViewModel. The test writes two
 * groups and two backgrounds through the view model's DAO on a worker thread, then reads them back
 * through LiveData with the await helper. Groups are read through the view model and backgrounds
 * by group name through the DAO. After each test the database singleton is cleared, so the next
 * test opens a fresh instance.
 */
package app.background;

import static data.viewmodel.LiveDataTestUtil.await;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.editor.background.BackgroundGroup;
import app.editor.background.BackgroundItem;

/** The editor's background database ("photo-editor-db") keeps the groups and their backgrounds. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundViewModelTest {

    /**
     * Without clearing the static instance, a later test would reuse this database and see these
     * rows.
     */
    @After
    public void forgetTheDatabase() {
        ReflectionHelpers.setStaticField(BackgroundDatabase.class, "instance", null);
    }

    @Test
    public void storedGroupsAndBackgroundsComeBackFromTheDatabase() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        BackgroundViewModel viewModel = new BackgroundViewModel(app);
        BackgroundDao dao = viewModel.getDao();
        // Room writes off the main thread.
        ExecutorService io = Executors.newSingleThreadExecutor();
        // get() blocks until both inserts have finished, so the reads below see the rows.
        io.submit(() -> {
            dao.insertBackgroundGroups(Arrays.asList(new BackgroundGroup(1, "Nature", "nature.webp"),
                    new BackgroundGroup(2, "Paper", "paper.webp")));
            dao.insertBackgrounds(Arrays.asList(
                    new BackgroundItem(10, "leaf", "leaf_s.webp", "leaf.webp", "Nature", "photo", "/data/bg/leaf.jpg"),
                    new BackgroundItem(11, "kraft", "kraft_s.webp", "kraft.webp", "Paper", "image", null)));
        }).get();
        io.shutdown();

        // Paper is expected at index 1, after Nature, so this check depends on the order the DAO's
        // query returns groups in.
        List<BackgroundGroup> groups = await(viewModel.getBackgroundGroups());
        assertEquals(2, groups.size());
        assertEquals("Paper", groups.get(1).getName());
        assertEquals("paper.webp", groups.get(1).getIcon());

        // Backgrounds are looked up by group name, and only leaf belongs to Nature.
        List<BackgroundItem> nature = await(dao.getBackgrounds("Nature"));
        assertEquals(1, nature.size());
        BackgroundItem leaf = nature.get(0);
        assertEquals(10, leaf.getId());
        assertEquals("leaf.webp", leaf.getHighRes());
        // A photo background is its stored local file.
        assertEquals("/data/bg/leaf.jpg", leaf.getImagePath());
        // A group name with no rows gives an empty list, not null.
        assertEquals(Collections.emptyList(), await(dao.getBackgrounds("Sky")));
    }
}

/*
 * Checks FilterListAdapter inside a Robolectric activity. setUp resets the Translator singleton
 * and seeds one translation. The test then binds two sticker groups to a real RecyclerView and
 * reads back the rendered titles and the click reports. The translation must be in place before
 * the adapter binds rows, and the rows must be laid out before they are clicked.
 */
package app.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static photoeditor.plus.nuts.ShopTestSupport.row;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import entity.StickerGroup;
import photoeditor.plus.nuts.R;
import photoeditor.plus.nuts.Screens;
import translate.Translator;

/**
 * The sticker shop's category list: a group's title is its name's translation in the user's
 * language, or its display name without one; the row and its pro button both report the group.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterListAdapterTest {
    private Activity activity;
    private RecyclerView list;
    private final List<String> clicks = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Clearing the static instance gives each test a fresh Translator, so translations seeded
        // by earlier tests cannot leak in.
        ReflectionHelpers.setStaticField(Translator.class, "instance", null);
        Translator.getInstance(activity, Boolean.FALSE).put("cute", "Cute and sweet");
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
    }

    @Test
    public void aGroupIsTitledByItsTranslationOrItsNameAndReportsItsTaps() {
        Context context = activity;
        FilterListAdapter adapter = new FilterListAdapter(context, Glide.with(context));
        // The listener records name and position as one string, so the final list shows both which
        // group was reported and in what order.
        adapter.setOnItemClickListener((group, position) -> clicks.add(group.getName() + " " + position));
        list.setAdapter(adapter);
        StickerGroup travel = new StickerGroup(2, "sticker", "travel");
        travel.setDisplayName("Travel");
        adapter.setItems(Arrays.asList(new StickerGroup(1, "sticker", "cute"), travel));
        // Waits up to 2000 ms of idling for both rows to be laid out; without this wait, row()
        // would find no children.
        assertTrue(Screens.idleUntil(() -> list.getChildCount() == 2, 2000));

        // "cute" has a seeded translation and so shows it, while "travel" has none and falls back
        // to its display name.
        assertEquals("Cute and sweet", ((TextView) row(list, 0).findViewById(R.id.tv_filter_title)).getText().toString());
        assertEquals("Travel", ((TextView) row(list, 1).findViewById(R.id.tv_filter_title)).getText().toString());

        // Tapping the travel row and then the cute row's pro button must give "travel 1" and then
        // "cute 0", showing that both views report their own group and position.
        row(list, 1).performClick();
        row(list, 0).findViewById(R.id.iv_btn_pro).performClick();
        assertEquals(Arrays.asList("travel 1", "cute 0"), clicks);
    }
}

/*
 * Robolectric test that binds a photo and a video in a horizontal strip of the selected-media
 * adapter. It checks that only the video cell shows a formatted length and that a tap on a cell
 * reports that cell's adapter position to the click listener.
 */
package app.gallery.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.fenvaro.photos.gallery.data.bean.ImageItem;
import com.fenvaro.photos.gallery.data.bean.MediaItem;
import com.fenvaro.photos.gallery.data.bean.VideoItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import listener.ItemClickListener;
import photoeditor.plus.nuts.R;

/** The strip of picked media: a video shows its length, a photo none; a tap tells its position. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h640dp")
public class SelectedMediaAdapterTest {

    @Test
    public void videosShowTheirLengthAndTapsTellThePosition() {
        Application app = ApplicationProvider.getApplicationContext();
        // Cells are inflated through LayoutInflater.from(app), so the gallery day theme is applied
        // to the application context to let the cell layout's theme attributes resolve.
        app.setTheme(R.style.GalleryTheme_Day);
        List<MediaItem> picked = new ArrayList<>();
        ImageItem photo = new ImageItem();
        photo.setPath("/sdcard/DCIM/photo.jpg");
        VideoItem video = new VideoItem();
        video.setPath("/sdcard/DCIM/video.mp4");
        // The duration is in milliseconds: 65 000 ms is 65 s, one minute and five seconds, which
        // the cell shows as "1:05".
        video.setDuration(65_000);
        picked.add(photo);
        picked.add(video);
        // This is a one-element array so that the anonymous listener can write to it. The value -1
        // means no tap has arrived yet.
        int[] tapped = {-1};
        SelectedMediaAdapter adapter = new SelectedMediaAdapter(LayoutInflater.from(app), picked,
                new ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        tapped[0] = position;
                    }

                    @Override
                    public void onItemLongClick(int position) {
                    }
                });
        // The strip is never attached to a window, so it is measured and laid out by hand. Without
        // a layout pass, findViewHolderForAdapterPosition returns null for both cells.
        RecyclerView strip = new RecyclerView(app);
        strip.setLayoutManager(new LinearLayoutManager(app, LinearLayoutManager.HORIZONTAL, false));
        strip.setAdapter(adapter);
        strip.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 720, 200);

        View photoCell = strip.findViewHolderForAdapterPosition(0).itemView;
        View videoCell = strip.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(View.GONE, photoCell.findViewById(R.id.multi_picker_duration).getVisibility());
        TextView length = videoCell.findViewById(R.id.multi_picker_duration);
        assertEquals(View.VISIBLE, length.getVisibility());
        assertEquals("1:05", length.getText().toString());
        // The click on the item view reaches the listener with that view's adapter position, which
        // is 1 for the video.
        videoCell.performClick();
        assertEquals(1, tapped[0]);
    }
}

/*
 * Builds a VerticalItemSpaceDecorator of 24 and checks that getItemOffsets sets the bottom offset
 * to 24 and leaves the top at 0.
 */
package in.slike.player.ui;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every row gets the given space below it. */
@RunWith(RobolectricTestRunner.class)
public class VerticalItemSpaceDecoratorTest {
    @Test
    public void bottomOffsetIsTheSpace() {
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        Rect out = new Rect();
        // The view is not attached to the list; getItemOffsets writes its result into out.
        new VerticalItemSpaceDecorator(24).getItemOffsets(out, new View(RuntimeEnvironment.getApplication()), list, new RecyclerView.State());
        assertEquals(24, out.bottom);
        assertEquals(0, out.top);
    }
}

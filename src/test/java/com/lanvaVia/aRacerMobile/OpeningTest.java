/*
 * Steps the splash through simulated looper time to pin its timing: one frame every 35 ms, with
 * MainActivity started, and the splash finishing, only once the 31st frame is shown.
 */
package com.lanvaVia.aRacerMobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OpeningTest {
    @Test
    public void playsThirtyOneFramesThenStartsMain() {
        Opening opening = Robolectric.buildActivity(Opening.class).setup().get();
        ImageView image = opening.findViewById(R.id.image_opening);
        // After 35 ms the first frame is showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(35));
        assertEquals(R.drawable.opening_1, shadowOf(image.getDrawable()).getCreatedFromResId());
        // 29 more steps, 1050 ms in all, reach frame 30; no activity has started and the splash is
        // not finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(35 * 29));
        assertEquals(R.drawable.opening_30, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertNull(shadowOf(opening).getNextStartedActivity());
        assertFalse(opening.isFinishing());
        // One more 35 ms step, 1085 ms in all, shows frame 31 and starts MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(35));
        assertEquals(R.drawable.opening_31, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals(MainActivity.class.getName(),
                shadowOf(opening).getNextStartedActivity().getComponent().getClassName());
        assertTrue(opening.isFinishing());
    }
}

package com.altelor.ladiesstylishtopphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherShowsHomeButtons() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Camera", ((Button) activity.findViewById(R.id.imgCamera)).getText().toString());
        assertNotNull(activity.findViewById(R.id.imgAlbum));
        assertEquals(View.GONE, activity.findViewById(R.id.imgGDPRPolicy).getVisibility());
    }
}

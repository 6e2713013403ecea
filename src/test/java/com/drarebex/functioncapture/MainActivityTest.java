package com.drarebex.functioncapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void mainScreenStartsWithInputListAndButtons() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.findViewById(R.id.inputfield).isShown());
        assertNotNull(activity.findViewById(R.id.listview));
        assertTrue(activity.primaryButton.isShown());
        assertTrue(activity.secondaryButton.isShown());
        assertTrue(activity.imageButton.isShown());
        // the default input mode shows the calculator keyboard
        assertEquals(View.VISIBLE, activity.findViewById(R.id.keyboard).getVisibility());
    }
}

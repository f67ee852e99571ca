/*
 * Checks that a subclass of GradienterBaseConstraintLayout gets the layout it names in getLayout
 * inflated into itself by the two-argument constructor. The check looks up two child views by id.
 */
package com.raldator.gradienter.base;

import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.util.AttributeSet;

import com.raldator.gradienter.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GradienterBaseConstraintLayoutTest {

    /** A compound view as a caller writes it. */
    public static class LevelPanel extends GradienterBaseConstraintLayout {
        public LevelPanel(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public int getLayout() {
            // The gradienter screen's own layout is used, so the lookups below have real views to
            // find.
            return R.layout.activity_gradienter;
        }
    }

    @Test
    public void inflatesItsLayoutIntoItself() {
        // The attribute set is built empty, so only the constructor's inflation can make the child
        // views exist.
        LevelPanel panel = new LevelPanel(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().build());

        assertNotNull(panel.findViewById(R.id.gv_hv));
        assertNotNull(panel.findViewById(R.id.tvSecurity));
    }
}

/*
 * Steps through IntroductionActivity's six flipper pages with its next and back buttons. At each
 * step it checks that the displayed page, the description text and the buttons' enabled states
 * move together. Back is disabled on page 0 and next on page 5.
 */
package com.obtalio.sosaslideshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.robolectric.Robolectric;

public class IntroductionActivityTest extends AppTest {

	@Test
	public void nextAndBackKeepPageAndTextInStep() {
		IntroductionActivity intro = Robolectric.buildActivity(IntroductionActivity.class).setup().get();
		ViewFlipper flipper = intro.findViewById(R.id.intro_flipper);
		TextView desc = intro.findViewById(R.id.intro_desc_textview);
		Button back = intro.findViewById(R.id.intro_prev_button);
		Button next = intro.findViewById(R.id.intro_next_button);
		// Index i holds the expected description for flipper page i.
		int[] texts = { R.string.intro_desc_step1, R.string.intro_desc_step2, R.string.intro_desc_step3,
				R.string.intro_desc_step4, R.string.intro_desc_step5, R.string.intro_desc_step6 };

		assertEquals(6, flipper.getChildCount());
		assertFalse(back.isEnabled());
		// Starting from page 0, each next click moves one page on, up to page 5, and back is
		// enabled from the first click onward.
		for (int page = 1; page < 6; page++) {
			assertTrue(next.performClick());
			assertEquals(page, flipper.getDisplayedChild());
			assertEquals(intro.getString(texts[page]), desc.getText().toString());
			assertTrue(back.isEnabled());
		}
		assertFalse(next.isEnabled());
		// Walks back from page 4 to page 0; next stays enabled on every page short of the last.
		for (int page = 4; page >= 0; page--) {
			back.performClick();
			assertEquals(page, flipper.getDisplayedChild());
			assertEquals(intro.getString(texts[page]), desc.getText().toString());
			assertTrue(next.isEnabled());
		}
		assertFalse(back.isEnabled());
	}
}

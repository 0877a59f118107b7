/*
 * Opens 关于 and follows both of its links. The agreement and version screens are built from the
 * Intents the about screen recorded, their text is checked, and tapping each page title finishes
 * it.
 */
package com.example.redcap.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.example.redcap.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

	@Test
	public void aboutOpensAgreementAndVersion() {
		AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
		assertEquals("关于", ((TextView) about.findViewById(R.id.page_title)).getText().toString());

		about.findViewById(R.id.tv_order_protocol).performClick();
		Intent toAgreement = shadowOf(about).getNextStartedActivity();
		assertEquals(AgreementActivity.class.getName(), toAgreement.getComponent().getClassName());
		// Robolectric records startActivity without launching anything, so the next screen is
		// built by hand from the captured Intent.
		AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class, toAgreement).setup().get();
		assertTrue(((TextView) agreement.findViewById(R.id.redcap_agreement)).getText().toString().startsWith("小红帽服务协议"));
		// On both screens the page title works as the back control: clicking it finishes the
		// activity.
		agreement.findViewById(R.id.page_title).performClick();
		assertTrue(agreement.isFinishing());

		// The same about activity is reused; its next started Intent is the one for the version
		// screen.
		about.findViewById(R.id.tv_order_relata).performClick();
		Intent toVersion = shadowOf(about).getNextStartedActivity();
		assertEquals(VersionActivity.class.getName(), toVersion.getComponent().getClassName());
		VersionActivity version = Robolectric.buildActivity(VersionActivity.class, toVersion).setup().get();
		assertEquals("版本名称：1.0", ((TextView) version.findViewById(R.id.tv1)).getText().toString());
		assertEquals("版本号：1", ((TextView) version.findViewById(R.id.tv2)).getText().toString());
		version.findViewById(R.id.page_title).performClick();
		assertTrue(version.isFinishing());
	}
}

/*
 * Routes Activity.showDialog(int, Bundle) and dismissDialog(int) to the framework's own Activity
 * code while Robolectric shadows Activity. Each @Implementation method forwards through the
 * ActivityDialogs reflector interface, whose @Direct methods call the real method body on the same
 * instance.
 */
package com.jh.market.activity;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's activity shadow builds managed dialogs through onCreateDialog(int) only; the chat
 * screen builds them in onCreateDialog(int, Bundle), as Android calls it. This shadow lets
 * Android's own showDialog and dismissDialog run.
 */
@Implements(Activity.class)
public class RealDialogsShadowActivity extends ShadowActivity {
	/**
	 * Robolectric injects the Activity instance this shadow belongs to.
	 */
	@RealObject
	private Activity realActivity;

	@Implementation
	protected boolean showDialog(int id, Bundle args) {
		// Through @Direct the call runs Activity's own method instead of coming back into this
		// shadow, which would recurse.
		return reflector(ActivityDialogs.class, realActivity).showDialog(id, args);
	}

	@Implementation
	protected void dismissDialog(int id) {
		reflector(ActivityDialogs.class, realActivity).dismissDialog(id);
	}

	/**
	 * Binds the interface's methods to Activity's declared methods with matching signatures.
	 */
	@ForType(Activity.class)
	interface ActivityDialogs {
		@Direct
		boolean showDialog(int id, Bundle args);

		@Direct
		void dismissDialog(int id);
	}
}

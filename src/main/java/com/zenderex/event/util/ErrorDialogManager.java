/*
 * Fragment that registers on the EventBus supplied by the static holder's provider while resumed
 * and unregisters on pause; holder must be set before onResume.
 */
package com.zenderex.event.util;

import android.annotation.TargetApi;
import android.app.Fragment;

import de.greenrobot.event.EventBus;

public class ErrorDialogManager {
	public static ProviderHolder<?> holder;

	@TargetApi(11)
	public static class HoneycombManagerFragment extends Fragment {
		private EventBus eventBus;

		@Override
		public void onResume() {
			super.onResume();
			eventBus = holder.provider.getEventBus();
			eventBus.register(this);
		}

		@Override
		public void onPause() {
			eventBus.unregister(this);
			super.onPause();
		}

		public void onEventMainThread(EventMessage event) {
		}
	}
}

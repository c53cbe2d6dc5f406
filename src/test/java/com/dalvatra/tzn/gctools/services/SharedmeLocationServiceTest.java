package com.dalvatra.tzn.gctools.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.dalvatra.tzn.gctools.AppCase;
import com.dalvatra.tzn.gctools.Harness;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

public class SharedmeLocationServiceTest extends AppCase {

	@Test
	public void theServiceRunsItsLoopAndEndsItAndStartsItselfAgainWhenDestroyed() {
		long before = loops();
		ServiceController<SharedmeLocationService> service = Robolectric.buildService(SharedmeLocationService.class).create();
		Harness.await(() -> loops() == before + 1);

		service.destroy();
		Harness.await(() -> loops() == before);
		assertEquals(SharedmeLocationService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}

	/** Loop threads waiting for their next 15 s turn. */
	private static long loops() {
		return Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.getName().equals("AlarmService_Service") && t.getState() == Thread.State.TIMED_WAITING).count();
	}
}

/*
 * Base class for the Robolectric tests: each test method runs against a backend freshly started
 * from the seed before it and stopped after it.
 */
package com.lormelio.App;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/** A test against a fresh backend replacement. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {
	protected Backend backend;

	@Before
	public void startBackend() throws Exception {
		backend = Host.start();
	}

	@After
	public void stopBackend() {
		Host.stop();
	}
}

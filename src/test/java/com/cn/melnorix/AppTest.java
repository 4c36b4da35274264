package com.cn.melnorix;

import org.junit.After;
import org.junit.Before;

/**
 * Base of the tests: Glide loads on pools that the tests can see, and each test ends only after the screens'
 * background work has come back to the main looper, so that no late result lands in the next test's set-up.
 */
public abstract class AppTest {

    @Before
    public void knowGlidesPools() {
        TestSupport.useKnownGlidePools();
    }

    @After
    public void settleBackgroundWork() {
        TestSupport.settle();
    }
}

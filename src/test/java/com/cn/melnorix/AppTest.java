package com.cn.melnorix;

import org.junit.After;

/**
 * Base of the tests: each test ends only after the screens' background work has come back to the main
 * looper, so that no late result lands in the next test's set-up.
 */
public abstract class AppTest {

    @After
    public void settleBackgroundWork() {
        TestSupport.settle();
    }
}

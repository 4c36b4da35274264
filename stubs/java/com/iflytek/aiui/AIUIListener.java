package com.iflytek.aiui;

/**
 * Stand-in for the iFlytek AIUI SDK's listener: receives every event of an agent on the agent's
 * callback thread.
 */
public interface AIUIListener {

    void onEvent(AIUIEvent event);
}

/* Stand-in for the script engine's IPC agent, which is not part of this app: killAll() has no engine to stop. */
package com.zalrezo.mobileanjian.ipc;

public class MqAgent {

    private static final MqAgent INSTANCE = new MqAgent();

    public static MqAgent getInstance() {
        return INSTANCE;
    }

    public void killAll() {
    }
}

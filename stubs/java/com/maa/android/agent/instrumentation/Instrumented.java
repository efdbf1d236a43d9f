// Stand-in for MAA (com.maa.android.agent): a plain stand-in, called members only.
package com.maa.android.agent.instrumentation;

/** Marks a class rewritten by the agent; it has no effect. */
public @interface Instrumented {
}

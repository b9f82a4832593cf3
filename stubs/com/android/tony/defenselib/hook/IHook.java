// Stand-in for DefenseCrash's com.android.tony.defenselib.hook.IHook (open-source crash guard, not
// on Maven Central): one hook into the framework that can be put in and taken out.
package com.android.tony.defenselib.hook;

public interface IHook {
    void hook();

    void unHook();

    boolean isHooked();
}

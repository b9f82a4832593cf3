// Stand-in for the Play Install Referrer library's InstallReferrerStateListener (shortened name
// com.android.installreferrer.a.c as the vendored a_2 uses it; the library is not on Maven
// Central). Nothing calls its callbacks, so it declares none.
package com.android.installreferrer.a;

public interface c {
}

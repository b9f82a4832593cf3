/*
 * Fluent setters for the single fields of an element package, a setter for a whole package, and
 * the build method that resolves the final one.
 */
package com.android.kwai.event.impl.superset.logger;

import com.kuaishou.proto.log.event.message.nano.EventProto;

public interface ElementPackageLogger<T> {

    T elementPackageType(int type);

    T elementPackageIndex(int index);

    T elementPackageName(String name);

    T elementPackageValue(double value);

    T elementPackageStatus(int status);

    T elementPackageAction(int action);

    T elementPackageAction2(String action2);

    T elementPackage(EventProto.ElementPackage elementPackage);

    EventProto.ElementPackage buildElementPackage();
}

/*
 * Fluent setter and resolver for the URL package of the referring page.
 */
package com.android.kwai.event.impl.superset.logger;

import com.kuaishou.proto.log.event.message.nano.EventProto;

public interface ReferUrlPackageLogger<T> {

    T referUrlPackage(EventProto.UrlPackage referUrlPackage);

    EventProto.UrlPackage buildReferUrlPackage();

}

/*
 * Fluent setter and resolver for the element package of the referring page.
 */
package com.android.kwai.event.impl.superset.logger;

import com.kuaishou.proto.log.event.message.nano.EventProto;

public interface ReferElementPackageLogger<T> {

    T referElementPackage(EventProto.ElementPackage referElementPackage);

    EventProto.ElementPackage buildReferElementPackage();

}

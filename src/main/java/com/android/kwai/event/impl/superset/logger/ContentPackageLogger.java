/*
 * Fluent setter plus a build accessor for an event's content package.
 */
package com.android.kwai.event.impl.superset.logger;

import com.kuaishou.proto.log.content.message.nano.ContentProto.ContentPackage;

public interface ContentPackageLogger<T> {

    T contentPackage(ContentPackage contentPackage);

    ContentPackage buildContentPackage();
}

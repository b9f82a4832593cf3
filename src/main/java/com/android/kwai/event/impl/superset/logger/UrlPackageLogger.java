/*
 * Fluent setters for the single fields of a URL package, a setter that supplies a whole package
 * instead, and buildUrlPackage, which resolves the one to send.
 */
package com.android.kwai.event.impl.superset.logger;

import com.kuaishou.proto.log.event.message.nano.EventProto;

/**
 * Url Package
 *
 */
public interface UrlPackageLogger<T> {

    T urlPackageCategory(int urlPackageCategory);

    T urlPackagePage(int urlPackagePage);

    T urlPackagePage2(String urlPackagePage2);

    T urlPackageSubPages(String subPages);

    T urlPackageParams(String params);

    T urlPackageIdentity(String identity);

    T urlPackage(EventProto.UrlPackage urlPackage);

    EventProto.UrlPackage buildUrlPackage();
}

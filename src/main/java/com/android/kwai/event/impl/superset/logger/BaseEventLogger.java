/*
 * Shared base for the chained event loggers that send URL, element, refer and content packages.
 * Setters fill two loose builders (mUrlPackageBuilder, mElementPackageBuilder) or store a whole
 * ready-made package. The build* methods then resolve each package in a fixed order: a package set
 * on this logger wins, then LogManager's global value, and only then the fields built here.
 * Subclasses call the build* methods inside their own log() to fill their event builders. Each
 * logger holds its own mutable state, so one instance should describe one event.
 */
package com.android.kwai.event.impl.superset.logger;

import com.kuaishou.proto.log.content.message.nano.ContentProto.ContentPackage;
import com.kuaishou.proto.log.event.message.nano.EventProto;
import com.velbeno.gifshow.log.LogManager;
import com.velbeno.gifshow.log.builder.stat.InfoBuilder;
import com.velbeno.gifshow.log.builder.stat.StatItem;
import com.velbeno.gifshow.log.utils.StringUtils;

/**
 * T must be the subclass itself, as in ClickEventLogger extends BaseEventLogger<ClickEventLogger>.
 * Only then do the (T) this casts below hold, so that chained calls keep the subclass type and its
 * own setters stay reachable.
 */
public abstract class BaseEventLogger<T extends BaseEventLogger> implements
        ContentPackageLogger<T>,
        ElementPackageLogger<T>,
        Logger,
        ReferElementPackageLogger<T>,
        ReferUrlPackageLogger<T>,
        UrlPackageLogger<T> {

    /**
     * Holds the loose URL fields set one by one. It is read only when no whole UrlPackage was
     * passed to urlPackage().
     */
    protected InfoBuilder mUrlPackageBuilder = new InfoBuilder();
    protected StatItem mElementPackageBuilder = new StatItem();

    /**
     * Whole packages given by the caller. When set, each one replaces the matching built or global
     * value in its build method.
     */
    private EventProto.UrlPackage mUrlPackage;
    private EventProto.UrlPackage mReferUrlPackage;
    private EventProto.ElementPackage mElementPackage;
    private EventProto.ElementPackage mReferElementPackage;
    private ContentPackage mContentPackage;

    @SuppressWarnings("unchecked")
    @Override
    public T urlPackageCategory(int category) {
        mUrlPackageBuilder.category = category;
        // Unchecked cast of this to T. It holds because of the self-type rule on the class
        // declaration.
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T urlPackagePage(int page) {
        mUrlPackageBuilder.page = page;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T urlPackagePage2(String page2) {
        mUrlPackageBuilder.page2 = page2;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T urlPackageSubPages(String subPages) {
        mUrlPackageBuilder.subPages = subPages;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T urlPackageParams(String params) {
        mUrlPackageBuilder.params = params;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T urlPackageIdentity(String identity) {
        mUrlPackageBuilder.identity = identity;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T urlPackage(EventProto.UrlPackage urlPackage) {
        mUrlPackage = urlPackage;
        return (T) this;
    }

    @Override
    public EventProto.UrlPackage buildUrlPackage() {
        // An explicit urlPackage() wins outright: the loose url fields and
        // LogManager.primaryLogType are then not consulted.
        if (mUrlPackage != null) {
            return mUrlPackage;
        }
        // The build runs before the global check. When primaryLogType is set, this result is
        // dropped and the global one is returned instead.
        EventProto.UrlPackage urlPackage = mUrlPackageBuilder.build();
        // a globally set url package takes precedence over the built one
        if (LogManager.getInstance().primaryLogType != null) {
            return LogManager.getInstance().primaryLogType;
        }
        return urlPackage;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T elementPackageType(int type) {
        mElementPackageBuilder.type = type;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T elementPackageIndex(int index) {
        mElementPackageBuilder.index = index;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T elementPackageName(String name) {
        mElementPackageBuilder.name = name;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T elementPackageValue(double value) {
        mElementPackageBuilder.value = value;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T elementPackageStatus(int status) {
        mElementPackageBuilder.status = status;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T elementPackageAction(int action) {
        mElementPackageBuilder.action = action;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T elementPackageAction2(String action2) {
        mElementPackageBuilder.action2 = action2;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T elementPackage(EventProto.ElementPackage elementPackage) {
        mElementPackage = elementPackage;
        return (T) this;
    }

    @Override
    public EventProto.ElementPackage buildElementPackage() {
        // An explicit elementPackage() bypasses the field copy and LogManager.primaryLogDetail
        // entirely.
        if (mElementPackage != null) {
            return mElementPackage;
        }
        EventProto.ElementPackage elementPackage = new EventProto.ElementPackage();
        elementPackage.type = mElementPackageBuilder.type;
        elementPackage.status = mElementPackageBuilder.status;
        elementPackage.action = mElementPackageBuilder.action;
        // A name that was never set is passed through StringUtils.nullToEmpty before it goes on
        // the proto.
        elementPackage.name = StringUtils.nullToEmpty(mElementPackageBuilder.name);
        // Only positive values are copied. For example, index 3 is copied, but 0 or -1 leaves the
        // index that new ElementPackage() already holds.
        if (mElementPackageBuilder.index > 0) {
            elementPackage.index = mElementPackageBuilder.index;
        }
        // Same rule for value: 2.5 is copied, while 0.0 or any negative value is skipped.
        if (mElementPackageBuilder.value > 0.0) {
            elementPackage.value = mElementPackageBuilder.value;
        }
        elementPackage.action2 = mElementPackageBuilder.action2;
        // a globally set element package takes precedence over the built one
        if (LogManager.getInstance().primaryLogDetail != null) {
            return LogManager.getInstance().primaryLogDetail;
        }
        return elementPackage;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T contentPackage(ContentPackage contentPackage) {
        mContentPackage = contentPackage;
        return (T) this;
    }

    @Override
    public ContentPackage buildContentPackage() {
        // There is no fallback here: if contentPackage() was never called, this returns null.
        return mContentPackage;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T referUrlPackage(EventProto.UrlPackage referUrlPackage) {
        mReferUrlPackage = referUrlPackage;
        return (T) this;
    }

    @Override
    public EventProto.UrlPackage buildReferUrlPackage() {
        // Falls back to LogManager.secondaryLogType, which may itself be null when no global refer
        // URL is set.
        return mReferUrlPackage != null ? mReferUrlPackage : LogManager.getInstance().secondaryLogType;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T referElementPackage(EventProto.ElementPackage referElementPackage) {
        mReferElementPackage = referElementPackage;
        return (T) this;
    }

    @Override
    public EventProto.ElementPackage buildReferElementPackage() {
        // Same fallback pattern as the refer URL, using LogManager.secondaryLogDetail.
        return null == mReferElementPackage ? LogManager.getInstance().secondaryLogDetail : mReferElementPackage;
    }

}

/*
 * Adapter that lays out three data lists in sequence: headers, then inner items, then footers.
 * getItemCount is their combined size. getItemViewType maps an absolute position to a section and
 * asks the section's type hook, which tags the type with a KwaiViewType symbol. onCreateViewHolder
 * and onBindViewHolder read that symbol back to route to per-section hooks. The bind hooks receive
 * both the absolute position and the index within the section's list. Subclasses must implement
 * only the inner-item create and bind hooks.
 */
package com.kwai.android.widget.support.recycler.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class KwaiRecyclerAdapter<ViewHolder extends RecyclerView.ViewHolder, HeaderData, InnerItemData, FooterData>
        extends RecyclerView.Adapter<ViewHolder> {

    /**
     * CopyOnWriteArrayList lets the lists be read while another thread replaces their contents, at
     * the cost of copying on every write.
     */
    private List<HeaderData> mHeaderDataList = new CopyOnWriteArrayList<>();
    private List<InnerItemData> mInnerItemDataList = new CopyOnWriteArrayList<>();
    private List<FooterData> mFooterDataList = new CopyOnWriteArrayList<>();

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The footer test comes first; any type that is neither footer nor header, including 0,
        // goes to the inner-item hook.
        if (KwaiViewType.isFooterViewType(viewType)) {
            return onCreateFooterViewHolder(parent, viewType);
        }

        if (KwaiViewType.isHeaderViewType(viewType)) {
            return onCreateHeaderViewHolder(parent, viewType);
        }

        return onCreateInnerItemViewHolder(parent, viewType);
    }

    protected abstract ViewHolder onCreateInnerItemViewHolder(ViewGroup parent, int viewType);

    protected ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    protected ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public final void onBindViewHolder(ViewHolder holder, int position) {
        int viewType = holder.getItemViewType();
        // Only 0 or a type carrying a KwaiViewType symbol is accepted; any other type throws
        // before any data is read.
        if (viewType != 0 && !KwaiViewType.isKwaiViewType(viewType)) {
            throw new IllegalArgumentException("view type is not KwaiViewType,please use KwaiViewType utils");
        }

        if (KwaiViewType.isHeaderViewType(viewType)) {
            // Headers come first, so the absolute position is also the header data index.
            onBindHeaderViewHolder(holder, position, position,
                    getHeaderDataList().get(position));
        } else if (KwaiViewType.isInnerItemViewType(viewType) || viewType == 0) {
            // For example, with 2 headers, position 4 maps to inner item index 2.
            int dataPosition = position - mHeaderDataList.size();
            onBindInnerItemItemViewHolder(holder, position, dataPosition,
                    getInnerItemDataList().get(dataPosition));
        } else if (KwaiViewType.isFooterViewType(viewType)) {
            // For example, with 2 headers and 3 items, position 5 maps to footer index 0.
            int dataPosition = position - mHeaderDataList.size() - mInnerItemDataList.size();
            onBindFooterViewHolder(holder, position, dataPosition,
                    getFooterDataList().get(dataPosition));
        }
    }

    @UiThread
    protected void onBindHeaderViewHolder(@NonNull ViewHolder holder,
                                          int absPosition,
                                          int dataPosition,
                                          HeaderData headerData) {

    }

    @UiThread
    protected abstract void onBindInnerItemItemViewHolder(@NonNull ViewHolder holder,
                                                          int absPosition,
                                                          int dataPosition,
                                                          InnerItemData itemData);

    @UiThread
    protected void onBindFooterViewHolder(@NonNull ViewHolder holder,
                                          int absPosition,
                                          int dataPosition,
                                          FooterData footerData) {

    }

    @Override
    public final int getItemViewType(int position) {
        if (mHeaderDataList == null || mInnerItemDataList == null || mFooterDataList == null) {
            return super.getItemViewType(position);
        }

        if (!mHeaderDataList.isEmpty() && position < mHeaderDataList.size()) {
            return getHeaderViewType(position);
        }

        // The empty checks skip a section; subtracting earlier section sizes turns the absolute
        // position into a section index. With 2 headers, 3 items and 1 footer, position 5 fails
        // this test (3 < 3 is false) and falls through to the footer test with index 0.
        if (!mInnerItemDataList.isEmpty() && position - mHeaderDataList.size() < mInnerItemDataList.size()) {
            return getInnerItemViewType(position - mHeaderDataList.size());
        }

        if (!mFooterDataList.isEmpty() && position - mHeaderDataList.size() - mInnerItemDataList.size() < mFooterDataList.size()) {
            return getFooterViewType(position - mHeaderDataList.size() - mInnerItemDataList.size());
        }
        // Reached for positions past all three lists, where the superclass default is returned.
        return super.getItemViewType(position);
    }

    protected int getInnerItemViewType(int itemPosition) {
        // Default inner type is plain 0 tagged with the item symbol. Overrides should build their
        // types with makeKwaiViewType so that binding accepts them.
        return KwaiViewType.makeKwaiViewType(0, KwaiViewType.SYMBOL_ITEM);
    }

    protected int getHeaderViewType(int headerPosition) {
        // Short.MIN_VALUE already has bit 15 set, so OR-ing the header symbol leaves it unchanged
        // and its symbol bits still read as header.
        return KwaiViewType.makeKwaiViewType(Short.MIN_VALUE, KwaiViewType.SYMBOL_HEADER);
    }

    protected int getFooterViewType(int footerPosition) {
        return KwaiViewType.makeKwaiViewType(Short.MAX_VALUE, KwaiViewType.SYMBOL_FOOTER);
    }

    /**
     * The result is cast unchecked to whatever T the caller expects, so a wrong T fails only where
     * the value is used. Out-of-range positions return null.
     */
    public <T> T getItemData(int position) {
        if (position < mHeaderDataList.size()) {
            return (T) mHeaderDataList.get(position);
        } else if (position < mHeaderDataList.size() + mInnerItemDataList.size()) {
            return (T) mInnerItemDataList.get(position - mHeaderDataList.size());
        } else if (position < mHeaderDataList.size() + mInnerItemDataList.size() + mFooterDataList.size()) {
            return (T) mFooterDataList.get(position - mHeaderDataList.size() - mInnerItemDataList.size());
        }
        return null;
    }

    /**
     * Returns the live backing list. Changes made through it affect positions and counts directly,
     * without any notify call.
     */
    public List<HeaderData> getHeaderDataList() {
        return mHeaderDataList;
    }

    public List<InnerItemData> getInnerItemDataList() {
        return mInnerItemDataList;
    }

    public List<FooterData> getFooterDataList() {
        return mFooterDataList;
    }

    /**
     * The ...BeNewone getters return independent ArrayList snapshots, so editing them leaves the
     * adapter untouched.
     */
    public List<HeaderData> getHeaderDataListBeNewone() {
        return new ArrayList<>(mHeaderDataList);
    }

    public List<InnerItemData> getInnerItemDataListBeNewone() {
        return new ArrayList<>(mInnerItemDataList);
    }

    public List<FooterData> getFooterDataListBeNewone() {
        return new ArrayList<>(mFooterDataList);
    }

    /**
     * Replaces contents in place, keeping the same list instance, and treats null as empty. No
     * notify call is made here, so callers must notify the RecyclerView themselves.
     */
    public void setHeaderDataList(List<HeaderData> headerDataList) {
        mHeaderDataList.clear();
        if (headerDataList != null) {
            mHeaderDataList.addAll(headerDataList);
        }
    }

    public void setInnerItemDataList(List<InnerItemData> innerItemDataList) {
        mInnerItemDataList.clear();
        if (innerItemDataList != null) {
            mInnerItemDataList.addAll(innerItemDataList);
        }
    }

    public void setFooterDataList(List<FooterData> footerDataList) {
        mFooterDataList.clear();
        if (footerDataList != null) {
            mFooterDataList.addAll(footerDataList);
        }
    }

    @Override
    public final int getItemCount() {
        return mHeaderDataList.size() + mInnerItemDataList.size() + mFooterDataList.size();
    }

}

/*
 * Computes RecyclerView DiffUtil results for an adapter whose rows form three consecutive
 * segments: header rows, then inner rows, then footer rows. Each of the three callbacks replaces
 * one segment with a caller-supplied list. It maps a flat adapter position into a segment and
 * compares old rows, read live from the adapter, against new rows taken from its own copy of that
 * list. The proxy built by Instance.newIns implements the interface: it routes each call by method
 * name and runs DiffUtil.calculateDiff synchronously. For the update variants it replaces the
 * adapter's segment only once the diff has finished, and the returned KwaiDiffResult then pushes
 * the change notifications to the adapter or to any ListUpdateCallback.
 */
package com.kwai.android.widget.support.recycler.adapter.utils;

import android.support.v7.util.AdapterListUpdateCallback;
import android.support.v7.util.DiffUtil;
import android.support.v7.util.ListUpdateCallback;

import com.kwai.android.widget.support.recycler.adapter.KwaiRecyclerAdapter;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Raw List and raw ContentComparable casts throughout produce unchecked warnings, which this
 * annotation silences for every nested type. No class shown here implements this interface
 * directly; callers get an instance from Instance.newIns.
 */
@SuppressWarnings("unchecked")
public interface KwaiDiffUtil {
  /**
   * Optional finer content check for row objects. When both the old and the new row implement it,
   * the isContentSame methods use contentEquals instead of equals, so a row can keep its identity
   * under equals and still be reported as changed.
   */
  interface ContentComparable<T> {
    boolean contentEquals(T other);
  }


  /**
   * Diffs a header replacement. The old list is the adapter's current rows; the new list is the
   * new headers followed by the unchanged inner and footer rows. Inner and footer rows on the new
   * side are read from the adapter itself, so the adapter's lists must not change until
   * calculateDiff returns.
   */
  class CallbackDiffHeader extends DiffUtil.Callback {

    /**
     * Read on every callback rather than snapshotted, so the old side reflects the adapter's lists
     * at the moment DiffUtil asks.
     */
    private KwaiRecyclerAdapter mAdapter;
    /**
     * Copy of the replacement headers; index i here is new position i.
     */
    private List mNewDataList;

    public CallbackDiffHeader(KwaiRecyclerAdapter adapter, List newData) {
      this.mAdapter = adapter;
      // Copies the incoming list so that later edits to the caller's list cannot shift the new
      // side while the diff runs. A null newData throws here.
      this.mNewDataList = new ArrayList(newData);
    }

    @Override
    public int getOldListSize() {
      // Assumes the adapter's item count equals headers plus inner rows plus footers, since every
      // position mapping below splits positions on those three sizes.
      return mAdapter.getItemCount();
    }

    @Override
    public int getNewListSize() {
      // Only the header count is swapped. Example: 2 headers, 3 inner rows and 1 footer give 6 old
      // rows; 4 new headers give 6 - 2 + 4 = 8 new rows.
      return mAdapter.getItemCount() - mAdapter.getHeaderDataList().size() + mNewDataList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
      return isItemSame(oldItemPosition, newItemPosition);
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
      return isContentSame(oldItemPosition, newItemPosition);
    }

    /**
     * Maps both positions into segments: the old side is offset by the adapter's header count, the
     * new side by the new header count. If both fall in the inner segment, the same inner list is
     * compared with equals. If both are past the headers but not both inner, footer elements are
     * compared, and a position still inside the inner segment counts as null. Otherwise headers
     * are compared, with a non-header side counting as null.
     */
    boolean isItemSame(int oldItemPosition, int newItemPosition) {
      // Example with 2 old headers, 3 inner rows, 1 footer and 4 new headers: old 3 and new 5 both
      // map to inner index 1. Old 5 and new 7 both map to footer index 0. Old 1 with new 5 falls
      // to the header branch, where new 5 is not below 4 and so becomes null.
      if (oldItemPosition >= mAdapter.getHeaderDataList().size() && newItemPosition >= mNewDataList.size()) {
        if (oldItemPosition < mAdapter.getHeaderDataList().size() + mAdapter.getInnerItemDataList().size()
            && newItemPosition < mNewDataList.size() + mAdapter.getInnerItemDataList().size()) {
          // Both offsets index the same inner list because this callback leaves inner rows
          // unchanged.
          int oldInnerItemPosition    = oldItemPosition - mAdapter.getHeaderDataList().size();
          int newInnerItemPosition    = newItemPosition - mNewDataList.size();

          Object oldInnerItem = mAdapter.getInnerItemDataList().get(oldInnerItemPosition);
          Object newInnerItem = mAdapter.getInnerItemDataList().get(newInnerItemPosition);
          // Calls equals on the element directly, so a null inner element throws here instead of
          // being compared as null.
          return oldInnerItem.equals(newInnerItem);

        } else {

          // Example: old 3 (inner) with new 7 (footer) reaches here. The old side stays null and
          // the new side is footer 0, so the result is false unless that footer is null.
          Object oldItem = null;
          Object newItem = null;

          if (oldItemPosition >= mAdapter.getHeaderDataList().size() + mAdapter.getInnerItemDataList().size()) {
            // The footer index is the offset past all headers and inner rows: with 2 headers and 3
            // inner rows, old position 5 is footer 0.
            int oldFooterPosition = oldItemPosition - (mAdapter.getHeaderDataList().size() + mAdapter.getInnerItemDataList().size());
            oldItem = mAdapter.getFooterDataList().get(oldFooterPosition);
          }

          if (newItemPosition >= mNewDataList.size() + mAdapter.getInnerItemDataList().size()) {
            int newFooterPosition = newItemPosition - (mNewDataList.size() + mAdapter.getInnerItemDataList().size());
            newItem = mAdapter.getFooterDataList().get(newFooterPosition);
          }

          // Null-safe equality: two nulls match, a single null never matches, and otherwise equals
          // decides.
          return oldItem == newItem || (oldItem != null && oldItem.equals(newItem));
        }

      } else {

        Object oldItem = null;
        Object newItem = null;

        if (oldItemPosition < mAdapter.getHeaderDataList().size()) {
          oldItem = mAdapter.getHeaderDataList().get(oldItemPosition);
        }


        if (newItemPosition < mNewDataList.size()) {
          newItem = mNewDataList.get(newItemPosition);
        }

        return oldItem == newItem || (oldItem != null && oldItem.equals(newItem));
      }
    }


    /**
     * Uses the same segment mapping as isItemSame, but each comparison prefers
     * ContentComparable.contentEquals when both rows implement it and otherwise falls back to a
     * null-safe equals. DiffUtil only asks this for pairs that areItemsTheSame already matched.
     */
    boolean isContentSame(int oldItemPosition, int newItemPosition) {
      if (oldItemPosition >= mAdapter.getHeaderDataList().size() && newItemPosition >= mNewDataList.size()) {
        if (oldItemPosition < mAdapter.getHeaderDataList().size() + mAdapter.getInnerItemDataList().size()
            && newItemPosition < mNewDataList.size() + mAdapter.getInnerItemDataList().size()) {

          int oldInnerItemPosition    = oldItemPosition - mAdapter.getHeaderDataList().size();
          int newInnerItemPosition    = newItemPosition - mNewDataList.size();


          Object oldInnerItem = mAdapter.getInnerItemDataList().get(oldInnerItemPosition);
          Object newInnerItem = mAdapter.getInnerItemDataList().get(newInnerItemPosition);

          // Both rows must implement the interface; if only one does, the check falls through to
          // equals.
          if ((oldInnerItem instanceof ContentComparable) &&
              (newInnerItem instanceof ContentComparable)) {
            return ((ContentComparable) oldInnerItem).contentEquals((ContentComparable) newInnerItem);
          }
          // Unlike the identity check, this path tolerates null inner elements.
          return oldInnerItem == newInnerItem || (oldInnerItem != null && oldInnerItem.equals(newInnerItem));

        } else {

          Object oldItem = null;
          Object newItem = null;

          if (oldItemPosition >= mAdapter.getHeaderDataList().size() + mAdapter.getInnerItemDataList().size()) {
            int oldFooterPosition = oldItemPosition - (mAdapter.getHeaderDataList().size() + mAdapter.getInnerItemDataList().size());
            oldItem = mAdapter.getFooterDataList().get(oldFooterPosition);
          }

          if (newItemPosition >= mNewDataList.size() + mAdapter.getInnerItemDataList().size()) {
            int newFooterPosition = newItemPosition - (mNewDataList.size() + mAdapter.getInnerItemDataList().size());
            newItem = mAdapter.getFooterDataList().get(newFooterPosition);
          }

          if ((oldItem instanceof ContentComparable) &&
              (newItem instanceof ContentComparable)) {
            return ((ContentComparable) oldItem).contentEquals((ContentComparable) newItem);
          }
          return oldItem == newItem || (oldItem != null && oldItem.equals(newItem));

        }

      } else {

        Object oldItem = null;
        Object newItem = null;

        if (oldItemPosition < mAdapter.getHeaderDataList().size()) {
          oldItem = mAdapter.getHeaderDataList().get(oldItemPosition);
        }
        if (newItemPosition < mNewDataList.size()) {
          newItem = mNewDataList.get(newItemPosition);
        }

        // Header rows get the same content check; a header paired with a non-header position is
        // compared against null.
        if ((oldItem instanceof ContentComparable) &&
            (newItem instanceof ContentComparable)) {
          return ((ContentComparable) oldItem).contentEquals((ContentComparable) newItem);
        }
        return oldItem == newItem || (oldItem != null && oldItem.equals(newItem));
      }
    }
  }


  /**
   * Diffs a replacement of the inner segment. Headers and footers stay as the adapter holds them,
   * and the new inner rows come from the copied list. Both sides share the header offset, while
   * the footer start moves from headers + old inner size to headers + new inner size.
   */
  class CallbackDiffInnerItem extends DiffUtil.Callback {

    private KwaiRecyclerAdapter mAdapter;
    /**
     * Copy of the new inner rows; new position headers + i reads index i.
     */
    private List mNewDataList;

    public CallbackDiffInnerItem(KwaiRecyclerAdapter adapter, List newData) {
      this.mAdapter = adapter;
      this.mNewDataList = new ArrayList(newData);
    }

    @Override
    public int getOldListSize() {
      return mAdapter.getItemCount();
    }

    @Override
    public int getNewListSize() {
      // Example: 2 headers, 3 inner rows and 1 footer with 5 new inner rows give 6 - 3 + 5 = 8 new
      // rows, with the new footer at position 7.
      return mAdapter.getItemCount() - mAdapter.getInnerItemDataList().size() + mNewDataList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
      return isItemSame(oldItemPosition, newItemPosition);
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
      return isContentSame(oldItemPosition, newItemPosition);
    }


    /**
     * Example with those sizes: old 4 and new 6 map to old inner 2 and new inner 4. Old 5 and new
     * 7 both map to footer 0. Positions 0 and 1 on either side are headers read from the same
     * adapter list.
     */
    boolean isItemSame(int oldItemPosition, int newItemPosition) {
      if (oldItemPosition >= mAdapter.getHeaderDataList().size() && newItemPosition >= mAdapter.getHeaderDataList().size()) {
        if (oldItemPosition < mAdapter.getHeaderDataList().size() + mAdapter.getInnerItemDataList().size()
            && newItemPosition < mAdapter.getHeaderDataList().size() + mNewDataList.size()) {
          int oldInnerItemPosition    = oldItemPosition - mAdapter.getHeaderDataList().size();
          int newInnerItemPosition    = newItemPosition - mAdapter.getHeaderDataList().size();

          Object oldInnerItem = mAdapter.getInnerItemDataList().get(oldInnerItemPosition);
          // Only this read uses the new list. The old element comes from the adapter, which still
          // holds the previous inner rows while the diff runs.
          Object newInnerItem = mNewDataList.get(newInnerItemPosition);
          // A null old inner element throws here, whereas the content check below compares nulls
          // without failing.
          return oldInnerItem.equals(newInnerItem);

        } else {

          Object oldItem = null;
          Object newItem = null;

          if (oldItemPosition >= mAdapter.getHeaderDataList().size() + mAdapter.getInnerItemDataList().size()) {
            int oldFooterPosition = oldItemPosition - (mAdapter.getHeaderDataList().size() + mAdapter.getInnerItemDataList().size());
            oldItem = mAdapter.getFooterDataList().get(oldFooterPosition);
          }

          // The new footer boundary uses the new inner size, so footers keep matching after the
          // inner segment grows or shrinks.
          if (newItemPosition >= mAdapter.getHeaderDataList().size() + mNewDataList.size()) {
            int newFooterPosition = newItemPosition - (mAdapter.getHeaderDataList().size() + mNewDataList.size());
            newItem = mAdapter.getFooterDataList().get(newFooterPosition);
          }

          return oldItem == newItem || (oldItem != null && oldItem.equals(newItem));

        }

      } else {

        Object oldItem = null;
        Object newItem = null;

        if (oldItemPosition < mAdapter.getHeaderDataList().size()) {
          oldItem = mAdapter.getHeaderDataList().get(oldItemPosition);
        }
        // This callback leaves headers unchanged, so both sides index the adapter's header list.
        if (newItemPosition < mAdapter.getHeaderDataList().size()) {
          newItem = mAdapter.getHeaderDataList().get(newItemPosition);
        }

        return oldItem == newItem || (oldItem != null && oldItem.equals(newItem));
      }
    }


    /**
     * Mirrors isItemSame's segment mapping for this callback, with contentEquals preferred
     * whenever both rows implement ContentComparable.
     */
    boolean isContentSame(int oldItemPosition, int newItemPosition) {
      if (oldItemPosition >= mAdapter.getHeaderDataList().size() && newItemPosition >= mAdapter.getHeaderDataList().size()) {
        if (oldItemPosition < mAdapter.getHeaderDataList().size() + mAdapter.getInnerItemDataList().size()
            && newItemPosition < mAdapter.getHeaderDataList().size() + mNewDataList.size()) {
          int oldInnerItemPosition    = oldItemPosition - mAdapter.getHeaderDataList().size();
          int newInnerItemPosition    = newItemPosition - mAdapter.getHeaderDataList().size();


          Object oldInnerItem = mAdapter.getInnerItemDataList().get(oldInnerItemPosition);
          Object newInnerItem = mNewDataList.get(newInnerItemPosition);

          if ((oldInnerItem instanceof ContentComparable) &&
              (newInnerItem instanceof ContentComparable)) {
            return ((ContentComparable) oldInnerItem).contentEquals((ContentComparable) newInnerItem);
          }
          return oldInnerItem == newInnerItem || (oldInnerItem != null && oldInnerItem.equals(newInnerItem));

        } else {

          Object oldItem = null;
          Object newItem = null;

          if (oldItemPosition >= mAdapter.getHeaderDataList().size() + mAdapter.getInnerItemDataList().size()) {
            int oldFooterPosition = oldItemPosition - (mAdapter.getHeaderDataList().size() + mAdapter.getInnerItemDataList().size());
            oldItem = mAdapter.getFooterDataList().get(oldFooterPosition);
          }

          if (newItemPosition >= mAdapter.getHeaderDataList().size() + mNewDataList.size()) {
            int newFooterPosition = newItemPosition - (mAdapter.getHeaderDataList().size() + mNewDataList.size());
            newItem = mAdapter.getFooterDataList().get(newFooterPosition);
          }

          if ((oldItem instanceof ContentComparable) &&
              (newItem instanceof ContentComparable)) {
            return ((ContentComparable) oldItem).contentEquals((ContentComparable) newItem);
          }
          return oldItem == newItem || (oldItem != null && oldItem.equals(newItem));

        }

      } else {

        Object oldItem = null;
        Object newItem = null;

        if (oldItemPosition < mAdapter.getHeaderDataList().size()) {
          oldItem = mAdapter.getHeaderDataList().get(oldItemPosition);
        }
        if (newItemPosition < mAdapter.getHeaderDataList().size()) {
          newItem = mAdapter.getHeaderDataList().get(newItemPosition);
        }

        if ((oldItem instanceof ContentComparable) &&
            (newItem instanceof ContentComparable)) {
          return ((ContentComparable) oldItem).contentEquals((ContentComparable) newItem);
        }
        return oldItem == newItem || (oldItem != null && oldItem.equals(newItem));
      }
    }
  }


  /**
   * Diffs a footer replacement. Headers and inner rows are read from the adapter on both sides.
   * Only new positions at or past headers + inner size read the new footers from the copied list.
   */
  class CallbackDiffFooter extends DiffUtil.Callback {

    private KwaiRecyclerAdapter mAdapter;
    /**
     * Copy of the new footers, indexed from the footer start at headers + inner size.
     */
    private List mNewDataList;

    public CallbackDiffFooter(KwaiRecyclerAdapter adapter, List newData) {
      this.mAdapter = adapter;
      this.mNewDataList = new ArrayList(newData);
    }

    @Override
    public int getOldListSize() {
      return mAdapter.getItemCount();
    }

    @Override
    public int getNewListSize() {
      // Example: 2 headers, 3 inner rows and 1 footer with 3 new footers give 6 - 1 + 3 = 8 new
      // rows; new positions 5 to 7 map to new footers 0 to 2.
      return mAdapter.getItemCount() - mAdapter.getFooterDataList().size() + mNewDataList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
      return isItemSame(oldItemPosition, newItemPosition);
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
      return isContentSame(oldItemPosition, newItemPosition);
    }


    /**
     * Headers and inner rows keep their places, so a pair of equal positions below the footer
     * start compares an element with itself. Differing positions there compare two elements of the
     * same adapter list.
     */
    boolean isItemSame(int oldItemPosition, int newItemPosition) {
      if (oldItemPosition >= mAdapter.getHeaderDataList().size() && newItemPosition >= mAdapter.getHeaderDataList().size()) {
        if (oldItemPosition < mAdapter.getHeaderDataList().size() + mAdapter.getInnerItemDataList().size()
            && newItemPosition < mAdapter.getHeaderDataList().size() + mAdapter.getInnerItemDataList().size()) {
          int oldInnerItemPosition    = oldItemPosition - mAdapter.getHeaderDataList().size();
          int newInnerItemPosition    = newItemPosition - mAdapter.getHeaderDataList().size();

          Object oldInnerItem = mAdapter.getInnerItemDataList().get(oldInnerItemPosition);
          Object newInnerItem = mAdapter.getInnerItemDataList().get(newInnerItemPosition);
          return oldInnerItem.equals(newInnerItem);

        } else {

          Object oldItem = null;
          Object newItem = null;

          if (oldItemPosition >= mAdapter.getHeaderDataList().size() + mAdapter.getInnerItemDataList().size()) {
            int oldFooterPosition = oldItemPosition - (mAdapter.getHeaderDataList().size() + mAdapter.getInnerItemDataList().size());
            oldItem = mAdapter.getFooterDataList().get(oldFooterPosition);
          }

          if (newItemPosition >= mAdapter.getHeaderDataList().size() + mAdapter.getInnerItemDataList().size()) {
            int newFooterPosition = newItemPosition - (mAdapter.getHeaderDataList().size() + mAdapter.getInnerItemDataList().size());
            // New footer rows come from the copied list and old ones from the adapter, which keeps
            // its previous footers until the update variant replaces them after the diff.
            newItem = mNewDataList.get(newFooterPosition);
          }

          return oldItem == newItem || (oldItem != null && oldItem.equals(newItem));

        }

      } else {

        Object oldItem = null;
        Object newItem = null;

        if (oldItemPosition < mAdapter.getHeaderDataList().size()) {
          oldItem = mAdapter.getHeaderDataList().get(oldItemPosition);
        }
        if (newItemPosition < mAdapter.getHeaderDataList().size()) {
          newItem = mAdapter.getHeaderDataList().get(newItemPosition);
        }

        return oldItem == newItem || (oldItem != null && oldItem.equals(newItem));
      }
    }


    /**
     * Same mapping as isItemSame here. Only footer pairs can differ in content between the adapter
     * and the new list; every other pair compares adapter elements with each other.
     */
    boolean isContentSame(int oldItemPosition, int newItemPosition) {
      if (oldItemPosition >= mAdapter.getHeaderDataList().size() && newItemPosition >= mAdapter.getHeaderDataList().size()) {
        if (oldItemPosition < mAdapter.getHeaderDataList().size() + mAdapter.getInnerItemDataList().size()
            && newItemPosition < mAdapter.getHeaderDataList().size() + mAdapter.getInnerItemDataList().size()) {
          int oldInnerItemPosition    = oldItemPosition - mAdapter.getHeaderDataList().size();
          int newInnerItemPosition    = newItemPosition - mAdapter.getHeaderDataList().size();


          Object oldInnerItem = mAdapter.getInnerItemDataList().get(oldInnerItemPosition);
          Object newInnerItem = mAdapter.getInnerItemDataList().get(newInnerItemPosition);

          if ((oldInnerItem instanceof ContentComparable) &&
              (newInnerItem instanceof ContentComparable)) {
            return ((ContentComparable) oldInnerItem).contentEquals((ContentComparable) newInnerItem);
          }
          return oldInnerItem == newInnerItem || (oldInnerItem != null && oldInnerItem.equals(newInnerItem));

        } else {

          Object oldItem = null;
          Object newItem = null;

          if (oldItemPosition >= mAdapter.getHeaderDataList().size() + mAdapter.getInnerItemDataList().size()) {
            int oldFooterPosition = oldItemPosition - (mAdapter.getHeaderDataList().size() + mAdapter.getInnerItemDataList().size());
            oldItem = mAdapter.getFooterDataList().get(oldFooterPosition);
          }

          if (newItemPosition >= mAdapter.getHeaderDataList().size() + mAdapter.getInnerItemDataList().size()) {
            int newFooterPosition = newItemPosition - (mAdapter.getHeaderDataList().size() + mAdapter.getInnerItemDataList().size());
            newItem = mNewDataList.get(newFooterPosition);
          }

          if ((oldItem instanceof ContentComparable) &&
              (newItem instanceof ContentComparable)) {
            return ((ContentComparable) oldItem).contentEquals((ContentComparable) newItem);
          }
          return oldItem == newItem || (oldItem != null && oldItem.equals(newItem));

        }

      } else {

        Object oldItem = null;
        Object newItem = null;

        if (oldItemPosition < mAdapter.getHeaderDataList().size()) {
          oldItem = mAdapter.getHeaderDataList().get(oldItemPosition);
        }
        if (newItemPosition < mAdapter.getHeaderDataList().size()) {
          newItem = mAdapter.getHeaderDataList().get(newItemPosition);
        }

        if ((oldItem instanceof ContentComparable) &&
            (newItem instanceof ContentComparable)) {
          return ((ContentComparable) oldItem).contentEquals((ContentComparable) newItem);
        }
        return oldItem == newItem || (oldItem != null && oldItem.equals(newItem));

      }
    }
  }


  /**
   * Pairs a finished DiffResult with the adapter it was computed for, so the result can be applied
   * later without passing the adapter again.
   */
  class KwaiDiffResult {
    private DiffUtil.DiffResult mDiffResult;

    private KwaiRecyclerAdapter mAdapter;

    KwaiDiffResult(DiffUtil.DiffResult diffResult, KwaiRecyclerAdapter adapter) {
      this.mDiffResult = diffResult;
      this.mAdapter = adapter;
    }

    /**
     * AdapterListUpdateCallback turns each insert, remove, move and change into the matching
     * notifyItem call on the adapter. The positions are whole-adapter positions because every
     * callback sizes its lists over all rows. Call this once the adapter's segment already holds
     * the new list, which the update variants arrange.
     */
    public void dispatchUpdatesToAdapter() {
      mDiffResult.dispatchUpdatesTo(new AdapterListUpdateCallback(mAdapter));
    }


    /**
     * Sends the same insert, remove, move and change events to any ListUpdateCallback instead of
     * to the stored adapter.
     */
    public void dispatchUpdatesTo(ListUpdateCallback callback) {
      mDiffResult.dispatchUpdatesTo(callback);
    }
  }


  /**
   * Factory for the proxy implementation. Each call to newIns builds a new proxy and handler, and
   * neither keeps any state of its own.
   */
  class Instance {
    // Proxy dispatching by method name; an optional third argument overrides whether the adapter data is replaced.
    public static KwaiDiffUtil newIns() {
      KwaiDiffUtil timeUtil = (KwaiDiffUtil) Proxy.newProxyInstance(
          KwaiDiffUtil.class.getClassLoader(), new Class[]{KwaiDiffUtil.class},
          new InvocationHandler() {
            @Override
            public final Object invoke(Object proxy, Method method, Object[] args)
                throws NoSuchMethodException {
              // Dispatch is by name alone, so both calculateDiff overloads share one case and are
              // told apart by argument count.
              switch (method.getName()) {
                case "calculateDiff":
                  // One argument uses DiffUtil's default, which detects moves; two arguments pass
                  // the detectMoves flag through.
                  if (args.length == 1) {
                    return DiffUtil.calculateDiff((DiffUtil.Callback) args[0]);
                  } else if (args.length == 2) {
                    return DiffUtil.calculateDiff((DiffUtil.Callback) args[0], (boolean) args[1]);
                  } else {
                    throw new IllegalArgumentException("no such method has " + args.length + " arguments");
                  }
                // Update variant: newUp defaults to true, so the diff is computed and the
                // adapter's header list is then replaced.
                case "calculateDiffHeaderAndUpdate": {
                  boolean newUp = true;
                  if (args.length == 3) {
                    newUp = (boolean) args[2];
                  }

                  DiffUtil.DiffResult diffResult = null;
                  if (newUp) {
                    // The diff runs to completion here, reading old rows from the adapter.
                    // Replacing the header list before this line would make the callback see the
                    // new headers as the old side.
                    diffResult = DiffUtil.calculateDiff(new CallbackDiffHeader((KwaiRecyclerAdapter) args[0], (List) args[1]));
                    // The result is wrapped before the adapter changes and the header list is set
                    // right after. Dispatching the result later therefore finds the adapter
                    // already holding the rows the notifications describe.
                    KwaiDiffResult kwaiDiffResult = new KwaiDiffResult(diffResult, (KwaiRecyclerAdapter) args[0]);
                    ((KwaiRecyclerAdapter) args[0]).setHeaderDataList((List) args[1]);
                    return kwaiDiffResult;
                  } else {
                    // With newUp false the adapter is left untouched and the bare DiffResult is
                    // returned.
                    diffResult = DiffUtil.calculateDiff(new CallbackDiffHeader((KwaiRecyclerAdapter) args[0], (List) args[1]));
                  }
                  return diffResult;
                }
                // Diff-only variant: newUp defaults to false, so only the DiffResult is computed
                // and the adapter keeps its current headers.
                case "calculateDiffHeader": {
                  boolean newUp = false;
                  if (args.length == 3) {
                    newUp = (boolean) args[2];
                  }

                  DiffUtil.DiffResult diffResult = null;
                  if (newUp) {
                    diffResult = DiffUtil.calculateDiff(new CallbackDiffHeader((KwaiRecyclerAdapter) args[0], (List) args[1]));
                    KwaiDiffResult kwaiDiffResult = new KwaiDiffResult(diffResult, (KwaiRecyclerAdapter) args[0]);
                    ((KwaiRecyclerAdapter) args[0]).setHeaderDataList((List) args[1]);
                    return kwaiDiffResult;
                  } else {
                    diffResult = DiffUtil.calculateDiff(new CallbackDiffHeader((KwaiRecyclerAdapter) args[0], (List) args[1]));
                  }
                  return diffResult;
                }
                // Same flow as the header cases, built on CallbackDiffInnerItem and replacing the
                // inner list after the diff.
                case "calculateDiffInnerItemAndUpdate": {
                  boolean newUp = true;
                  if (args.length == 3) {
                    newUp = (boolean) args[2];
                  }

                  DiffUtil.DiffResult diffResult = null;
                  if (newUp) {
                    diffResult = DiffUtil.calculateDiff(new CallbackDiffInnerItem((KwaiRecyclerAdapter) args[0], (List) args[1]));
                    KwaiDiffResult kwaiDiffResult = new KwaiDiffResult(diffResult, (KwaiRecyclerAdapter) args[0]);
                    ((KwaiRecyclerAdapter) args[0]).setInnerItemDataList((List) args[1]);
                    return kwaiDiffResult;
                  } else {
                    diffResult = DiffUtil.calculateDiff(new CallbackDiffInnerItem((KwaiRecyclerAdapter) args[0], (List) args[1]));
                  }
                  return diffResult;
                }
                // Diff-only counterpart for the inner segment; the adapter's inner list stays as
                // it is unless newUp is true.
                case "calculateDiffInnerItem": {
                  boolean newUp = false;
                  if (args.length == 3) {
                    newUp = (boolean) args[2];
                  }

                  DiffUtil.DiffResult diffResult = null;
                  if (newUp) {
                    diffResult = DiffUtil.calculateDiff(new CallbackDiffInnerItem((KwaiRecyclerAdapter) args[0], (List) args[1]));
                    KwaiDiffResult kwaiDiffResult = new KwaiDiffResult(diffResult, (KwaiRecyclerAdapter) args[0]);
                    ((KwaiRecyclerAdapter) args[0]).setInnerItemDataList((List) args[1]);
                    return kwaiDiffResult;
                  } else {
                    diffResult = DiffUtil.calculateDiff(new CallbackDiffInnerItem((KwaiRecyclerAdapter) args[0], (List) args[1]));
                  }
                  return diffResult;
                }
                // Footer update variant: computes the diff with CallbackDiffFooter, then replaces
                // the footer list.
                case "calculateDiffFooterAndUpdate": {
                  boolean newUp = true;
                  if (args.length == 3) {
                    newUp = (boolean) args[2];
                  }

                  DiffUtil.DiffResult diffResult = null;
                  if (newUp) {
                    diffResult = DiffUtil.calculateDiff(new CallbackDiffFooter((KwaiRecyclerAdapter) args[0], (List) args[1]));
                    KwaiDiffResult kwaiDiffResult = new KwaiDiffResult(diffResult, (KwaiRecyclerAdapter) args[0]);
                    ((KwaiRecyclerAdapter) args[0]).setFooterDataList((List) args[1]);
                    return kwaiDiffResult;
                  } else {
                    diffResult = DiffUtil.calculateDiff(new CallbackDiffFooter((KwaiRecyclerAdapter) args[0], (List) args[1]));
                  }
                  return diffResult;
                }
                // Diff-only footer variant; no adapter list changes while newUp stays false.
                case "calculateDiffFooter": {
                  boolean newUp = false;
                  if (args.length == 3) {
                    newUp = (boolean) args[2];
                  }
                  DiffUtil.DiffResult diffResult = null;
                  if (newUp) {
                    diffResult = DiffUtil.calculateDiff(new CallbackDiffFooter((KwaiRecyclerAdapter) args[0], (List) args[1]));
                    KwaiDiffResult kwaiDiffResult = new KwaiDiffResult(diffResult, (KwaiRecyclerAdapter) args[0]);
                    ((KwaiRecyclerAdapter) args[0]).setFooterDataList((List) args[1]);
                    return kwaiDiffResult;
                  } else {
                    diffResult = DiffUtil.calculateDiff(new CallbackDiffFooter(((KwaiRecyclerAdapter) args[0]), (List) args[1]));
                  }
                  return diffResult;
                }
                default:
                  break;
              }
              // Reached only by method names not matched above; the message carries the name and
              // the argument count.
              throw new NoSuchMethodException("name:" + method.getName() + "  argsSize:" + args.length);
            }
          });
      return timeUtil;

    }
  }


  /**
   * Passes straight through to DiffUtil.calculateDiff with move detection on by default; cb may be
   * any callback.
   */
  DiffUtil.DiffResult calculateDiff(DiffUtil.Callback cb);


  /**
   * Same pass-through with an explicit detectMoves flag.
   */
  DiffUtil.DiffResult calculateDiff(DiffUtil.Callback cb, boolean detectMoves);


  /**
   * Diffs the adapter against newDataList as its new headers, then sets those headers. Apply the
   * returned result with dispatchUpdatesToAdapter so the views catch up with the data.
   */
  KwaiDiffResult calculateDiffHeaderAndUpdate(KwaiRecyclerAdapter adapter, List newDataList);


  /**
   * Computes the header diff without touching the adapter; the caller applies both the data change
   * and the notifications.
   */
  DiffUtil.DiffResult calculateDiffHeader(KwaiRecyclerAdapter adapter, List newDataList);

  /**
   * Inner-row counterpart of the header update call: diffs first, then sets the inner list.
   */
  KwaiDiffResult calculateDiffInnerItemAndUpdate(KwaiRecyclerAdapter adapter, List newDataList);


  /**
   * Computes the inner-row diff alone and leaves the adapter's inner list as it is.
   */
  DiffUtil.DiffResult calculateDiffInnerItem(KwaiRecyclerAdapter adapter, List newDataList);

  /**
   * Footer counterpart: diffs first, then sets the footer list.
   */
  KwaiDiffResult calculateDiffFooterAndUpdate(KwaiRecyclerAdapter adapter, List newDataList);


  /**
   * Computes the footer diff alone and leaves the adapter's footers unchanged.
   */
  DiffUtil.DiffResult calculateDiffFooter(KwaiRecyclerAdapter adapter, List newDataList);

}

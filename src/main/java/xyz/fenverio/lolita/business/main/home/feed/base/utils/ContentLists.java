/*
 * Tells whether two lists hold content-equal items in the same order, using each item's
 * contentEquals rather than equals.
 */
package xyz.fenverio.lolita.business.main.home.feed.base.utils;

import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil;

import java.util.List;
import java.util.ListIterator;

public final class ContentLists {
    public static <T extends KwaiDiffUtil.ContentComparable<T>> boolean equalContents(List<T> first, List<T> second) {
        // The same reference, including both being null, counts as equal; exactly one null list
        // does not.
        if(first == second) {
            return true;
        } else {
            if(first != null && second != null) {
                ListIterator firstIterator = first.listIterator();
                ListIterator secondIterator = second.listIterator();

                while(firstIterator.hasNext() && secondIterator.hasNext()) {
                    KwaiDiffUtil.ContentComparable firstItem = (KwaiDiffUtil.ContentComparable)firstIterator.next();
                    KwaiDiffUtil.ContentComparable secondItem = (KwaiDiffUtil.ContentComparable)secondIterator.next();
                    // A null item matches only a null item in the same position.
                    if(firstItem == null) {
                        if(secondItem != null) {
                            return false;
                        }
                    } else if(!firstItem.contentEquals(secondItem)) {
                        return false;
                    }
                }

                // Lengths must match. For [a, b] against [a, b, c], the loop stops after two
                // matches with the second iterator still holding c, so the result is false.
                return (!firstIterator.hasNext()) && (!secondIterator.hasNext());
            } else {
                return false;
            }
        }
    }
}

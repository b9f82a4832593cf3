/*
 * Splits a list into read-only views of at most 100 elements each, without copying. A source with
 * fewer than 100 elements comes back whole, inside a one-element list. Chunks are built lazily by
 * get as subList ranges over the source, so later changes to the source show through them.
 */
package com.kwai.imsdk.internal.util;

import java.math.RoundingMode;
import java.util.AbstractList;
import java.util.Collections;
import java.util.List;
import java.util.RandomAccess;

public final class ListChunks {
  public static <T> List<List<T>> partition(List<T> source) {

    return CollectionUtils.size(source) < 100
        ? Collections.singletonList(source)
        : (source instanceof RandomAccess
            ? new RandomAccessChunkedList<>(source)
            : new ChunkedList<>(source));
  }

  static final class RandomAccessChunkedList<T> extends ChunkedList<T>
          implements RandomAccess {
    RandomAccessChunkedList(List<T> source) {
      super(source);
    }
  }

  static class ChunkedList<T> extends AbstractList {
    final List<T> source;
    final int chunkSize;

    ChunkedList(List<T> source) {
      this.source = source;
      this.chunkSize = 100;
    }

    // Number of chunks, rounded up
    public int size() {
      // Ceiling division: 250 elements with chunkSize 100 give (250 + 99) / 100 = 3 chunks.
      return (source.size() + chunkSize - 1) / chunkSize;
    }

    public boolean isEmpty() {
      return source.isEmpty();
    }

    public List<T> get(int index) {
      // An index past the last chunk yields an empty list instead of an exception.
      if (index >= size()) {
        return Collections.emptyList();
      }
      int fromIndex = index * chunkSize;
      // The last chunk is clipped to the source end, so index 2 of 250 elements covers 200 to 250.
      int toIndex = Math.min(fromIndex + chunkSize, source.size());
      return source.subList(fromIndex, toIndex);
    }
  }
}

/*
 * Wraps a list of task records in a final field; the reference is fixed, though the list itself
 * stays mutable.
 */
package com.kwai.imsdk.internal.model;

import com.kwai.imsdk.internal.entity.TaskRecord;

import java.util.List;

public final class EntityListHolder {
  public final List<TaskRecord> entities;

  public EntityListHolder(List<TaskRecord> entities) {
    this.entities = entities;
  }
}

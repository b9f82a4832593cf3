/*
 * Builds a Pipeline for dependency injection by keeping one Provider per constructor argument and
 * resolving all seven each time get is called. The three SendStrategy providers fill the first,
 * second and third strategy slots in that order, followed by the process-name string.
 */
package com.kuaishou.android.vader.factory;

import com.kuaishou.android.vader.logging.Logger;
import com.kuaishou.android.vader.model.Config;
import com.kuaishou.android.vader.persistent.Database;
import com.kuaishou.android.vader.strategy.SendStrategy;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PipelineFactory implements Factory<Pipeline> {
  private final Provider<Config> configProvider;
  private final Provider<Database> storeProvider;
  private final Provider<Logger> logProvider;
  private final Provider<SendStrategy> primaryBuffer;
  private final Provider<SendStrategy> secondaryBuffer;
  private final Provider<SendStrategy> tertiaryBuffer;
  private final Provider<String> processName;

  public PipelineFactory(Provider<Config> configProvider, Provider<Database> storeProvider,
                         Provider<Logger> logProvider, Provider<SendStrategy> primaryBuffer,
                         Provider<SendStrategy> secondaryBuffer,
                         Provider<SendStrategy> tertiaryBuffer,
                         Provider<String> processName) {
    this.configProvider = configProvider;
    this.storeProvider = storeProvider;
    this.logProvider = logProvider;
    this.primaryBuffer = primaryBuffer;
    this.secondaryBuffer = secondaryBuffer;
    this.tertiaryBuffer = tertiaryBuffer;
    this.processName = processName;
  }

  @Override
  public final Pipeline get() {
    // Every call constructs a new Pipeline. The providers are read in argument order, so the order
    // of these get calls must match the order of the Pipeline constructor's parameters.
    return new Pipeline(configProvider.get(), storeProvider.get(), logProvider.get(),
        primaryBuffer.get(), secondaryBuffer.get(), tertiaryBuffer.get(),
        processName.get());
  }
}

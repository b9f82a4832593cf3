/*
 * Bundles one process's config, database, logger and three send strategies, and starts or stops
 * all of the strategies with a single call.
 */
package com.kuaishou.android.vader.factory;

import com.kuaishou.android.vader.logging.Logger;
import com.kuaishou.android.vader.model.Config;
import com.kuaishou.android.vader.persistent.Database;
import com.kuaishou.android.vader.strategy.SendStrategy;

/**
 * A process's log pipeline: its config, database and logger, and the three send strategies that
 * get the logs out, which start and stop together.
 */
public final class Pipeline {
  final Config config;
  final Database database;
  final Logger logger;
  final SendStrategy[] strategies;
  final String processName;

  public Pipeline(Config config, Database database, Logger logger, SendStrategy primary,
      SendStrategy secondary, SendStrategy tertiary, String processName) {
    this.config = config;
    this.database = database;
    this.logger = logger;
    // The order is fixed as primary, secondary, tertiary, and start and stop both walk the
    // strategies in that order.
    this.strategies = new SendStrategy[] {primary, secondary, tertiary};
    this.processName = processName;
  }

  public void start() {
    // No strategy may be null; an exception thrown by one strategy leaves the later ones
    // unstarted.
    for (SendStrategy strategy : strategies) {
      strategy.start();
    }
  }

  public void stop() {
    for (SendStrategy strategy : strategies) {
      strategy.stop();
    }
  }
}

/* Stand-in for the Azeroth middleware SDK (the maker's SDK, not available here): plain, called members only. */
package com.kwai.middleware.azeroth.logger;

public final class CustomEventImpl extends CustomEvent {
    private String key;
    private String value;
    private CommonParams commonParams = CommonParams.builder().build();

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public CommonParams getCommonParams() {
        return commonParams;
    }

    public static final class Builder {
        private final CustomEventImpl event = new CustomEventImpl();

        public Builder commonParams(CommonParams commonParams) {
            event.commonParams = commonParams;
            return this;
        }

        public Builder key(String key) {
            event.key = key;
            return this;
        }

        public Builder value(String value) {
            event.value = value;
            return this;
        }

        public CustomEvent build() {
            return event;
        }
    }
}

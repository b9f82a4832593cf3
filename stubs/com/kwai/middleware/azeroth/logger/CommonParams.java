/* Stand-in for the Azeroth middleware SDK (the maker's SDK, not available here): plain, called members only. */
package com.kwai.middleware.azeroth.logger;

/** Who logs an event (sdk, service, sub-business) and how it is sent. */
public final class CommonParams {
    private String sdkName = "";
    private String serviceName = "";
    private String subBiz = "";
    private float sampleRatio = 1f;
    private boolean needEncrypt;
    private boolean realtime;

    public static Builder builder() {
        return new Builder();
    }

    public String getSdkName() {
        return sdkName;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getSubBiz() {
        return subBiz;
    }

    public float getSampleRatio() {
        return sampleRatio;
    }

    public boolean isNeedEncrypt() {
        return needEncrypt;
    }

    public boolean isRealtime() {
        return realtime;
    }

    public static final class Builder {
        private final CommonParams params = new CommonParams();

        public Builder sdkName(String sdkName) {
            params.sdkName = sdkName;
            return this;
        }

        public Builder serviceName(String serviceName) {
            params.serviceName = serviceName;
            return this;
        }

        public Builder subBiz(String subBiz) {
            params.subBiz = subBiz;
            return this;
        }

        public Builder sampleRatio(float sampleRatio) {
            params.sampleRatio = sampleRatio;
            return this;
        }

        public Builder needEncrypt(boolean needEncrypt) {
            params.needEncrypt = needEncrypt;
            return this;
        }

        public Builder realtime(boolean realtime) {
            params.realtime = realtime;
            return this;
        }

        public CommonParams build() {
            return params;
        }
    }
}

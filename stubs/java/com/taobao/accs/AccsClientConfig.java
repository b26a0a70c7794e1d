// Stand-in for Taobao ACCS AccsClientConfig (Umeng's push channel).
package com.taobao.accs;

public class AccsClientConfig {
    public static class Builder {
        public Builder setAppKey(String appKey) {
            return this;
        }

        public Builder setAppSecret(String appSecret) {
            return this;
        }

        public Builder setTag(String tag) {
            return this;
        }

        /**
         * Each setter drops its value, unlike the real ACCS builder.
         */
        public AccsClientConfig build() {
            return new AccsClientConfig();
        }
    }
}

// Stand-in for the PayTPV Android SDK's merchant configuration and its builder.
package com.paytpv.androidsdk.Model.Basic;

/**
 * Only stores the values, with no getters or checks; the jet id stays null unless setJetId is
 * called.
 */
public class PTPVConfiguration {

    private final String mMerchantCode;
    private final String mTerminal;
    private final String mPassword;
    private final String mJetId;

    private PTPVConfiguration(String merchantCode, String terminal, String password, String jetId) {
        mMerchantCode = merchantCode;
        mTerminal = terminal;
        mPassword = password;
        mJetId = jetId;
    }

    public static class PTPVConfigurationBuilder {
        private final String mMerchantCode;
        private final String mTerminal;
        private final String mPassword;
        private String mJetId;

        public PTPVConfigurationBuilder(String merchantCode, String terminal, String password) {
            mMerchantCode = merchantCode;
            mTerminal = terminal;
            mPassword = password;
        }

        public PTPVConfigurationBuilder setJetId(String jetId) {
            mJetId = jetId;
            return this;
        }

        public PTPVConfiguration build() {
            return new PTPVConfiguration(mMerchantCode, mTerminal, mPassword, mJetId);
        }
    }
}

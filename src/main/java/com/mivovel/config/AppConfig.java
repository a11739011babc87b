/*
 * Holds three on/off feature switches, all false until set, filled in through the nested Builder,
 * which mutates one AppConfig and hands that same object back from build.
 */
package com.mivovel.config;

public class AppConfig {
    private boolean isUseCountry;
    private boolean isUseMimeType;
    private boolean isUseCustomTTF;

    public boolean isUseCountry() {
        return isUseCountry;
    }

    public boolean isUseMimeType() {
        return isUseMimeType;
    }

    public boolean isUseCustomTTF() {
        return isUseCustomTTF;
    }

    /**
     * build returns the instance the setters write into, so setters called after build still
     * change the returned config.
     */
    public static class Builder {
        private AppConfig mConfig;

        public Builder() {
           mConfig = new AppConfig();
        }
        public void setUseCountry(boolean useCountry) {
            mConfig.isUseCountry = useCountry;
        }

        public void setUseMimeType(boolean useMimeType) {
            mConfig.isUseMimeType = useMimeType;
        }

        public void setUseCustomTTF(boolean customTTF) {
            mConfig.isUseCustomTTF = customTTF;
        }

        public AppConfig build() {
            return mConfig;
        }
    }
}

package com.eltator.reportbus;

import com.eltator.reportbus.util.Logger;
import com.eltator.reportbus.util.MilitaryBox;
import com.eltator.reportbus.util.UrlConfig;

import java.util.concurrent.TimeUnit;

public class BusDriver {
    private final boolean debug;

    private final boolean skipMemoryCache;

    /**
     * when event record numbers overload ,force upload to server
     */
    private final int overloadNumbers;

    /**
     * maxim for memory cache,the timestamp
     */
    private final long memoryCacheTime;

    /**
     * when event timeout it will uploadNumbers to server
     */
    private final long internalTime;

    /**
     * SessionTime is default 60 seconds
     */
    private long sessionTime;

    /**
     * skip session
     */
    private boolean skipSession;

    /**
     * upload Numbers
     */
    private final int uploadNumbers;

    private UrlConfig urlConfig;

    public BusDriver() {
        this(new Builder());
    }

    BusDriver(Builder builder) {
        Logger.DEBUG = debug = builder.debug;
        skipMemoryCache = builder.skipMemoryCache;
        memoryCacheTime = builder.memoryCacheTime;
        internalTime = builder.internalTime;
        sessionTime = builder.sessionTime;
        skipSession = builder.skipSession;
        overloadNumbers = builder.overloadNumbers;
        uploadNumbers = builder.uploadNumbers;
        urlConfig = builder.urlConfig;
    }

    public long getInternalTime() {
        return internalTime;
    }


    public long getMemoryCacheTime() {
        return memoryCacheTime;
    }

    public int getOverloadNumbers() {
        return overloadNumbers;
    }

    public long getSessionTime() {
        return sessionTime;
    }

    public int getUploadNumbers() {
        return uploadNumbers;
    }

    public UrlConfig getUrlConfig() {
        return urlConfig;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public void setSessionTime(long sessionTime) {
        sessionTime = MilitaryBox.checkDuration("SessionTime", sessionTime,
                TimeUnit.MILLISECONDS);
        //session must more than 60 seconds.when less ,it will be meaningless
        if (sessionTime > TimeUnit.SECONDS.toMillis(60)) {
            this.sessionTime = sessionTime;
        }
    }

    public void setSkipSession(boolean skipSession) {
        this.skipSession = skipSession;
    }


    public boolean skipMemoryCache() {
        return skipMemoryCache;
    }

    public boolean skipSession() {
        return skipSession;
    }

    public static final class Builder {

        private boolean debug;

        private boolean skipMemoryCache;

        private boolean skipSession;

        /**
         * maxim for memory cache,the timestamp
         */
        private long memoryCacheTime;

        /**
         * when event timeout it will uploadNumbers to server
         */
        private long internalTime;

        /**
         * SessionTime is default 60 seconds
         */
        private long sessionTime;

        /**
         * when event record numbers overload ,force upload to server
         */
        private int overloadNumbers;

        private int uploadNumbers;

        /**
         * advanced setting for upload url
         */
        private UrlConfig urlConfig;


        public Builder() {
            debug = true;
            skipMemoryCache = false;
            skipSession = false;
            memoryCacheTime = TimeUnit.SECONDS.toMillis(15);
            internalTime = TimeUnit.SECONDS.toMillis(30);
            sessionTime = TimeUnit.SECONDS.toMillis(60);
            overloadNumbers = 20;
            uploadNumbers = 20;
            urlConfig = new UrlConfig();
        }

        Builder(BusDriver config) {
            this.debug = config.debug;
            this.skipMemoryCache = config.skipMemoryCache;
            this.skipSession = config.skipSession;
            this.memoryCacheTime = config.memoryCacheTime;
            this.internalTime = config.internalTime;
            this.sessionTime = config.sessionTime;
            this.overloadNumbers = config.overloadNumbers;
            this.uploadNumbers = config.uploadNumbers;
            this.urlConfig = config.urlConfig;
        }

        public BusDriver build() {
            return new BusDriver(this);
        }

        /**
         * Whether logger is debuggable.
         *
         * @param debug true to enable debug logging
         * @return the builder itself
         */
        public Builder setDebug(boolean debug) {
            this.debug = debug;
            Logger.DEBUG = debug;
            return this;
        }

        /**
         * while a event cache cover <code>internalTime</code>.it will be uploaded by local
         * if {@param internalTime} is less than {@code memoryCacheTime}, set internalTime to  memoryCacheTime
         *
         * @param internalTime the internalTime to be set
         * @return the builder itself
         */
        public Builder setInternalTime(long internalTime) {
            this.internalTime = MilitaryBox.checkDuration("InternalTime",
                    internalTime, TimeUnit.MILLISECONDS);
            if (internalTime < memoryCacheTime) {
                this.internalTime = memoryCacheTime;
            }
            return this;
        }

        /**
         * every time action will keep the memory for {@code memoryCacheTime}.
         * if {@param memoryCacheTime} is less than {@code TimeUnit.SECONDS.toMillis(10)}, it will skip memory cache!
         * if {@code internalTime} is less than {@param memoryCacheTime}, set internalTime to  memoryCacheTime
         *
         * @param memoryCacheTime the memoryCacheTime to be set
         * @return the builder itself
         */
        public Builder setMemoryCacheTime(long memoryCacheTime) {
            this.memoryCacheTime = MilitaryBox.checkDuration("MemoryCacheTime", memoryCacheTime,
                    TimeUnit.MILLISECONDS);
            if (memoryCacheTime < TimeUnit.SECONDS.toMillis(10)) {
                this.skipMemoryCache = true;
            } else if (internalTime < memoryCacheTime) {
                this.internalTime = memoryCacheTime;
            }
            return this;
        }

        /**
         * when event out of overload,it will be uploaded
         *
         * @param overloadNumbers the overloadNumbers to be set
         * @return the builder itself
         */
        public Builder setOverloadNumbers(int overloadNumbers) {
            if (overloadNumbers > 0) {
                this.overloadNumbers = overloadNumbers;
            }
            return this;
        }


        /**
         * client data send throw uploadNumbers to server at once
         *
         * @param uploadNumbers the uploadNumbers to be set
         * @return the builder itself
         */
        public Builder setUploadNumbers(int uploadNumbers) {
            if (uploadNumbers > 0) {
                this.uploadNumbers = uploadNumbers;
            }
            return this;
        }

        /**
         * session time, only values above 60 seconds are taken
         *
         * @param sessionTime the sessionTime to be set
         * @return the builder itself
         */
        public Builder setSessionTime(long sessionTime) {
            sessionTime = MilitaryBox.checkDuration("SessionTime", sessionTime, TimeUnit.MILLISECONDS);
            //session must more than 60 seconds.when less ,it will be meaningless
            if (sessionTime > TimeUnit.SECONDS.toMillis(60)) {
                this.sessionTime = sessionTime;
            }
            return this;
        }

        /**
         * @param skipSession the skipSession to be set
         * @return the builder itself
         */
        public Builder setSkipSession(boolean skipSession) {
            this.skipSession = skipSession;
            return this;
        }

        public Builder setUrlConfig(UrlConfig urlConfig) {
            this.urlConfig = urlConfig;
            return this;
        }


        public Builder skipMemoryCache(boolean skipMemoryCache) {
            this.skipMemoryCache = skipMemoryCache;
            return this;
        }
    }

}

/*
 * Immutable settings for a log store, built only through Builder. build rejects any unset field,
 * so a LogConfig always holds a data controller id, database name, endpoint and version.
 */
package com.nornera.android.core.log;

import com.nornera.android.core.private_.HttpRequest;
import com.nornera.android.core.util.Validator;

public class LogConfig {

    private LogConfig(Builder builder) {
        dataControllerId = builder.dataControllerId;
        dbName = builder.dbName;
        endpoint = builder.endpoint;
        dbVersion = builder.dbVersion;
    }

    public static class Builder {

        private String dataControllerId;

        private String dbName;

        private HttpRequest endpoint;

        /**
         * A boxed Integer, so build can tell a version that was never set (null) from a set value,
         * including zero.
         */
        private Integer dbVersion;

        public Builder setDataControllerId(String dataControllerId) {
            this.dataControllerId = dataControllerId;
            return this;
        }

        public Builder setDbName(String dbName) {
            this.dbName = dbName;
            return this;
        }

        public Builder setEndpoint(HttpRequest endpoint) {
            this.endpoint = endpoint;
            return this;
        }

        public Builder setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
            return this;
        }

        /**
         * Checks run in field order, and the first null found makes Validator fail before any
         * object is created.
         */
        public LogConfig build() {
            Validator.notNull(dataControllerId, "Data controller id");
            Validator.notNull(dbName, "Db name");
            Validator.notNull(endpoint, "Endpoint");
            Validator.notNull(dbVersion, "Db version");
            return new LogConfig(this);
        }

    }

    private String dataControllerId;

    private String dbName;

    private HttpRequest endpoint;

    /**
     * Unboxed from the builder's Integer, which build has already checked is not null.
     */
    private int dbVersion;

    public String getDataControllerId() {
        return dataControllerId;
    }

    public String getDbName() {
        return dbName;
    }

    public HttpRequest getEndpoint() {
        return endpoint;
    }

    public int getDbVersion() {
        return dbVersion;
    }

}

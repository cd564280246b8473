/*
 * Holds upload settings that Builder assembles: it starts from fixed defaults, and build copies
 * every field into a new UploadConfig.
 */
package app.trace.upload;

public class UploadConfig {

    // 同时上传的请求数
    public int maxUploads;

    // 信息条数
    public int batchSize;

    // 每次读取的条数
    public int readLimit;

    // 是否每条事件立即上传
    public boolean uploadImmediately = true;

    /**
     * Only uploadImmediately has a setter; the other fields are public and can be assigned
     * directly before build.
     */
    public static class Builder {
        public int maxUploads;
        public int batchSize;
        public int readLimit;
        public boolean uploadImmediately = true;

        /**
         * Defaults: maxUploads 1, batchSize 5, readLimit 20, uploadImmediately true.
         */
        public Builder() {
            this.maxUploads = 1;
            this.batchSize = 5;
            this.readLimit = 20;
        }

        public Builder setUploadImmediately(boolean uploadImmediately) {
            this.uploadImmediately = uploadImmediately;
            return this;
        }

        /**
         * Each call returns a new object, so later changes to the builder do not reach configs
         * built earlier.
         */
        public UploadConfig build() {
            UploadConfig config = new UploadConfig();
            config.maxUploads = this.maxUploads;
            config.batchSize = this.batchSize;
            config.readLimit = this.readLimit;
            config.uploadImmediately = this.uploadImmediately;
            return config;
        }
    }
}

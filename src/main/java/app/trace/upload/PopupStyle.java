package app.trace.upload;

public class PopupStyle {

    // 显示样式
    public int mode;

    // 信息条数
    public int limit;

    // 持续时间
    public int duration;

    // 是否显示
    public boolean visible = true;

    public static class Builder {
        public int mode;
        public int limit;
        public int duration;
        public boolean visible = true;

        /**
         * Defaults: mode 1, limit 5, duration 20, visible true.
         */
        public Builder() {
            this.mode = 1;
            this.limit = 5;
            this.duration = 20;
        }

        public Builder setVisible(boolean visible) {
            this.visible = visible;
            return this;
        }

        public PopupStyle build() {
            PopupStyle config = new PopupStyle();
            config.mode = this.mode;
            config.limit = this.limit;
            config.duration = this.duration;
            config.visible = this.visible;
            return config;
        }
    }
}

package pay.method.config;

import app.network.http.RequestTag;

public class ApiServerConfig extends RequestTag {

    /**
     * The tag value is the base address this config stands for.
     */
    @Override
    public String tag() {
        return "https://api.service.example";
    }
}

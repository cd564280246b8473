package pay.method.config;

import app.network.http.ServerAddress;

public class ApiServerConfig extends ServerAddress {

    /**
     * The base address this config stands for.
     */
    @Override
    public String baseUrl() {
        return "https://api.service.example";
    }
}

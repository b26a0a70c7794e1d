package cn.welretix.common;

public class ApiConfig {
    /**
     * Shared base URL for API requests; it ends with a slash.
     */
    public static String getBaseUrl() {
        String server = System.getProperty("lyrics.server");
        if (server != null) {
            return server;
        }
        return "https://api.app-backend.example/";
    }

    public static String rebase(String url) {
        String server = System.getProperty("lyrics.server");
        return server == null ? url : url.replaceFirst("^https?://[^/]+/", server);
    }
}

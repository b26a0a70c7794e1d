package cn.welretix.common;

public class ApiConfig {
    /**
     * Shared base URL for API requests; it ends with a slash.
     */
    public static String getBaseUrl() {
        return "https://api.app-backend.example/";
    }
}

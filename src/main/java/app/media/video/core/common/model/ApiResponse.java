package app.media.video.core.common.model;

/**
 * What is known of one service call, for error reports: the address asked and the HTTP status
 * code of the answer (0 when no answer came).
 */
public class ApiResponse {

    private String url;
    private int statusCode;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}

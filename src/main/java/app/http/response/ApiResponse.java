package app.http.response;

/**
 * The status code and the raw body of an HTTP response; the body is null when the server sent none.
 */
public class ApiResponse {
    /**
     * Error statuses are kept too: ApiCall returns a response for every status it reads.
     */
    private final int statusCode;
    private final byte[] body;

    public ApiResponse(int statusCode, byte[] body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public byte[] getBody() {
        return body;
    }
}

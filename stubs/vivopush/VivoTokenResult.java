// Stand-in for a vivo push wrapper's register result (one-segment "vivopush" package): code 0 with the token.
package vivopush;

public class VivoTokenResult {
    private final int code;
    private final String token;

    public VivoTokenResult(int code, String token) {
        this.code = code;
        this.token = token;
    }

    public int getCode() {
        return code;
    }

    public String getToken() {
        return token;
    }
}

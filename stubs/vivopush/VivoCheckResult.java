// Stand-in for a vivo push wrapper's support-check result (one-segment "vivopush" package): code 0 = supported.
package vivopush;

public class VivoCheckResult {
    private final int code;

    public VivoCheckResult(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}

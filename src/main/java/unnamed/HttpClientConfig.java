/*
 * An immutable settings object; the private constructor means instances come only from
 * Builder.build, which copies the builder's fields.
 */
package unnamed;

/**
 * Settings of the HTTP client that downloads use; the defaults follow redirects.
 */
public class HttpClientConfig {
    final boolean followRedirects;

    private HttpClientConfig(Builder builder) {
        followRedirects = builder.followRedirects;
    }

    public static class Builder {
        private boolean followRedirects = true;

        public HttpClientConfig build() {
            return new HttpClientConfig(this);
        }
    }
}

// A parsed url, handing on to OkHttp's HttpUrl, which does the parsing and the rebuilding.
package http;

import okhttp3.HttpUrl;

public class ParsedUrl {
    private final HttpUrl url;

    private ParsedUrl(HttpUrl url) {
        this.url = url;
    }

    /** The parsed url, or null where it can't be parsed. */
    public static ParsedUrl parse(String url) {
        HttpUrl parsed = HttpUrl.parse(url);
        return parsed == null ? null : new ParsedUrl(parsed);
    }

    public Builder newBuilder() {
        return new Builder(url.newBuilder());
    }

    /** The encoded path, such as "/a/b". */
    public String path() {
        return url.encodedPath();
    }

    public static class Builder {
        private final HttpUrl.Builder builder;

        private Builder(HttpUrl.Builder builder) {
            this.builder = builder;
        }

        public Builder username(String username) {
            builder.username(username);
            return this;
        }

        public Builder password(String password) {
            builder.password(password);
            return this;
        }

        public Builder query(String query) {
            builder.query(query);
            return this;
        }

        public Builder fragment(String fragment) {
            builder.fragment(fragment);
            return this;
        }

        @Override
        public String toString() {
            return builder.build().toString();
        }
    }
}

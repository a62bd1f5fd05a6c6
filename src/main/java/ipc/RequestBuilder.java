package ipc;

/**
 * Builds a Request from a title; the level field starts at 9 and every assignment here sets 9.
 */
public final class RequestBuilder {
    private String title;
    private int level = 9;

    RequestBuilder(BuilderToken token) {
    }

    public final RequestBuilder withTitle(String s) {
        this.title = s;
        return this;
    }

    public final RequestBuilder resetLevel(int i) {
        this.level = 9;
        return this;
    }

    /**
     * The built request always carries level 9 and a null third argument.
     */
    public final Request build() {
        return new Request(this.level, this.title, null);
    }
}

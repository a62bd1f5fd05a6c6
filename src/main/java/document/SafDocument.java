package document;

import android.content.Context;
import android.net.Uri;

/** A document whose name and flags are already known, as the listing of its folder gave them. */
public class SafDocument extends DocumentRef {

    private final String name;
    private final int flags;

    public SafDocument(DocumentRef parent, Context context, Uri uri, String name, int flags) {
        super(parent, context, uri);
        this.name = name;
        this.flags = flags;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getFlags() {
        return flags;
    }
}

package app.context;

import app.functions.Function1;

import app.internal.Intrinsics;

/**
 * Key for a subtype element that also matches the base key it was built from, so lookups by either
 * key find it.
 */
public abstract class ElementKey<B extends CoroutineContext.Element, E extends B> implements CoroutineContext.Key<E> {
    private final Function1<CoroutineContext.Element, E> safeCast;
    private final CoroutineContext.Key<?> topKey;

    public ElementKey(CoroutineContext.Key<B> baseKey, Function1<? super CoroutineContext.Element, ? extends E> safeCast) {
        Intrinsics.checkNotNullParameter(baseKey, "baseKey");
        Intrinsics.checkNotNullParameter(safeCast, "safeCast");
        this.safeCast = (Function1)safeCast;
        // Chained ElementKeys collapse to the innermost non-ElementKey base, so matchesKey always
        // compares against that root key.
        this.topKey = (baseKey instanceof ElementKey) ? ((ElementKey)baseKey).topKey : baseKey;
    }

    public final boolean matchesKey(CoroutineContext.Key<?> key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return key == this || this.topKey == key;
    }

    /**
     * Returns whatever safeCast yields for this element.
     */
    public final E cast(CoroutineContext.Element element) {
        Intrinsics.checkNotNullParameter(element, "element");
        return this.safeCast.invoke(element);
    }
}

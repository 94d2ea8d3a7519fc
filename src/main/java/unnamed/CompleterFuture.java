package unnamed;

import androidx.concurrent.futures.AbstractResolvableFuture;

public final class CompleterFuture extends AbstractResolvableFuture<Object> {
    public final qf completer;

    public CompleterFuture(qf completer) {
        this.completer = completer;
    }

    @Override
    public final String pendingToString() {
        // U can yield null once the completer is collected. The description then reports that
        // instead of the tag.
        nf completerObject = (nf) this.completer.U.get();
        if (completerObject == null) {
            return "Completer object has been garbage collected, future will fail soon";
        }
        return "tag=[" + completerObject.a + "]";
    }
}

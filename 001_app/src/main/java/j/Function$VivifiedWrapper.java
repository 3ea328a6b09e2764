/*
 * Adapts a java.util.function.Function to the j$ Function interface. apply forwards to the
 * delegate. andThen and compose pass their argument through E.a and rewrap the combined result
 * with convert.
 */
package j$.util.function;

public final class Function$VivifiedWrapper implements Function {
    final java.util.function.Function delegate;

    private Function$VivifiedWrapper(java.util.function.Function function) {
        this.delegate = function;
    }

    @Override
    public final Function andThen(Function function) {
        return convert(this.delegate.andThen(E.a(function)));
    }

    @Override
    public final Object apply(Object obj) {
        return this.delegate.apply(obj);
    }

    @Override
    public final Function compose(Function function) {
        return convert(this.delegate.compose(E.a(function)));
    }

    public static Function convert(java.util.function.Function function) {
        if (function == null) {
            return null;
        }
        // An E instance yields its field a instead of a new wrapper, so no extra layer is added.
        if (function instanceof E) {
            return ((E) function).a;
        }
        return new Function$VivifiedWrapper(function);
    }
}

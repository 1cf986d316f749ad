package beldetia.formats;

/**
 * Base of the import options of a format, built with a builder of the format.
 */
public abstract class GeneralImportOptions {

    protected GeneralImportOptions(Builder<?> builder) {
    }

    /**
     * T is the concrete builder, so self() lets chained setters return the subclass type.
     */
    public abstract static class Builder<T extends Builder<T>> {

        public abstract T self();

        public abstract GeneralImportOptions build();
    }
}

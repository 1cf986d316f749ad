/*
 * Declares the import options of the "inchi" format. There is one boolean, bound to the "Woff"
 * option string, and it is built through a self-typed builder that extends the general import
 * options builder.
 */
package beldetia.marvin.io.formats.inchi;

import beldetia.formats.GeneralImportOptions;
import beldetia.formats.ImportFormat;
import beldetia.formats.ImportOption;

@ImportFormat(name = "inchi")
public class InchiImportOptions extends GeneralImportOptions {
    /**
     * Copied from the builder in the constructor and fixed from then on.
     */
    @ImportOption(
            name = "warningsNeeded",
            description = "The warnings will be logged.",
            string = "Woff",
            order = 1
    )
    private final boolean warningsNeeded;

    
    public static abstract class AbstractBuilder<T extends AbstractBuilder<T>>
            extends GeneralImportOptions.Builder<T>
    {

        /**
         * Defaults to false, so both builder() and the no-argument constructor give warningsNeeded
         * false unless the setter is called.
         */
        private boolean warningsNeeded = false;

        public T setWarningsNeeded(boolean warningsNeeded) {
            this.warningsNeeded = warningsNeeded;
            return self();
        }

        @Override
        public InchiImportOptions build() {
            return new InchiImportOptions(this);
        }
    }

    /**
     * Closes the self type, so the inherited setters return this concrete builder.
     */
    static class InchiBuilder
            extends AbstractBuilder<InchiBuilder>
    {

        @Override
        public InchiBuilder self() { return this; }
    }

    public static AbstractBuilder<?> builder() {
        return new InchiBuilder();
    }


    protected InchiImportOptions(AbstractBuilder<?> builder) {
        super(builder);
        this.warningsNeeded = builder.warningsNeeded;
    }

    public InchiImportOptions() {
        this(builder());
    }

    public boolean areWarningsNeeded() { return warningsNeeded; }

}

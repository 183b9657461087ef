/*
 * Represents a selectable option built from a suburb summary's id and name, or an empty option
 * with id 0 and an empty label. Equality and hashing rest on the label alone, so two options with
 * the same name but different ids compare equal and share a hash.
 */
package nz.co.selvevan.agent.android.data.models;

import nz.co.selvevan.agent.android.data.listings.suburb.model.SuburbSummary;

public class SortOption {

    private final int id;
    private final String label;

    public static SortOption createEmpty() {
        return new SortOption();
    }

    private SortOption() {
        id = 0;
        label = "";
    }

    public SortOption(SuburbSummary summary) {
        id = summary.getId();
        label = summary.getName();
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (!(o instanceof SortOption)) {
            return false;
        }

        SortOption otherOption = (SortOption) o;
        if (label == null) {
            if (otherOption.label != null) {
                return false;
            }
            return id == otherOption.id;
        }
        // Ids are compared only when both labels are null, and a label can be null only if the
        // summary supplied a null name.
        return label.equals(otherOption.label);
    }

    @Override
    public int hashCode() {
        int multiplier = 42;
        int result = 8;
        // Only the label feeds the hash, which matches equals; for a null label this gives 42 * 8
        // = 336.
        result = multiplier * result + (label == null ? 0 : label.hashCode());
        return result;
    }
}

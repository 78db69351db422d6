/*
 * Holds two values in public final fields with value equality: equals compares both sides with
 * Objects.equals, so nulls match nulls, and hashCode combines both so equal pairs hash alike.
 */
package in.slike.player.v3core.utils;

import java.util.Objects;

/** Two values held together; the fields are public. */
public class Pair<F, S> {
    public final F first;
    public final S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    public static <F, S> Pair<F, S> create(F first, S second) {
        return new Pair<>(first, second);
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, and erased type parameters mean any two Pairs with equal
        // contents are equal.
        if (!(o instanceof Pair)) return false;
        Pair<?, ?> p = (Pair<?, ?>) o;
        return Objects.equals(first, p.first) && Objects.equals(second, p.second);
    }

    @Override
    public int hashCode() {
        // XOR makes (a, b) and (b, a) hash alike when both sides share a type.
        return Objects.hashCode(first) ^ Objects.hashCode(second);
    }
}

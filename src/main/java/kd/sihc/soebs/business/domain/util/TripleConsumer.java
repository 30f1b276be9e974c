/*
 * Three-argument counterpart of BiConsumer that returns nothing.
 */
package kd.sihc.soebs.business.domain.util;

@FunctionalInterface
public interface TripleConsumer<A, B, C> {

    void accept(A a, B b, C c);
}

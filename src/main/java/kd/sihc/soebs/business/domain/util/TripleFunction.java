/*
 * Three-argument counterpart of BiFunction that returns a result of type R.
 */
package kd.sihc.soebs.business.domain.util;

@FunctionalInterface
public interface TripleFunction<A, B, C, R> {

    R apply(A a, B b, C c);
}

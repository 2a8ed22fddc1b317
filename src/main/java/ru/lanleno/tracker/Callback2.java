/*
 * Single-method callback that receives two values, of types T and T2, together.
 */
package ru.lanleno.tracker;

public interface Callback2<T, T2>
{
    public void call( T response, T2 data );
}

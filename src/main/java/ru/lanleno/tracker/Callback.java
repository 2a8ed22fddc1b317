/*
 * Single-method callback that receives one value of type T and returns nothing.
 */
package ru.lanleno.tracker;

public interface Callback<T>
{
    public void call( T response );
}

/*
 * Single-method callback that receives a value of type T and returns a result of type R.
 */
package ru.lanleno.tracker;

public interface CallbackResult<R,T>
{
    R call( T response );
}
